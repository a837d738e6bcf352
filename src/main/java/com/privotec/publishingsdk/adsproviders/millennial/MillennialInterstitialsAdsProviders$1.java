package com.privotec.publishingsdk.adsproviders.millennial;

import android.util.Log;

import com.millennialmedia.android.bf;
import com.millennialmedia.android.bs;
import com.millennialmedia.android.cv;
import com.privotec.publishingsdk.core.PublishingSDKErrors;

class MillennialInterstitialsAdsProviders$1 implements cv {
	final MillennialInterstitialsAdsProviders providers;

	MillennialInterstitialsAdsProviders$1(MillennialInterstitialsAdsProviders mmadsproviders) {
		super();
		providers = mmadsproviders;
	}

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

}
