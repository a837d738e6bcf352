/*
 * Holds the settings each interstitial network is built with and declares the calls the waterfall
 * makes on it: cacheAd, show and stopAds. Subclasses use the fields directly.
 */
package com.privotec.publishingsdk.monetization.interstitials;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;

/**
 * One network of the interstitials waterfall; it reports to InterstitialsImpl as itself.
 */
public abstract class InterstitialsAdsService {
    protected static final String TAG = InterstitialsAdsService.class.getSimpleName();
    protected PublishingSDKAppInfo mAppInfo;
    /**
     * The array reference is stored, not copied, so later changes by whoever holds it show here.
     */
    protected boolean[] mConnectivity;
    protected ConfigurationFetcherHelper mConfigurationFetcher;
    protected String mAdKey;
    protected String mName;
    protected LocationInternalDelegate mDelegate;
    /**
     * Package-private; the native subclass sets it true when its provider loads and false on
     * failure or on show.
     */
    boolean mCached;

    public InterstitialsAdsService(PublishingSDKAppInfo appInfo, boolean[] connectivity, ConfigurationFetcherHelper configurationFetcher, String adKey, String name, LocationInternalDelegate delegate) {
        mAppInfo = appInfo;
        mConnectivity = connectivity;
        mConfigurationFetcher = configurationFetcher;
        mAdKey = adKey;
        mName = name;
        mDelegate = delegate;
    }

    public String getAdKey() {
        return mAdKey;
    }

    public String getName() {
        return mName;
    }

    public abstract boolean cacheAd();

    public abstract void show();

    public abstract void stopAds();
}
