/*
 * Static bridge that turns the results of a runtime permission request into one string and passes
 * it to the delegate registered by AndroidPermissionsWrapper.
 */
package com.privotec.publishingsdk.core.utils.permissions;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.util.Log;

public class AndroidPermissionWrapperActivty {
    private static AndroidPermissionsWrapperDelegate mDelegate;
    public static final String TAG = AndroidPermissionWrapperActivty.class.getSimpleName();

    public static void setDelegate(AndroidPermissionsWrapperDelegate delegate) {
        mDelegate = delegate;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // Only results carrying the wrapper's PERMISSION_ID are forwarded. Others are just logged.
        if (requestCode == AndroidPermissionsWrapper.PERMISSION_ID) {
            String resultStr = "";
            // Builds name;True/False pairs, stopping at the shorter array, so two permissions give
            // "a;True;b;False;" before trimming.
            for (int i=0 ; i < permissions.length && i < grantResults.length ; i++) {
                resultStr += permissions[i] + ";" + ((grantResults[i] == PERMISSION_GRANTED) ? "True" : "False") + ";";
            }
            // Removes the trailing separator. Empty arrays yield "", which is still passed to the
            // delegate.
            if (resultStr.endsWith(";")) {
                resultStr = resultStr.substring(0, resultStr.length()-1);
            }
            if (null != mDelegate) {
                mDelegate.onRequestPermissionsResult(resultStr);
            } else {
                Log.e(TAG, "onRequestPermissionsResult: delegate was not initialized.");
            }
        } else {
            Log.e(TAG, "onRequestPermissionsResult: request code - " + requestCode + " - is not the expected request code.");
        }
    }
}
