/*
 * Loads and shows AppLovin interstitials for an InterstitialsAdsProviders caller. cacheAd starts
 * an asynchronous interstitial load, keeps the received ad in mCachedAd and reports success or
 * failure through the LocationInternalDelegate. show then creates a dialog, attaches display and
 * click listeners and renders whatever mCachedAd holds. A successful cacheAd must therefore come
 * before show.
 */
package com.privotec.publishingsdk.adsproviders.applovin;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

public class AppLovinInterstitialsAdsProviders implements InterstitialsAdsProviders {


    AppLovinAd mCachedAd;
    LocationInternalDelegate mDelegate;
    /**
     * Cleared when the ad is displayed and read when it is hidden, where it decides the second
     * argument of onClosed.
     */
    boolean mAdWasClicked;

    private AppLovinSdk mSdk;
    private Activity mActivity;

    static final String TAG = AppLovinInterstitialsAdsProviders.class.getSimpleName();


    private AppLovinInterstitialsAdsProviders(Activity activity, String sdkKey, LocationInternalDelegate delegate)
    {
        Log.v(TAG, "interstitial create AppLovinInterstitialsAdsProviders");
        mDelegate = delegate;
        mActivity = activity;

        AppLovinSdkSettings applovinSettings = new AppLovinSdkSettings();
        applovinSettings.setVerboseLogging(true);
        applovinSettings.setBannerAdRefreshSeconds(0L);
        mSdk = AppLovinSdk.getInstance(sdkKey, applovinSettings, activity);

    }

    @Override
    public boolean cacheAd() {

        mSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                // The delegate is notified before mCachedAd is assigned, so mCachedAd holds the
                // new ad only after onLocationLoaded returns.
                mDelegate.onLocationLoaded(null, AppLovinInterstitialsAdsProviders.this);
                mCachedAd = ad;
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                // Every load error reports the same PSDK_CORE_BASE_ERROR; the AppLovin errorCode
                // is not passed on.
                mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, AppLovinInterstitialsAdsProviders.this);
            }
        });

        // Returns true as soon as the load starts; the outcome arrives later through the delegate.
        return true;
    }

    @Override
    public String getName() {
        return "Applovin";
    }

    @Override
    public void show() {

        AppLovinInterstitialAdDialog appLovinInstance = AppLovinInterstitialAd.create(mSdk,mActivity);
        appLovinInstance.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                Log.v(TAG,"interstitial adClicked");
                mAdWasClicked = true;
            }
        });

        appLovinInstance.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                Log.v(TAG,"interstitial adDisplayed");
                mAdWasClicked = false;
                AppLovinInterstitialsAdsProviders.this.mDelegate.onShown(null, AppLovinInterstitialsAdsProviders.this);
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                Log.v(TAG,"interstitial close mAdWasClicked: " + mAdWasClicked);
                // onClosed receives this provider only when mAdWasClicked is true, and null
                // otherwise.
                AppLovinInterstitialsAdsProviders.this.mDelegate.onClosed(null, mAdWasClicked ? AppLovinInterstitialsAdsProviders.this : null);
            }
        });
        appLovinInstance.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                AppLovinInterstitialsAdsProviders.this.mDelegate.onClicked(null, AppLovinInterstitialsAdsProviders.this);
            }
        });


        // Renders the ad stored by the last successful cacheAd; before one succeeds, mCachedAd is
        // still null.
        appLovinInstance.showAndRender(mCachedAd);
    }

    @Override
    public void stopAds() {
    }
}
