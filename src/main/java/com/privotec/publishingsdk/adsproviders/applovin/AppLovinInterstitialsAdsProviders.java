package com.privotec.publishingsdk.adsproviders.applovin;

import android.app.Activity;
import android.util.Log;

import com.applovin.a.a_2;
import com.applovin.a.c;
import com.applovin.a.d;
import com.applovin.a.f;
import com.applovin.a.k;
import com.applovin.a.l;
import com.applovin.adview.AppLovinInterstitialAd;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

public class AppLovinInterstitialsAdsProviders implements InterstitialsAdsProviders {


    a_2 mCachedAd;
    LocationInternalDelegate mDelegate;
    boolean mAdWasClicked;

    private k mSdk;
    private Activity mActivity;

    static final String TAG = AppLovinInterstitialsAdsProviders.class.getSimpleName();


    private AppLovinInterstitialsAdsProviders(Activity activity, String s, LocationInternalDelegate delegate)
    {
        Log.v(TAG, "interstitial create AppLovinInterstitialsAdsProviders");
        mDelegate = delegate;
        mActivity = activity;

        l applovinSettings = new l();
        applovinSettings.a(true);
        applovinSettings.a(0L);
        mSdk = k.b(s, applovinSettings, activity);

    }

    @Override
    public boolean cacheAd() {

        mSdk.d().a(f.c, new d() {
            @Override
            public void adReceived(a_2 ad) {
                mDelegate.onLocationLoaded(null, AppLovinInterstitialsAdsProviders.this);
                mCachedAd = ad;
            }

            @Override
            public void failedToReceiveAd(int i) {
                mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, AppLovinInterstitialsAdsProviders.this);
            }
        });

        return true;
    }

    @Override
    public String getName() {
        return "Applovin";
    }

    @Override
    public void show() {

        com.applovin.adview.b appLovinInstance = AppLovinInterstitialAd.a(mSdk,mActivity);
        appLovinInstance.a(new com.applovin.a.b() {
            @Override
            public void adClicked(a_2 ad) {
                Log.v(TAG,"interstitial adClicked");
                mAdWasClicked = true;
            }
        });

        appLovinInstance.a(new c() {
            @Override
            public void adDisplayed(a_2 ad) {
                Log.v(TAG,"interstitial adDisplayed");
                mAdWasClicked = false;
                AppLovinInterstitialsAdsProviders.this.mDelegate.onShown(null, AppLovinInterstitialsAdsProviders.this);
            }

            @Override
            public void adHidden(a_2 ad) {
                Log.v(TAG,"interstitial close mAdWasClicked: " + mAdWasClicked);
                AppLovinInterstitialsAdsProviders.this.mDelegate.onClosed(null, mAdWasClicked ? AppLovinInterstitialsAdsProviders.this : null);
            }
        });
        appLovinInstance.a(new com.applovin.a.b() {
            @Override
            public void adClicked(a_2 ad) {
                AppLovinInterstitialsAdsProviders.this.mDelegate.onClicked(null, AppLovinInterstitialsAdsProviders.this);
            }
        });


        appLovinInstance.a(mCachedAd);
    }

    @Override
    public void stopAds() {
    }
}
