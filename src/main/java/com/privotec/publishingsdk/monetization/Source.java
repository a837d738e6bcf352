/*
 * Base for monetization sources that keeps per-session display counters and follows network
 * connectivity for subclasses. The constructor sets defaults and registers a receiver for
 * connectivity changes on the app info's activity. Each broadcast re-checks availability, stores
 * it in mConnectivity and calls connectionRestored or connectionLost; both do nothing here and may
 * be overridden. Subclasses supply enable, close, isLocationReady and show.
 */
package com.privotec.publishingsdk.monetization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.Utils;

public abstract class Source extends AppLifeCycleDelegate {

    public boolean mEnabled;
    PublishingSDKAppInfo mAppInfo;
    /**
     * Latest network availability seen by the receiver; it stays false until the first broadcast
     * arrives.
     */
    protected boolean[] mConnectivity = {false};
    public int mFirstDisplayAtSession;//1 default
    public int mTotalNumOfAppearancesInSession;
    public int mConfiguredNumOfAppearancesInSession;
    public Boolean mFirstConfigurationFetched;

    public Source(PublishingSDKAppInfo appInfo) {
        mEnabled = true;
        mAppInfo = appInfo;
        mFirstDisplayAtSession = 1;
        mTotalNumOfAppearancesInSession = 0;
        // Integer.MAX_VALUE leaves the per-session appearance count effectively unlimited until a
        // configured value is set.
        mConfiguredNumOfAppearancesInSession = Integer.MAX_VALUE;
        mFirstConfigurationFetched = true;
        // This must come after the mAppInfo assignment, because registration and every check call
        // mAppInfo.getActivity(). CONNECTIVITY_ACTION is a sticky broadcast, so the receiver can
        // run right after registering with the current state.
        initConnectivityManager();
    }

    private void initConnectivityManager() {
        mAppInfo.getActivity().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mConnectivity[0] = Utils.isNetworkAvailable(mAppInfo.getActivity());
                if (mConnectivity[0]) {
                    connectionRestored();
                } else {
                    connectionLost();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected void connectionRestored() {
    }

    protected void connectionLost() {
    }

    public void setLocation(String location) {
    }

    public void clearLocations() {
    }

    public abstract void enable(boolean flag);

    public boolean isEnabled() {
        return mEnabled;
    }

    public abstract boolean close();

    public abstract boolean isLocationReady(String location);

    public abstract boolean show(String location);

    public int getFirstDisplayAtSession() {
        return mFirstDisplayAtSession;
    }

    public void setFirstDisplayAtSession(int value) {
        mFirstDisplayAtSession = value;
    }

    public int getTotalNumOfAppearancesInSession() {
        return mTotalNumOfAppearancesInSession;
    }

    /**
     * Adds one with no check against the configured limit and no overflow guard.
     */
    public void incrementTotalNumOfAppearancesInSession() {
        mTotalNumOfAppearancesInSession += 1;
    }

    public void resetTotalNumOfAppearancesInSession() {
        mTotalNumOfAppearancesInSession = 0;
    }

    public int getConfiguredNumOfAppearancesInSession() {
        return mConfiguredNumOfAppearancesInSession;
    }

    public void setConfiguredNumOfAppearancesInSession(int value) {
        mConfiguredNumOfAppearancesInSession = value;
    }
}
