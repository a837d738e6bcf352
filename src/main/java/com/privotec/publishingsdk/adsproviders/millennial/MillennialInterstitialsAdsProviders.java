package com.privotec.publishingsdk.adsproviders.millennial;

import android.app.Activity;
import android.util.Log;

import com.millennialmedia.android.bt;
import com.millennialmedia.android.cd;
import com.millennialmedia.android.ce;
import com.millennialmedia.android.cv;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

public class MillennialInterstitialsAdsProviders implements InterstitialsAdsProviders {
    static final String TAG = MillennialInterstitialsAdsProviders.class.getSimpleName();

    LocationInternalDelegate mDelegate;
    private Activity mActivity;
    private String mAdKey;
    bt mInterstitial;
    boolean mAdWasClicked;


    private MillennialInterstitialsAdsProviders(Activity activity, String adKey, LocationInternalDelegate delegate) {

        Log.v(TAG, "interstitial create MillennialInterstitialsAdsProviders: " + adKey);

        mDelegate = delegate;
        mActivity = activity;
        mAdKey = adKey;
        ce.q(mActivity);
    }

    @Override
    public boolean cacheAd() {
        Log.v(TAG, "interstitial fetch");

        mInterstitial = new bt(mActivity);
        mInterstitial.a(mAdKey);
        mInterstitial.a();

        cd mmRequest = new cd();
        mInterstitial.a(mmRequest);

        mInterstitial.a(new MillennialInterstitialsAdsProviders$1(this));

        return true;
    }

    @Override
    public String getName() {
        return "Millennial";
    }

    @Override
    public void show() {
        Log.v(TAG, "interstitial show");
        mInterstitial.c();

    }

    @Override
    public void stopAds() {
        Log.v(TAG, "interstitial stopAds");
        mInterstitial.a((cv) null);
    }

}
