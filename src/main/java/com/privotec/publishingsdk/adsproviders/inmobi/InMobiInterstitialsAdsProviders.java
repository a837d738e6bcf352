/*
 * Adapts InMobi interstitials to InterstitialsAdsProviders and reports their lifecycle to a
 * LocationInternalDelegate, passing null as the first argument of every call. The constructor
 * initializes the SDK with the key; cacheAd creates a fresh IMInterstitial and starts loading it,
 * show displays it only in the READY state, and stopAds detaches its listener. mAdWasClicked is
 * reset when the ad is shown and set on interaction. On close it decides whether onClosed receives
 * this provider or null.
 */
package com.privotec.publishingsdk.adsproviders.inmobi;

import android.app.Activity;
import android.util.Log;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitialsAdsProviders implements InterstitialsAdsProviders {
    static final String TAG = InMobiInterstitialsAdsProviders.class.getSimpleName();

    LocationInternalDelegate mDelegate;
    private String mAdKey;
    private Activity mActivity;
    /**
     * True once the user interacted with the ad currently on screen; cleared each time an
     * interstitial is shown.
     */
    boolean mAdWasClicked;
    /**
     * Replaced on every cacheAd and null before the first one, so show and stopAds need cacheAd to
     * have run.
     */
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

        mInterstitial.setIMInterstitialListener(new IMInterstitialListener() {
        	// Holds the outer instance so the callbacks can read and update its delegate and click
        	// flag.
        	final InMobiInterstitialsAdsProviders providers = InMobiInterstitialsAdsProviders.this;

        	public void onDismissInterstitialScreen(IMInterstitial imInterstitial) {
        		Log.v(InMobiInterstitialsAdsProviders.TAG, "interstitial close mAdWasClicked: " + providers.mAdWasClicked);
        		// Passing the provider only after a click tells the delegate how the ad ended:
        		// shown, interaction, dismiss gives onClosed(null, this); shown then dismiss gives
        		// onClosed(null, null).
        		providers.mDelegate.onClosed(null, providers.mAdWasClicked ? providers : null);

        	}

        	public void onInterstitialFailed(IMInterstitial imInterstitial,
        			IMErrorCode imErrorCode) {
        		Log.v(InMobiInterstitialsAdsProviders.TAG, "interstitial failed: " + imErrorCode);
        		// The SDK error code is only logged; the delegate always receives
        		// PSDK_CORE_BASE_ERROR.
        		providers.mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, providers);

        	}

        	public void onInterstitialInteraction(IMInterstitial imInterstitial,
        			Map<String, String> map) {
        		Log.v(InMobiInterstitialsAdsProviders.TAG, "interstitial onInterstitialInteraction");
        		providers.mAdWasClicked = true;
        		providers.mDelegate.onClicked(null, providers);
        	}

        	public void onInterstitialLoaded(IMInterstitial imInterstitial) {
        		Log.v(InMobiInterstitialsAdsProviders.TAG, "interstitial complete");
        		providers.mDelegate.onLocationLoaded(null, providers);
        	}

        	public void onLeaveApplication(IMInterstitial imInterstitial) {
        		Log.v(InMobiInterstitialsAdsProviders.TAG, "interstitial onLeaveApplication");

        	}

        	public void onShowInterstitialScreen(IMInterstitial imInterstitial) {
        		Log.v(InMobiInterstitialsAdsProviders.TAG, "interstitial onShowInterstitialScreen");
        		// Reset here so a click during an earlier showing does not carry over to this
        		// showing's close.
        		providers.mAdWasClicked = false;
        		providers.mDelegate.onShown(null, providers);
        	}
        });

        mInterstitial.loadInterstitial();
        // Returns true whatever the load does; the outcome arrives later through
        // onInterstitialLoaded or onInterstitialFailed.
        return true;
    }

    @Override
    public String getName() {
        return "InMobi";
    }

    @Override
    public void show() {
        // In any other state it only logs the state, so the delegate gets no callback.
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
        // Only silences further callbacks from the current interstitial; nothing else is released.
        mInterstitial.setIMInterstitialListener(null);
    }
}
