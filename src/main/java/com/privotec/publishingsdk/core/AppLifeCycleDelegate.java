package com.privotec.publishingsdk.core;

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
}
