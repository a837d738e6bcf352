package com.privotec.publishingsdk.core;

import android.content.Intent;

/**
 * Hears the app's life cycle through AppLifeCycleMgr; each method does nothing unless overridden.
 */
public class AppLifeCycleDelegate {
    public void onResume(AppLifeCycleResumeState state) {
    }

    public void onPaused() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * @return whether the result was this delegate's
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
