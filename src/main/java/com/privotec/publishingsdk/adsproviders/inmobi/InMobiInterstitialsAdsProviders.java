package com.privotec.publishingsdk.adsproviders.inmobi;

import android.app.Activity;
import android.util.Log;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMInterstitial;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

import java.util.HashMap;

public class InMobiInterstitialsAdsProviders implements InterstitialsAdsProviders {
    static final String TAG = InMobiInterstitialsAdsProviders.class.getSimpleName();

    LocationInternalDelegate mDelegate;
    private String mAdKey;
    private Activity mActivity;
    boolean mAdWasClicked;
    private IMInterstitial mInterstitial;

    private InMobiInterstitialsAdsProviders(Activity activity, String adKey, LocationInternalDelegate delegate){

        Log.v(TAG, "interstitial create InMobiInterstitialsAdsProviders: " + adKey);
        mDelegate = delegate;

        mActivity = activity;
        mAdKey = adKey;

        InMobi.initialize(mActivity, mAdKey);
    }

    @Override
    public boolean cacheAd() {
        Log.v(TAG, "interstitial cacheAd");
        mInterstitial = new IMInterstitial(mActivity, mAdKey);

        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("tp", "c_admob_ce");
        requestParams.put("tp-ver", "0.0.0");
        mInterstitial.setRequestParams(requestParams);

        mInterstitial.setIMInterstitialListener(new InMobiInterstitialsAdsProviders$1(this));

        mInterstitial.loadInterstitial();
        return true;
    }

    @Override
    public String getName() {
        return "InMobi";
    }

    @Override
    public void show() {
        if(mInterstitial.getState() == IMInterstitial.State.READY){
            Log.v(TAG, "interstitial showInterstitial");
            mInterstitial.show();
        }
        else{
            Log.e(TAG, "interstitial showInterstitial ad not ready state: " + mInterstitial.getState());
        }
    }

    @Override
    public void stopAds() {
        mInterstitial.setIMInterstitialListener(null);
    }
}
