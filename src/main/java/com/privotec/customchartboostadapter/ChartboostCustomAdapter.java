/*
 * Connects a Google Mobile Ads custom interstitial event to the TTChartboost wrapper.
 * requestInterstitialAd parses the server parameter, initializes TTChartboost and registers this
 * object as its delegate. It then either reports an ad that is already cached or asks for one to
 * be cached. Later delegate callbacks for the same location go to the stored listener on the UI
 * thread. The listener, activity and location fields are shared by the request and the callbacks,
 * so requestInterstitialAd must run before showInterstitial or any callback, and onDestroy clears
 * the listener and unregisters the delegate.
 */
package com.privotec.customchartboostadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.privotec.publishingsdk.monetization.chartboost.TTChartboost;
import com.privotec.publishingsdk.monetization.chartboost.TTChartboostDelegate;

import java.util.Timer;
import java.util.TimerTask;

public class ChartboostCustomAdapter implements CustomEventInterstitial, TTChartboostDelegate {
	private final static String TAG = ChartboostCustomAdapter.class.getSimpleName();
	private CustomEventInterstitialListener mListener;
	private Activity mActivity;
	/**
	 * Chartboost location this adapter serves. Callbacks for any other location are ignored.
	 */
	private String mLocation;
	private Timer mTimer;

	@Override
	public void requestInterstitialAd(final Context context, CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
		Log.v(TAG,"requestInterstitialAd : called. Server params - " + serverParameter);
		mListener = listener;
		// The cast requires the context to be an Activity. That activity is later used to post
		// listener calls to the UI thread.
		mActivity = (Activity) context;
		// Expects two or three parts separated by semicolons. "a;b" gives location "default" and
		// "a;b;c" gives location "c", while "a" or "a;b;c;d" fails with an invalid-request error.
		String [] keys = serverParameter.split(";");
		if (null != keys && (2 == keys.length || 3 == keys.length)) {
			TTChartboost.init(keys[0], keys[1], (Activity)context);
			TTChartboost.addDelegate(this);

			if (2 == keys.length) {
				mLocation = "default";
			}
			if (3 == keys.length) {
				mLocation = keys[2];
			}
			if (TTChartboost.hasInterstitial(mLocation)) {
				// Report the already cached ad asynchronously on the UI thread.
				mTimer = new Timer();
				// The task runs on the Timer's own thread after 1 ms, which is why it posts back
				// with runOnUiThread.
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mListener.onAdLoaded();
							}
						});
					}
				}, 1);
			} else {
				// If TTChartboost is not initialized yet, caching is left to didInitialize.
				if (TTChartboost.isChartboostInitialized()) {
					TTChartboost.cacheInterstitial(mLocation);
				}
			}

		} else {
			Log.e(TAG, "requestInterstitialAd : failed to parse server response that should contain keys and location. Will not init.");
			mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		}
	}

	@Override
	public void showInterstitial() {
		TTChartboost.showInterstitial(mLocation,this);
	}

	@Override
	public void onDestroy() {
		mListener = null;
		mLocation = null;
		TTChartboost.removeDelegate(this);
	}

	@Override
	public void onPause() {
		// nothing to do
	}

	@Override
	public void onResume() {
		// nothing to do
	}

	@Override
	public void didCacheInterstitial(final String location) {
		// A cache event is not reported as loaded while any TTChartboost view is visible.
		if (null != mListener && !TTChartboost.isAnyViewVisible() && mLocation.equals(location)) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mListener.onAdLoaded();
				}
			});
		}
	}

	@Override
	public void didFailToLoadInterstitial(final String location, final int error) {
		// Checking mListener first also skips reading mLocation, which onDestroy sets to null, so
		// events arriving after onDestroy are dropped.
		if (null != mListener && mLocation.equals(location)) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mListener.onAdFailedToLoad(error);
				}
			});
		}
	}

	@Override
	public void didDismissInterstitial(final String location) {
		if (null != mListener && mLocation.equals(location)) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mListener.onAdClosed();
				}
			});
		}
	}

	@Override
	public void didCloseInterstitial(String location) {
		// nothing to do
	}

	@Override
	public void didClickInterstitial(final String location) {
		if (null != mListener && mLocation.equals(location)) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// One click is reported to the listener as both a click and leaving the
					// application.
					mListener.onAdClicked();
					mListener.onAdLeftApplication();
				}
			});
		}
	}

	@Override
	public void didDisplayInterstitial(final String location) {
		if (null != mListener && mLocation.equals(location)) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mListener.onAdOpened();
				}
			});
		}
	}

	@Override
	public void didInitialize() {
		// Requests caching for this adapter's location unless an ad is already available. This
		// covers requests that skipped caching because the SDK was not initialized at the time.
		if (!TTChartboost.hasInterstitial(mLocation)) {
			TTChartboost.cacheInterstitial(mLocation);
		}
	}
}
