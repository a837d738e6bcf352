/*
 * Answers the SDK's questions about the hosting app from the activity it holds: the package name
 * as the app id, the installed version name and the absolute path of the cache directory.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * What the SDK knows of the hosting app: its activity, id, version and cache dir.
 */
public class PublishingSDKAppInfo {
    private static final String TAG = PublishingSDKAppInfo.class.getSimpleName();
    private Activity mActivity;

    public PublishingSDKAppInfo(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getAppId() {
        return mActivity.getPackageName();
    }

    public String getAppVer() {
        // The result stays "unknown" when the package manager cannot find this package.
        String rc = "unknown";
        try {
            rc = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVer: " + e.getMessage());
        }
        return rc;
    }

    public String getCacheDir() {
        return mActivity.getCacheDir().getAbsolutePath();
    }
}
