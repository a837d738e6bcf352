/*
 * Checks, explains and requests runtime permissions for one activity through the support-library
 * compat calls. Results come back through AndroidPermissionWrapperActivty, matched by
 * PERMISSION_ID.
 */
package com.privotec.publishingsdk.core.utils.permissions;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class AndroidPermissionsWrapper {
    private Activity mActivity;
    public static final int PERMISSION_ID = 1337;

    public AndroidPermissionsWrapper(Activity activity, AndroidPermissionsWrapperDelegate delegate) {
        mActivity = activity;
        // The delegate is stored statically, so the most recently built wrapper's delegate
        // receives all results.
        AndroidPermissionWrapperActivty.setDelegate(delegate);
    }

    public boolean checkSelfPermission(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PERMISSION_GRANTED;
    }

    public boolean shouldShowRequestPermissionRationale (String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
    }

    public void requestPermissions(String permissions) {
        if (null != permissions) {
            // Expects names separated by semicolons, so "a;b" requests two permissions. A null
            // string requests nothing.
            String[] rawPermissions = permissions.split(";");
            ActivityCompat.requestPermissions(mActivity, rawPermissions, PERMISSION_ID);
        }
    }
}
