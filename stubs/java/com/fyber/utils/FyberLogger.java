// Stand-in for the Fyber SDK's FyberLogger.
package com.fyber.utils;

public class FyberLogger {
    public static void enableLogging(boolean enable) {
    }
}
