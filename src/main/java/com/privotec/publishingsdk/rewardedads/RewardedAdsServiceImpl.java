/*
 * Owns one FyberBridge: registers it with the life-cycle manager, then starts it with this object
 * as its delegate and the keys map wrapped in a ConfigurationFetcherHelper. isAdReady and showAd
 * go to the bridge. Each provider callback calls the matching no-argument method of the game's
 * delegate.
 */
package com.privotec.publishingsdk.rewardedads;

import android.app.Activity;
import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;
import com.privotec.publishingsdk.services.RewardedAdsService;

import java.util.Map;

/**
 * Rewarded ads through Fyber: starts the FyberBridge with the rewardedAds keys and hands its events on to the game.
 */
public class RewardedAdsServiceImpl implements RewardedAdsService, AdsProviderDelegate {
    private static final String TAG = RewardedAdsServiceImpl.class.getSimpleName();
    private final RewardedAdsDelegate mDelegate;
    private final FyberBridge mFyberBridge = new FyberBridge();

    private RewardedAdsServiceImpl(RewardedAdsDelegate delegate, Map<String, Object> keys, Activity activity, AppLifeCycleMgr appLifeCycleMgr) {
        // Assigned before init runs, so callbacks the bridge raises while starting already find
        // the game's delegate.
        mDelegate = delegate;
        appLifeCycleMgr.register(mFyberBridge);
        mFyberBridge.init(this, new ConfigurationFetcherHelper(keys, null, null), activity);
    }

    @Override
    public boolean isAdReady() {
        return mFyberBridge.isAdReady();
    }

    @Override
    public boolean showAd() {
        return mFyberBridge.showAd();
    }

    @Override
    public void registerProvider(String provider) {
        // Only logged; nothing else is done with the name.
        Log.d(TAG, "rewarded ads provider " + provider);
    }

    @Override
    public void adIsReady(String provider) {
        // The provider name is dropped here and in every callback below; the game's delegate is
        // not told the source.
        mDelegate.adIsReady();
    }

    @Override
    public void adIsNotReady(String provider) {
        mDelegate.adIsNotReady();
    }

    @Override
    public void adWillShow(String provider) {
        mDelegate.adWillShow();
    }

    @Override
    public void adDidClose(String provider) {
        mDelegate.adDidClose();
    }

    @Override
    public void adShouldReward(String provider) {
        mDelegate.adShouldReward();
    }

    @Override
    public void adShouldNotReward(String provider) {
        mDelegate.adShouldNotReward();
    }
}
