/*
 * Sends AppsFlyer launch tracking and purchase events once a configuration naming an AppsFlyer key
 * has been fetched. The constructor registers for lifecycle callbacks and creates a configuration
 * fetcher with defaults and this object as its delegate. When a fetch completes, launch tracking
 * is posted to the UI thread once per session, and the purchase-tracking flag is set. A resume
 * with a new session or app restart clears the once-per-session guard. Purchases pass only while
 * the flag is on and both price and currency are usable.
 */
package com.privotec.publishingsdk.appsflyer;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.AppsFlyer;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerImpl extends AppLifeCycleDelegate implements AppsFlyer, ConfigurationFetcherDelegate {
    private static final String APPSFLYER = "appsFlyer";
    private static final String APPSFLYER_DEVKEY = "appsFlyerKey";
    private static final String ENABLE_PURCHASE_TRACKING = "enablePurchaseTracking";

    /**
     * True once launch tracking has been posted; the next fetch then skips reporting until
     * onResume clears it.
     */
    private boolean mReported;

    /**
     * Stays false until a fetch yields a non-empty key, so reportPurchase drops all purchases
     * before then.
     */
    private boolean mEnablePurchaseTracking = false;

    static final String TAG = AppsFlyerImpl.class.getSimpleName();

    PublishingSDKAppInfo mAppInfo;
    private ConfigurationFetcherHelper mConfigurationFetcher;

    public AppsFlyerImpl(PublishingSDKAppInfo appInfo, String defaultAppsFlyerKey, boolean enablePurchaseTracking, AppLifeCycleMgr appLifeCycleMgr) {
        appLifeCycleMgr.register(this);
        
        this.mAppInfo = appInfo;

        Map<String, Object> defaultConfiguration = new HashMap<>();
        // With a null default key the defaults hold neither entry, so the purchase flag default is
        // left out as well.
        if (defaultAppsFlyerKey != null) {
            defaultConfiguration.put(APPSFLYER_DEVKEY, defaultAppsFlyerKey);
            defaultConfiguration.put(ENABLE_PURCHASE_TRACKING, enablePurchaseTracking);
        }
        
        mConfigurationFetcher = new ConfigurationFetcherHelper(defaultConfiguration, APPSFLYER, this);

        mReported = false;
    }

    @Override
    public void onConfigurationFetched(boolean success) {
        // The success argument is not read; the key is taken from whatever the fetcher holds.
        final String appsFlyerKey = mConfigurationFetcher.getString(APPSFLYER_DEVKEY);
        if (appsFlyerKey == null || appsFlyerKey.length() == 0) {
            // Without a key, launch is not reported and purchases are switched off.
            mEnablePurchaseTracking = false;
            return;
        }
        if (!mReported) {
            // Set before posting, so a second fetch that arrives before the runnable runs cannot
            // post a second report.
            mReported = true;

            mAppInfo.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AppsFlyerLib.setAppsFlyerKey(appsFlyerKey);
                    AppsFlyerLib.sendTracking(mAppInfo.getActivity());

                    Log.d(TAG, "PSDKAppsFlyer Reported trackAppLaunch");
                }
            });
        }

        // Defaults to true when a key exists but the flag is absent from the configuration.
        mEnablePurchaseTracking = mConfigurationFetcher.getBool(ENABLE_PURCHASE_TRACKING, true);
    }

    @Override
    public void onResume(final AppLifeCycleResumeState resumeState) {
        // Other resume states leave mReported set, so a plain resume does not report launch again.
        if (resumeState == AppLifeCycleResumeState.ALCRS_NEW_SESSION || resumeState == AppLifeCycleResumeState.ALCRS_RESTART_APP) {
            mReported = false;
        }
    }

    @Override
    public void reportPurchase(final String purchasePrice, final String currency) {
        if (!mEnablePurchaseTracking) {
            return;
        }
        
        float price = 0;

        // A null or unparsable price becomes 0 and is rejected below: "abc" gives 0 and is
        // dropped, while "0.99" gives 0.99f and passes; negative values also pass.
        if (purchasePrice != null) {
            try {
                price = Float.parseFloat(purchasePrice);
            } catch (NumberFormatException e) {
                Log.d(TAG, "PSDKAppsFlyer Exception: " + e.getLocalizedMessage());
                price = 0;
            }
        }

        if (price == 0) {
            ServiceManager.instance().getLogger().log("AppsFlyer", "AppsFlyerImpl reportPurchase called with price zero", 1);
            return;
        }

        if (currency == null || currency.isEmpty()) {
            ServiceManager.instance().getLogger().log("AppsFlyer", "AppsFlyerImpl reportPurchase called without currency", 1);
            return;
        }

        if(currency != null && !currency.isEmpty()) {


            // The analytics event is optional, but the AppsFlyer event below is sent either way;
            // both carry the original price string, not the parsed float.
            if (ServiceManager.instance().getAnalytics() != null) {
                Map<String, String> params = new HashMap<>();
                params.put("Currency", currency);
                params.put("Price", purchasePrice);
                ServiceManager.instance().getAnalytics().logEvent("Report Purchase", params, false);
            }

            mAppInfo.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("fb_currency", currency);

                    // Revenue is the caller's string as given, so "4.99" is sent unchanged.
                    AppsFlyerLib.trackEvent(mAppInfo.getActivity(), "af_purchase", eventValue, purchasePrice);
                    Log.d(TAG, "reportPurchase currency: " + currency + ", price: " + purchasePrice);
                }
            });
        }
        else
        {
            ServiceManager.instance().getLogger().log("AppsFlyer", "AppsFlyerImpl reportPurchase called without currency", 1);
        }
    }
}
