/*
 * Adapts Millennial Media interstitials to InterstitialsAdsProviders and reports to a
 * LocationInternalDelegate, passing null as the first argument. The constructor stores its
 * settings and initializes the SDK. cacheAd creates a new MMInterstitial for the key, starts the
 * fetch, then attaches a request and a listener. show calls display directly, and stopAds removes
 * the listener. mAdWasClicked is cleared when the overlay launches. On close it is read to choose
 * whether onClosed receives this provider or null.
 */
package com.privotec.publishingsdk.adsproviders.millennial;

import android.app.Activity;
import android.util.Log;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

public class MillennialInterstitialsAdsProviders implements InterstitialsAdsProviders {
    static final String TAG = MillennialInterstitialsAdsProviders.class.getSimpleName();

    LocationInternalDelegate mDelegate;
    private Activity mActivity;
    private String mAdKey;
    /**
     * Replaced on every cacheAd and null before the first one, so show and stopAds need cacheAd to
     * have run.
     */
    MMInterstitial mInterstitial;
    boolean mAdWasClicked;


    private MillennialInterstitialsAdsProviders(Activity activity, String adKey, LocationInternalDelegate delegate) {

        Log.v(TAG, "interstitial create MillennialInterstitialsAdsProviders: " + adKey);

        mDelegate = delegate;
        mActivity = activity;
        mAdKey = adKey;
        MMSDK.initialize(mActivity);
    }

    @Override
    public boolean cacheAd() {
        Log.v(TAG, "interstitial fetch");

        mInterstitial = new MMInterstitial(mActivity);
        mInterstitial.setApid(mAdKey);
        mInterstitial.fetch();

        MMRequest mmRequest = new MMRequest();
        mInterstitial.setMMRequest(mmRequest);

        mInterstitial.setListener(new RequestListener() {
        	// Holds the outer instance so the callbacks reach its delegate and click flag.
        	final MillennialInterstitialsAdsProviders providers = MillennialInterstitialsAdsProviders.this;

        	public void requestCompleted(MMAd ad) {
        		Log.v(MillennialInterstitialsAdsProviders.TAG, "interstitial complete");
        		providers.mDelegate.onLocationLoaded(null, providers);
        	}

        	public void requestFailed(MMAd ad, MMException errorStatus) {
        		Log.v(MillennialInterstitialsAdsProviders.TAG, "interstitial failed: " + errorStatus.getMessage());
        		// The exception message is only logged; the delegate always receives
        		// PSDK_CORE_BASE_ERROR.
        		providers.mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, providers);
        	}

        	public void MMAdRequestIsCaching(MMAd ad) {
            	Log.v(MillennialInterstitialsAdsProviders.TAG, "interstitial MMAdRequestIsCaching");
            }

            public void MMAdOverlayLaunched(MMAd ad) {
            	Log.v(MillennialInterstitialsAdsProviders.TAG, "interstitial MMAdOverlayLaunched");
            	// Cleared on each launch so a flag from an earlier showing does not reach this
            	// showing's close.
            	providers.mAdWasClicked = false;
            	providers.mDelegate.onShown(null, providers);
            }

            public void MMAdOverlayClosed(MMAd ad) {
            	Log.v(MillennialInterstitialsAdsProviders.TAG, "interstitial close mAdWasClicked: " + providers.mAdWasClicked);
                providers.mDelegate.onClosed(null, providers.mAdWasClicked ? providers : null);
            }

            public void onSingleTap(MMAd ad) {
            	Log.v(MillennialInterstitialsAdsProviders.TAG, "interstitial onSingleTap");
                // Each single tap is forwarded as a click with this provider as the source.
                providers.mDelegate.onClicked(null, providers);
            }
        });

        // Returns true whatever the fetch does; the outcome arrives later through requestCompleted
        // or requestFailed.
        return true;
    }

    @Override
    public String getName() {
        return "Millennial";
    }

    @Override
    public void show() {
        Log.v(TAG, "interstitial show");
        mInterstitial.display();

    }

    @Override
    public void stopAds() {
        Log.v(TAG, "interstitial stopAds");
        // Only silences further callbacks from the current interstitial.
        mInterstitial.setListener(null);
    }

}
