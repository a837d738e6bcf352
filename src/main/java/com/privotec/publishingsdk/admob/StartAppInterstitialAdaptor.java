/*
 * Bridges a StartApp interstitial into AdMob custom-event mediation. requestInterstitialAd checks
 * the server parameter, may initialize the StartApp SDK, then loads a StartAppAd and passes its
 * load result to the AdMob listener. showInterstitial displays that ad and maps StartApp display
 * events to listener calls. Both methods share the listener and ad fields, so a request must come
 * before a show, and onDestroy drops the ad.
 */
package com.privotec.publishingsdk.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class StartAppInterstitialAdaptor implements CustomEventInterstitial {

    /**
     * Assigned only once the server parameter passes the empty check; every load and display
     * callback reports through it.
     */
    CustomEventInterstitialListener mListener;

    private StartAppAd mStartAppAd;

    static final String TAG = StartAppInterstitialAdaptor.class.getSimpleName();

    @Override
    public void onDestroy() {
        mStartAppAd = null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {

        // The context must be an Activity, or this cast throws before any listener call.
        Activity activity = (Activity) context;

        // Fails with code 0 and returns before the listener is stored or an ad is created.
        if (serverParameter == null || serverParameter.isEmpty()) {
            //init fail
            listener.onAdFailedToLoad(0);
            return;
        }
        String[] serverParameterArr = serverParameter.split(";");

        // Only a value with exactly two non-empty parts initializes the SDK, and it passes them in
        // swapped order: "a;b" calls init with "b" then "a". Values like "a" or "a;b;c" skip init
        // but still load.
        if (serverParameterArr.length == 2 && serverParameterArr[0].length() > 0 && serverParameterArr[1].length() > 0) {

            StartAppSDK.init(activity, serverParameterArr[1], serverParameterArr[0], false);
        }

        mListener = listener;


        mStartAppAd = new StartAppAd(activity);
        mStartAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                Log.v(TAG, "interstitial complete ad");
                mListener.onAdLoaded();
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                Log.v(TAG, "interstitial failed");
                mListener.onAdFailedToLoad(0);
            }
        });
    }

    @Override
    public void showInterstitial() {

        mStartAppAd.showAd(new AdDisplayListener() {
            @Override
            public void adClicked(Ad ad) {

                Log.v(TAG, "interstitial adClicked");
                mListener.onAdClicked();
                // A click is reported both as a click and as leaving the app.
                mListener.onAdLeftApplication();

            }

            @Override
            public void adDisplayed(Ad ad) {

                Log.v(TAG, "interstitial adDisplayed");
                mListener.onAdOpened();

            }

            @Override
            public void adHidden(Ad ad) {

                Log.v(TAG, "interstitial adHidden");
                mListener.onAdClosed();
            }
        });
    }
}
