/*
 * Opens another app from an activity. If the app is installed, it starts it through its package
 * launch intent. Otherwise it views the app's store page for "google" or "amazon", or the given
 * link, and it logs and returns when none of these is available.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens another app: launches it when it is installed, else opens its page in the store in use (or the link).
 */
public class AppLauncher {
    private static final String TAG = AppLauncher.class.getSimpleName();

    public void OpenAppImpl(String store, String appId, String link, Activity activity) {
        // A null appId skips the lookup. getLaunchIntentForPackage returns null when the package
        // is not installed or has no launcher entry.
        Intent intent = appId == null ? null : activity.getPackageManager().getLaunchIntentForPackage(appId);
        if (intent == null) {
            String page = link;
            if (appId != null && !appId.isEmpty() && "google".equalsIgnoreCase(store)) {
                page = "market://details?id=" + appId;
            } else if (appId != null && !appId.isEmpty() && "amazon".equalsIgnoreCase(store)) {
                page = "amzn://apps/android?p=" + appId;
            }
            if (page == null || page.isEmpty()) {
                Log.e(TAG, "OpenAppImpl: nothing to open for app " + appId);
                return;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
        }
        // NEW_TASK starts the target in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "OpenAppImpl: " + e.getMessage());
        }
    }
}
