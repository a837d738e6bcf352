// Stand-in for Google Play services' GooglePlayServicesUtil: the name of an error code.
package com.google.android.gms.common;

public class GooglePlayServicesUtil {
    public static String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SIGN_IN_REQUIRED:
                return "SIGN_IN_REQUIRED";
            case ConnectionResult.NETWORK_ERROR:
                return "NETWORK_ERROR";
            // Play services names far more codes.
            default:
                return "UNKNOWN_ERROR_CODE";
        }
    }
}
