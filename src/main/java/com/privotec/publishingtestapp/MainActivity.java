/*
 * Stands in for a game. onCreate makes this activity every SDK delegate and starts ServiceManager
 * with it as context and startup delegate. Each activity life-cycle call is forwarded to the
 * AppLifeCycleMgr once ServiceManager has an instance. Every SDK callback only records its name
 * and arguments through print. mPsdkReady is the one piece of state, set when the SDK reports
 * ready.
 */
package com.privotec.publishingtestapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.StartupDelegate;
import com.privotec.publishingsdk.core.utils.permissions.AndroidPermissionWrapperActivty;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.BannersDelegate;
import com.privotec.publishingsdk.services.ConfigurationDelegate;
import com.privotec.publishingsdk.services.LocationMgrDelegate;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;
import com.privotec.publishingsdk.services.SocialGameDelegate;
import com.privotec.publishingsdk.services.SplashDelegate;

/**
 * The publishing test app: plays the game's part, starts the SDK and hands it the activity's life cycle.
 */
public class MainActivity extends Activity implements StartupDelegate, SplashDelegate, ConfigurationDelegate, LocationMgrDelegate,
        BannersDelegate, AppshelfDelegate, RewardedAdsDelegate, SocialGameDelegate {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Public and volatile, so another thread polling it sees the write from onPSDKReady; nothing
     * here resets it.
     */
    public volatile boolean mPsdkReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All delegates are set before start, so they are in place by the time the SDK begins.
        ServiceManager.setSplashDelegate(this);
        ServiceManager.setConfigurationDelegate(this);
        ServiceManager.setLocationMgrDelegate(this);
        ServiceManager.setAppshelfDelegate(this);
        ServiceManager.setRewardedAdsDelegate(this);
        ServiceManager.setSocialGameDelegate(this);
        // android.R.id.content is the window's content frame; this activity sets no content view
        // of its own, so banners go into that frame.
        ServiceManager.setBannersDelegateAndLayout((ViewGroup) findViewById(android.R.id.content), this);
        ServiceManager.start(this, this, null);
    }

    /**
     * Gives null while ServiceManager.instance() does, so each forwarder below checks it and skips
     * the SDK until the manager exists.
     */
    private AppLifeCycleMgr appLifeCycleMgr() {
        ServiceManager serviceManager = ServiceManager.instance();
        return serviceManager == null ? null : serviceManager.getAppLifeCycleMgr();
    }

    @Override
    protected void onStart() {
        // On the way in, the framework runs first and then the SDK. Pause, stop and destroy below
        // reverse this and tell the SDK before super.
        super.onStart();
        if (appLifeCycleMgr() != null) {
            appLifeCycleMgr().onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appLifeCycleMgr() != null) {
            appLifeCycleMgr().onResume();
            // the game's content is ready at once
            appLifeCycleMgr().appIsReady();
        }
    }

    @Override
    protected void onPause() {
        if (appLifeCycleMgr() != null) {
            appLifeCycleMgr().onPaused();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (appLifeCycleMgr() != null) {
            appLifeCycleMgr().onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (appLifeCycleMgr() != null) {
            appLifeCycleMgr().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (appLifeCycleMgr() != null) {
            // This forward is how results reach the manager, whose delegates may include the one
            // SocialGameServiceImpl registers for codes 1661 to 1663.
            appLifeCycleMgr().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Not gated on the manager: permission results reach the permission wrapper even before
        // ServiceManager has an instance.
        AndroidPermissionWrapperActivty.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // With no manager, the default runs. Otherwise true from the manager means it took the
        // press, and false lets super finish the activity.
        if (appLifeCycleMgr() == null || !appLifeCycleMgr().onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Writes to logcat under TAG and to standard output with a prefix: onLocationLoaded("main", 3)
     * prints "PSDK callback: onLocationLoaded main 3".
     */
    void print(String callback) {
        Log.d(TAG, callback);
        System.out.println("PSDK callback: " + callback);
    }

    @Override
    public void onConfigurationReady() {
        print("onConfigurationReady");
    }

    @Override
    public void onPSDKReady() {
        // Set before print, so the flag is already true when the log line appears.
        mPsdkReady = true;
        print("onPSDKReady");
    }

    @Override
    public void onSplashAdded() {
        print("onSplashAdded");
    }

    @Override
    public void onSplashRemoved() {
        print("onSplashRemoved");
    }

    @Override
    public void onConfigurationLoaded() {
        print("onConfigurationLoaded");
    }

    @Override
    public void onLocationLoaded(String locationId, long adId) {
        print("onLocationLoaded " + locationId + " " + adId);
    }

    @Override
    public void onLocationFailed(String locationId, PublishingSDKErrors reason) {
        // A null reason prints as "null" through string concatenation.
        print("onLocationFailed " + locationId + " " + reason);
    }

    @Override
    public void onShown(String locationId, long adId) {
        print("onShown " + locationId + " " + adId);
    }

    @Override
    public void onShowFailed(String locationId, long adId) {
        print("onShowFailed " + locationId + " " + adId);
    }

    @Override
    public void onClosed(String locationId, long adId) {
        print("onClosed " + locationId + " " + adId);
    }

    @Override
    public void onBannerConfigurationUpdate() {
        print("onBannerConfigurationUpdate");
    }

    @Override
    public void onBannerFailed() {
        print("onBannerFailed");
    }

    @Override
    public void onBannerHidden() {
        print("onBannerHidden");
    }

    @Override
    public void onBannerShown() {
        print("onBannerShown");
    }

    @Override
    public void onPlaySound(String path) {
        // The sound path is only logged; this activity plays nothing.
        print("onPlaySound " + path);
    }

    @Override
    public void onStartAnimationEnded() {
        print("onStartAnimationEnded");
    }

    @Override
    public void adIsReady() {
        // Readiness is only logged; nothing in this activity calls showAd, so these callbacks
        // change no state.
        print("adIsReady");
    }

    @Override
    public void adIsNotReady() {
        print("adIsNotReady");
    }

    @Override
    public void adWillShow() {
        print("adWillShow");
    }

    @Override
    public void adDidClose() {
        print("adDidClose");
    }

    @Override
    public void adShouldReward() {
        print("adShouldReward");
    }

    @Override
    public void adShouldNotReward() {
        print("adShouldNotReward");
    }

    @Override
    public void socialServiceConnected() {
        // The social callbacks only log; this activity makes no sign-in or leaderboard call.
        print("socialServiceConnected");
    }

    @Override
    public void connectionFailed(String receivedError) {
        print("connectionFailed " + receivedError);
    }

    @Override
    public void connectDialogWillShow() {
        print("connectDialogWillShow");
    }

    @Override
    public void connectDialogDidClose() {
        print("connectDialogDidClose");
    }

    @Override
    public void leaderboardWillShow() {
        print("leaderboardWillShow");
    }

    @Override
    public void leaderboardDidClose(boolean success) {
        print("leaderboardDidClose " + success);
    }

    @Override
    public void achievementsWillShow() {
        print("achievementsWillShow");
    }

    @Override
    public void achievementsDidClose(boolean success) {
        print("achievementsDidClose " + success);
    }
}
