/*
 * Adapts StartApp interstitials to the InterstitialsAdsProviders interface and forwards load and
 * display events to a LocationInternalDelegate, with a null location. cacheAd starts a load whose
 * result arrives through mAdEventListener. show displays the ad, and mAdDisplayListener reports
 * when it is shown, clicked and closed.
 */
package com.privotec.publishingsdk.adsproviders.startapp;

import android.app.Activity;
import android.util.Log;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

public class StartAppInterstitialsAdsProviders implements
		InterstitialsAdsProviders {

	final static String	TAG					= StartAppInterstitialsAdsProviders.class.getSimpleName();
	private StartAppAd	mStartAppAd;
	LocationInternalDelegate		mDelegate;
	/**
	 * Tracks whether the current display was clicked. adDisplayed resets it, adClicked sets it,
	 * and adHidden reads it.
	 */
	boolean				mAdWasClicked;

	private AdEventListener mAdEventListener = new AdEventListener() {
		@Override
		public void onReceiveAd(Ad ad) {
			Log.v(TAG, "interstitial onReceiveAd");
			mDelegate.onLocationLoaded(null, StartAppInterstitialsAdsProviders.this);
		}

		@Override
		public void onFailedToReceiveAd(Ad ad) {
			Log.v(TAG, "interstitial onFailedToReceiveAd");
			mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, StartAppInterstitialsAdsProviders.this);
		}
	};

	AdDisplayListener mAdDisplayListener = new AdDisplayListener() {

		@Override
		public void adHidden(Ad ad) {
			Log.v(TAG, "interstitial adHidden");
			// The close callback is posted to the UI thread, unlike the other callbacks, which
			// call the delegate directly.
			mActivity.runOnUiThread( new Runnable() {	
				@Override
				public void run() {
					// The provider is passed as the second argument only when the ad was clicked
					// during this display; otherwise null is passed.
					mDelegate.onClosed(null/*location*/, mAdWasClicked ? StartAppInterstitialsAdsProviders.this : null); 
				}
			});
		}

		@Override
		public void adDisplayed(Ad ad) {
			Log.v(TAG, "interstitial adDisplayed");
			mAdWasClicked = false;
			mDelegate.onShown(null, StartAppInterstitialsAdsProviders.this);
		}

		@Override
		public void adClicked(Ad ad) {
			Log.v(TAG, "interstitial adClicked");
			mAdWasClicked = true;
			mDelegate.onClicked(null, StartAppInterstitialsAdsProviders.this);
		}
	};
	Activity	mActivity;

	@Override
	public String getName() {
		return "StartApp";
	}
	private StartAppInterstitialsAdsProviders(Activity activity, String key, LocationInternalDelegate delegate) {
		Log.v(TAG, "interstitial create StartAppInterstitialsAdsProviders: "
				+ key);

		mDelegate = delegate;

		mActivity = activity;

		// Same key format as the banner provider: "a;b" initialises the SDK with "b" then "a".
		String[] keys = key.split(";");
		StartAppSDK.init(mActivity, keys[1], keys[0], false);
		
		mStartAppAd = new StartAppAd(activity);
	}

	@Override
	public void stopAds() {

	}

	@Override
	public void show() {
		mStartAppAd.showAd(mAdDisplayListener);
	}

	@Override
	public boolean cacheAd() {
		Log.v(TAG, "interstitial cacheAd");
		// Returns true as soon as loading starts. Whether an ad arrived is only known from
		// onReceiveAd or onFailedToReceiveAd.
		mStartAppAd.loadAd(mAdEventListener);
		return true;
	}

}
