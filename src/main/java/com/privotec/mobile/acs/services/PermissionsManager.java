/*
 * Checks and requests Android runtime permissions, choosing its behaviour by whether the device
 * runs API level 23 or later. On those devices, checks use Context.checkSelfPermission and
 * requests use Activity.requestPermissions. Below that level, hasSelfPermissions reports every
 * permission as granted, hasSelfPermission only shows a message through UtilsService when a
 * permission is missing, and requests are skipped. The shared instance is built during class
 * initialization, for example on the first getInstance call, and it fetches UtilsService from the
 * DI root injector at that moment, so the injector must exist by then.
 */
package com.privotec.mobile.acs.services;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.privotec.mobile.acs.services.di.DI;

@Singleton
public class PermissionsManager {

    private static PermissionsManager ourInstance = new PermissionsManager();
    @Inject
    private UtilsService mUtilsService = DI.getRootInjector().getInstance(UtilsService.class);

    public static PermissionsManager getInstance() {
        return ourInstance;
    }

    /**
     * Platform permission name strings, grouped by area, for passing to the check and request
     * methods.
     */
    public static final String READ_CALENDAR = "android.permission.READ_CALENDAR";
    public static final String WRITE_CALENDAR = "android.permission.WRITE_CALENDAR";

    public static final String CAMERA = "android.permission.CAMERA";

    public static final String READ_CONTACTS = "android.permission.READ_CONTACTS";
    public static final String WRITE_CONTACTS = "android.permission.WRITE_CONTACTS";

    public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

    public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String CALL_PHONE = "android.permission.CALL_PHONE";
    public static final String READ_CALL_LOG = "android.permission.READ_CALL_LOG";
    public static final String WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG";
    public static final String ADD_VOICEMAIL = "com.android.voicemail.permission.ADD_VOICEMAIL";
    public static final String USE_SIP = "android.permission.USE_SIP";
    public static final String PROCESS_OUTGOING_CALLS = "android.permission.PROCESS_OUTGOING_CALLS";

    public static final String BODY_SENSORS = "android.permission.BODY_SENSORS";

    public static final String SEND_SMS = "android.permission.SEND_SMS";
    public static final String RECEIVE_SMS = "android.permission.RECEIVE_SMS";
    public static final String READ_SMS = "android.permission.READ_SMS";
    public static final String RECEIVE_WAP_PUSH = "android.permission.RECEIVE_WAP_PUSH";
    public static final String RECEIVE_MMS = "android.permission.RECEIVE_MMS";
    public static final String READ_CELL_BROADCASTS = "android.permission.READ_CELL_BROADCASTS";

    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final String READ_HISTORY_BOOKMARKS = "com.android.browser.permission.READ_HISTORY_BOOKMARKS";
    public static final String WRITE_HISTORY_BOOKMARKS = "com.android.browser.permission.WRITE_HISTORY_BOOKMARKS";

    public static final String USE_FINGERPRINT = "android.permission.USE_FINGERPRINT";

    /**
     * Request codes for requestAllPermissions. The activity's onRequestPermissionsResult receives
     * the same code back, so these must stay distinct to tell the requests apart.
     */
    public static final int CAMERA_REQUEST_CODE = 0x0001;
    public static final int RECORD_REQUEST_CODE = 0x0002;
    public static final int WRITE_EXTERNAL_STORAGE_CODE = 0x0003;

    private static final String AMOS = "M";

    private PermissionsManager() {
    }

    /**
     * Transforms given permissions to String[].
     */
    public String[] asArray(String... permissions) {
        // Null or zero-length varargs throw, so asArray() with no arguments fails rather than
        // returning an empty array.
        if (null == permissions || permissions.length == 0) {
            throw new IllegalArgumentException("There is no given permission");
        }
        // Copies element by element into a new array in the given order. For example,
        // asArray(CAMERA, RECORD_AUDIO) returns a two-element array with CAMERA first.
        String[] permissionArr = new String[permissions.length];
        int i = 0;
        for (int length = permissions.length; i < length; ++i) {
            permissionArr[i] = permissions[i];
        }
        return permissionArr;
    }

    public boolean hasGranted(final int result) {
        // Only PackageManager.PERMISSION_GRANTED counts as granted. PERMISSION_DENIED or any other
        // value gives false.
        return PackageManager.PERMISSION_GRANTED == result;
    }

    /**
     * @param grantResults results from onRequestPermissionsResult's callback
     * @return whether all permissions have granted.
     */
    public boolean hasGranted(final int[] grantResults) {
        boolean isGranted = false;
        // Stops at the first result that is not granted. {GRANTED, DENIED} gives false, while an
        // empty array has no failing entry and gives true.
        for (int result : grantResults) {
            if (!hasGranted(result)) {
                return isGranted;
            }
        }
        return true;
    }

    /**
     * @param context    Any context
     * @param permission Given permission
     * @return true if permission is granted; always true below API 23
     */
    public boolean hasSelfPermission(final Context context,
        final String permission, final Activity activity) {
        // On API 23 and later the result comes from the platform check, and the activity is not
        // used, so it may be null there.
        if (isAMOSAndUp()) {
            return permissionHasGranted(context, permission);
        } else {
            // below API 23 the check only reports a missing permission to the user
            permissionHasGrantedPreAMOS(context, permission, activity);
            // The pre-23 check's result is discarded, so this returns true even when the
            // permission is missing. A null activity in that branch throws
            // IllegalArgumentException before anything is returned.
            return true;
        }

    }

    /**
     * @param context     Any context
     * @param permissions Given permissions
     * @return true if permissions have granted.
     */
    public boolean hasSelfPermissions(final Context context, final String[] permissions) {
        // Below API 23 nothing is checked and the method returns true. On 23 and later, the first
        // denied permission returns false, and an empty array returns true.
        if (isAMOSAndUp()) {
            for (String p : permissions) {
                if (!permissionHasGranted(context, p)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void requestAllPermissions(final Activity activity, final String[] permissions,
        final int requestCode) {
        // Null arguments throw on every API level, because this check runs before the version
        // check.
        if (null == activity || null == permissions) {
            throw new IllegalArgumentException(
                "requestAllPermissions: activity or permissions is null.");
        }
        //request the permission only for API 23 and up
        if (isAMOSAndUp()) {
            internalRequestPermissions(activity, permissions, requestCode);
        }
    }

    @TargetApi(23)
    private void internalRequestPermissions(final Activity activity, final String[] permissions,
        final int requestCode) {
        if (null != activity) {
            // The call does not block. The outcome arrives later through the activity's
            // onRequestPermissionsResult, carrying the same requestCode.
            activity.requestPermissions(permissions, requestCode);
        } else {
            throw new IllegalArgumentException(
                "internalRequestPermissions:Given activity is null.");
        }
    }

    @TargetApi(23)
    private boolean permissionHasGranted(final Context context, final String permission) {
        // Context.checkSelfPermission exists only from API 23, so callers reach this method only
        // after isAMOSAndUp returns true.
        return hasGranted(context.checkSelfPermission(permission));
    }

    private boolean permissionHasGrantedPreAMOS(final Context context, final String permission,
        final Activity activity) {
        if (null != activity) {
            boolean result = mUtilsService.hasPermission(permission);
            if (!result) {
                Log.e("Service: " + permission, "permission not granted");
                // runOnUiThread runs the message at once when already on the UI thread and
                // otherwise queues it. In both cases the result below is returned without waiting
                // for the message to show.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUtilsService.showMissingPermissions("missing permission: " + permission);
                    }
                });
            }
            return result;
        } else {
            throw new IllegalArgumentException(
                "permissionHasGrantedPreAMOS:Given activity is null.");
        }
    }

    private boolean isAMOSAndUp() {
        // Build.VERSION_CODES.M is API level 23, the first level with runtime permission requests.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
