package com.privotec.publishingsdk.adsproviders.inmobi;

import android.util.Log;

import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.privotec.publishingsdk.core.PublishingSDKErrors;

import java.util.Map;

class InMobiInterstitialsAdsProviders$1 implements IMInterstitialListener {
	final com.privotec.publishingsdk.adsproviders.inmobi.InMobiInterstitialsAdsProviders providers;

	InMobiInterstitialsAdsProviders$1(
			com.privotec.publishingsdk.adsproviders.inmobi.InMobiInterstitialsAdsProviders inmobiinterstitialsadsproviders) {
		super();
		providers = inmobiinterstitialsadsproviders;
	}

	public void onDismissInterstitialScreen(IMInterstitial imInterstitial) {
		Log.v(InMobiInterstitialsAdsProviders.TAG, "interstitial close mAdWasClicked: " + providers.mAdWasClicked);
		providers.mDelegate.onClosed(null, providers.mAdWasClicked ? providers : null);

	}

	public void onInterstitialFailed(IMInterstitial imInterstitial,
			IMErrorCode imErrorCode) {
		Log.v(InMobiInterstitialsAdsProviders.TAG, "interstitial failed: " + imErrorCode);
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
		providers.mAdWasClicked = false;
		providers.mDelegate.onShown(null, providers);
	}


}
