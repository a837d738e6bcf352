/*
 * Builds its provider by reflection from a class name and passes cacheAd, show and stopAds
 * straight to it. The provider gets this object as its LocationInternalDelegate. Its callbacks
 * therefore come back here, update mCached, and go on to the stored delegate with this service as
 * the source in place of the provider. getName, which InterstitialsAdsProviders requires, comes
 * from the base class.
 */
package com.privotec.publishingsdk.monetization.interstitials;

import android.app.Activity;
import android.util.Log;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

import java.lang.reflect.Constructor;

/**
 * An interstitials network other than AdMob: loads the named provider class, is its delegate, and hands its
 * events on to InterstitialsImpl as the service that raised them. mInterstitialsAdsProviders stays null when the
 * provider cannot be loaded.
 */
public class NativeInterstitialsAdsService extends InterstitialsAdsService implements LocationInternalDelegate, InterstitialsAdsProviders {
    InterstitialsAdsProviders mInterstitialsAdsProviders;

    public NativeInterstitialsAdsService(PublishingSDKAppInfo appInfo, boolean[] connectivity, ConfigurationFetcherHelper configurationFetcher, String adKey, String className, String name, LocationInternalDelegate delegate) {
        super(appInfo, connectivity, configurationFetcher, adKey, name, delegate);
        try {
            // The constructor, public or not, must take exactly (Activity, String,
            // LocationInternalDelegate); setAccessible lets a non-public one run.
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(Activity.class, String.class, LocationInternalDelegate.class);
            constructor.setAccessible(true);
            // This object goes out before its constructor returns; mDelegate is already set by
            // super, so a callback from the provider's constructor still reaches it.
            mInterstitialsAdsProviders = (InterstitialsAdsProviders) constructor.newInstance(appInfo.getActivity(), adKey, this);
        } catch (Exception e) {
            Log.e(TAG, "failed to load interstitials provider " + className + ": " + e);
        }
    }

    @Override
    public boolean cacheAd() {
        return mInterstitialsAdsProviders.cacheAd();
    }

    @Override
    public void show() {
        // Cleared before showing, so the ad counts as used whatever the provider reports next.
        mCached = false;
        mInterstitialsAdsProviders.show();
    }

    @Override
    public void stopAds() {
        mInterstitialsAdsProviders.stopAds();
    }

    @Override
    public void onLocationLoaded(String location, Object source) {
        // Set before the delegate hears, so the delegate reads the new state.
        mCached = true;
        mDelegate.onLocationLoaded(location, this);
    }

    @Override
    public void onLocationFailed(String location, PublishingSDKErrors errors, Object source) {
        mCached = false;
        mDelegate.onLocationFailed(location, errors, this);
    }

    @Override
    public void onShown(String location, Object source) {
        mDelegate.onShown(location, this);
    }

    @Override
    public void onShowFailed(String location, Object source) {
        mDelegate.onShowFailed(location, this);
    }

    @Override
    public void onClicked(String location, Object source) {
        mDelegate.onClicked(location, this);
    }

    @Override
    public void onClosed(String location, Object source) {
        // A null source stays null; any other source becomes this service.
        mDelegate.onClosed(location, source == null ? null : this);
    }
}
