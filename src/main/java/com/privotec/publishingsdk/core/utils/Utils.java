package com.privotec.publishingsdk.core.utils;

public class Utils {
    /**
     * @return the time now, in seconds
     */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
