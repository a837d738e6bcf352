// Stand-in for the Millennial Media SDK's request error (MMException), under the obfuscated name the SDK's
// providers use.
package com.millennialmedia.android;

public class bs extends Exception {
    public bs(String message) {
        super(message);
    }
}
