/*
 * A banner network whose AdsProviders class is named at runtime: initBannerAds builds it by
 * reflection and takes its ad view, requestNewAd asks it for an ad, and its three callbacks log
 * analytics and pass through mDelegate to BannersImpl. The connectivity array comes from the
 * caller, so loadAd follows later changes to it.
 */
package com.privotec.publishingsdk.banners;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.privotec.publishingsdk.core.Analytics;

import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

import java.lang.reflect.Constructor;

/**
 * A banner network other than AdMob: loads the named provider class and is its delegate.
 */
public class RealAdsService extends AdsService implements AdsProvidersDelegate {
    private final String mProviderName;
    private final String mOrientation;
    private AdsProviders mProvider;
    private View mAdView;

    public RealAdsService(boolean[] connectivity, String adKey, String providerName, String providerNameHumanReadable, String orientation) {
        mConnectivity = connectivity;
        mAdKey = adKey;
        mProviderName = providerName;
        TAG = providerNameHumanReadable;
        mOrientation = orientation;
    }

    @Override
    protected void initBannerAds() {
        super.initBannerAds();
        try {
            // The provider class needs an (Activity, String, String) constructor; setAccessible
            // lets one that is not public be called too.
            Constructor<?> constructor = Class.forName(mProviderName).getDeclaredConstructor(Activity.class, String.class, String.class);
            constructor.setAccessible(true);
            mProvider = (AdsProviders) constructor.newInstance(mAppInfo.getActivity(), mAdKey, mOrientation);
            mAdView = mProvider.createAdView(this);
        } catch (Exception e) {
            Log.e(TAG, "banners: failed to load provider " + mProviderName + ": " + e);
        }
    }

    @Override
    public void requestNewAd() {
        if (mProvider == null) {
            mDelegate.onFailedLoad();
            return;
        }
        logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_REQUEST);
        mProvider.requestAd();
    }

    @Override
    public boolean show() {
        if (!mShown) {
            // The null check comes first so the provider's size is never asked for when there is
            // no provider.
            mShown = mProvider != null && addAdViewToLayout(mAdView, mProvider.getWidth(), mProvider.getHeight());
        }
        return mShown;
    }

    @Override
    public void hide() {
        // Views are removed only when an ad view exists, while mShown is cleared either way.
        if (mAdView != null && mAdContainerLayout != null) {
            mAdContainerLayout.removeView(mAdView);
            mAdContainerLayout.removeView(mBlockingView);
        }
        mShown = false;
    }

    @Override
    public void requestCompleted() {
        logAnalytics("Loaded");
        mDelegate.onAdLoaded(mAdView);
    }

    @Override
    public void requestFailed() {
        logAnalytics("Failed");
        mDelegate.onFailedLoad();
    }

    @Override
    public void bannerTapped() {
        logAnalytics("Click");
        mDelegate.onClickAway(mAdView);
    }
}
