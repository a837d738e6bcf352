package com.privotec.publishingsdk.adsproviders.millennial;

import android.util.Log;

import com.millennialmedia.android.bf;
import com.millennialmedia.android.bs;
import com.millennialmedia.android.cv;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

class MillennialAdsProviders$1 implements cv {
	final MillennialAdsProviders providers;
	final AdsProvidersDelegate delegate;

	MillennialAdsProviders$1(MillennialAdsProviders millennialadsproviders, AdsProvidersDelegate delegate) {
		super();
		providers = millennialadsproviders;
		this.delegate = delegate;
	}

	public void MMAdOverlayClosed(bf ad)
	{
        Log.d(MillennialAdsProviders.TAG, "MMAdOverlayClosed");
	}

	public void MMAdOverlayLaunched(bf ad)
	{
		Log.d(MillennialAdsProviders.TAG, "MMAdOverlayLaunched");
	}

	public void MMAdRequestIsCaching(bf ad)
	{
		Log.d(MillennialAdsProviders.TAG, "MMAdOverlayLaunched");
	}

	public void onSingleTap(bf ad)
	{
		Log.d(MillennialAdsProviders.TAG, "onSingleTap");
		delegate.bannerTapped();
	}

	public void requestCompleted(bf ad)
	{
		Log.d(MillennialAdsProviders.TAG, "requestCompleted");
		delegate.requestCompleted();
	}

	public void requestFailed(bf ad, bs errorStatus)
	{
		Log.d(MillennialAdsProviders.TAG, "requestFailed");
		delegate.requestFailed();
	}

}
