package com.privotec.publishingsdk.rewardedads;

import android.app.Activity;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;

/**
 * A rewarded-ads provider: started with its keys, it requests videos and shows them.
 */
public abstract class AdsProviderBridgeImpl extends AppLifeCycleDelegate {
    protected ProvidersDelegate mProviderDelegate;

    public abstract void init(AdsProviderDelegate delegate, ConfigurationFetcherHelper keys, Activity activity);

    public abstract boolean isAdReady();

    public abstract boolean showAd();

    public abstract String getName();

    public abstract boolean internalIsAdReady();
}
