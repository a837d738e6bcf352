/*
 * Wraps one AdMob interstitial for a single ad unit key and turns its events into calls on the
 * owning delegate. The ad object is built on the UI thread after construction. cacheAd starts a
 * load only while no ad is ready. The listener reports every event with a null location and this
 * service as the source. mAdReady records whether a loaded ad is waiting, and mAdWasClicked
 * records whether the current showing sent the user out of the app. stopAds detaches the ad so
 * that later cacheAd calls return false.
 */
package com.privotec.publishingsdk.monetization.interstitials;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

public class AdMobInterstitialsAdsService extends InterstitialsAdsService implements InterstitialsAdsProviders {

    /**
     * Created and cleared only inside UI-thread runnables; it stays null until the runnable posted
     * by initializeAd has run.
     */
    InterstitialAd mInterstitial;
    /**
     * True from onAdLoaded until the ad closes or a load fails; while true, cacheAd does not
     * request again.
     */
    boolean mAdReady;
    /**
     * Reset when an ad opens, set when it leaves the app, and read when it closes, so it only
     * covers the current showing.
     */
    boolean mAdWasClicked;

    public AdMobInterstitialsAdsService(PublishingSDKAppInfo appInfo, boolean[] connectivity, ConfigurationFetcherHelper configurationFetcher, String adKey, String name, LocationInternalDelegate delegate) {
        super(appInfo, connectivity, configurationFetcher, adKey, name, delegate);
        Log.v(TAG, "interstitial create AdMobInterstitialsAdsService: " +adKey);
        mAdReady = false;
        initializeAd();
    }

   private AdRequest createAdRequest() {
       AdRequest.Builder adBuilder = new AdRequest.Builder();
       // The config default is true, so a missing "adsForChildDirectedTreatment" value tags the
       // request as child-directed.
       boolean childDirectedTreatment = mConfigurationFetcher.getBool("adsForChildDirectedTreatment", true);

       if (!childDirectedTreatment) {
           Log.v(TAG, "AdMobInterstitialsAdsService createAdRequest tagForChildDirectedTreatment - false");
           adBuilder.tagForChildDirectedTreatment(false);
       }
       else {
           Log.v(TAG, "AdMobInterstitialsAdsService createAdRequest tagForChildDirectedTreatment - true");
           adBuilder.tagForChildDirectedTreatment(true);
       }

       return adBuilder.build();
   }

   private void initializeAd() {
       // The ad is built asynchronously, so a cacheAd call made before this runnable runs finds
       // mInterstitial null and returns false.
       mAppInfo.getActivity().runOnUiThread(new Runnable() {
           @Override
           public void run() {
               initializeAdOnUiThread();
           }
       });
   }

   final void initializeAdOnUiThread() {
       // Detaches the old ad's listener so a replaced ad cannot send late callbacks to the
       // delegate.
       if (mInterstitial != null) {
           mInterstitial.setAdListener(null);
       }

       mInterstitial = new InterstitialAd(mAppInfo.getActivity());
       mInterstitial.setAdUnitId(mAdKey);

       mInterstitial.setAdListener(new AdListener() {

           @Override
           public void onAdClosed() {
               Log.v(TAG, "interstitial onAdClosed");
               mAdReady = false;
               Log.v(TAG, "interstitial close mAdWasClicked: " + mAdWasClicked);
               // The delegate gets this service as the source only when the user clicked during
               // this showing; otherwise it gets null.
               mDelegate.onClosed(null, mAdWasClicked ? AdMobInterstitialsAdsService.this : null);
           }

           @Override
           public void onAdFailedToLoad(int errorCode) {
               Log.v(TAG, "interstitial onAdFailedToLoad with error: " + errorCode);
               mAdReady = false;
               // The AdMob error code is only logged; the delegate always receives the generic
               // core error.
               mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, AdMobInterstitialsAdsService.this);
           }

           @Override
           public void onAdLeftApplication() {
               Log.v(TAG, "interstitial onAdLeftApplication");
               mDelegate.onClicked(null, AdMobInterstitialsAdsService.this);
               // Set after notifying the delegate; onAdClosed reads it to decide which source to
               // pass.
               mAdWasClicked = true;
           }

           @Override
           public void onAdLoaded() {
               Log.v(TAG, "interstitial onAdLoaded");
               mAdReady = true;
               mDelegate.onLocationLoaded(null, AdMobInterstitialsAdsService.this);
           }

           @Override
           public void onAdOpened() {
               Log.v(TAG, "interstitial onAdOpened");
               mDelegate.onShown(null, AdMobInterstitialsAdsService.this);
               // Clears any click left over from an earlier showing.
               mAdWasClicked = false;
           }
       });
   }

    @Override
    public boolean cacheAd() {
        Log.v(TAG, "interstitial cacheAd");
        if (mInterstitial == null) {
            return false;
        }

        // If an ad is already loaded, no new request is made, but the method still returns true.
        if (!mAdReady) {
            Log.v(TAG, "interstitial createAdRequest");
            AdRequest adRequest = createAdRequest();
            mInterstitial.loadAd(adRequest);
        }

        return true;
    }

    @Override
    public void show() {
        // Requires a prior successful cacheAd and no stopAds call in between, because
        // mInterstitial is used without a null check.
        mInterstitial.show();
    }

    @Override
    public void stopAds() {
       // Posted to the UI thread like creation, so the ad is cleared in the same order as other
       // work on that thread.
       mAppInfo.getActivity().runOnUiThread(new Runnable() {
           @Override
           public void run() {
               if (mInterstitial != null) {
                   mInterstitial.setAdListener(null);
                   mInterstitial = null;
               }
           }
       });
    }
}
