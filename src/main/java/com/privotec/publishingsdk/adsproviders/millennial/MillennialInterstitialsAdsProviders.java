package com.privotec.publishingsdk.adsproviders.millennial;

import android.app.Activity;
import android.util.Log;

import com.millennialmedia.android.bf;
import com.millennialmedia.android.bs;
import com.millennialmedia.android.bt;
import com.millennialmedia.android.cd;
import com.millennialmedia.android.ce;
import com.millennialmedia.android.cv;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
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

        mInterstitial.a(new cv() {
        	final MillennialInterstitialsAdsProviders providers = MillennialInterstitialsAdsProviders.this;

        	public void requestCompleted(bf ad) {
        		Log.v(MillennialInterstitialsAdsProviders.TAG, "interstitial complete");
        		providers.mDelegate.onLocationLoaded(null, providers);
        	}

        	public void requestFailed(bf ad, bs errorStatus) {
        		Log.v(MillennialInterstitialsAdsProviders.TAG, "interstitial failed: " + errorStatus.getMessage());
        		providers.mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, providers);
        	}

        	public void MMAdRequestIsCaching(bf ad) {
            	Log.v(MillennialInterstitialsAdsProviders.TAG, "interstitial MMAdRequestIsCaching");
            }

            public void MMAdOverlayLaunched(bf ad) {
            	Log.v(MillennialInterstitialsAdsProviders.TAG, "interstitial MMAdOverlayLaunched");
            	providers.mAdWasClicked = false;
            	providers.mDelegate.onShown(null, providers);
            }

            public void MMAdOverlayClosed(bf ad) {
            	Log.v(MillennialInterstitialsAdsProviders.TAG, "interstitial close mAdWasClicked: " + providers.mAdWasClicked);
                providers.mDelegate.onClosed(null, providers.mAdWasClicked ? providers : null);
            }

            public void onSingleTap(bf ad) {
            	Log.v(MillennialInterstitialsAdsProviders.TAG, "interstitial onSingleTap");
                providers.mDelegate.onClicked(null, providers);
            }
        });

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
