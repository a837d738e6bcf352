/*
 * Supplies AdMob banners to the banners mediation layer. initBannerAds builds the AdView, chooses
 * its size from configuration and screen, and installs a listener. The listener hands only the
 * first load result after each request to the delegate and logs analytics. loadAd and requestNewAd
 * issue requests, and reloadConfiguration sets child-directed tagging and whether the view
 * refreshes itself. show and hide add the view to the container or remove it. The unity variants
 * run these on the UI thread and block the calling thread until that work finishes.
 */
package com.privotec.publishingsdk.banners;

import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdMobAdsService extends AdsService {
    /**
     * Lets only the first listener callback after a request reach the delegate; it is reset only
     * in requestNewAd.
     */
    boolean mResponseSent;
    private AdView mAdView;
    private AdSize mAdSize;
    private boolean mAdsForChildDirectedTreatment;
    private String mOrientation;

    /**
     * True only when adDisplayTime is 0 and AdMob is the sole configured network; it switches the
     * AdView's own refresh off.
     */
    boolean mRefreshAdsByServer;


    public AdMobAdsService(boolean[] connectivity, String adKey, String tag, String orientation) {
        super();
        mAdReady = false;

        mAdKey = adKey;
        mResponseSent = false;
        // The array is stored by reference, so changes the owner makes to element 0 are seen by
        // loadAd.
        mConnectivity = connectivity;
        TAG = tag;
        mOrientation = orientation;
    }

    private AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();

        Log.v(TAG, "AdmobAdsProvider addExtrasToRequest tagForChildDirectedTreatment - " + (mAdsForChildDirectedTreatment ? "YES" : "NO"));

        // The flag comes from reloadConfiguration, where it defaults to true.
        builder.tagForChildDirectedTreatment(mAdsForChildDirectedTreatment);

        return builder.build();
    }

    private boolean onlyAdMobIsConfigured() {
        // Casts the registered banners service to BannersImpl; any other implementation would
        // throw ClassCastException.
        return ((BannersImpl)ServiceManager.instance().getBanners()).onlyAdMobIsConfigured();
    }

    @Override
    public void hide() {
        Log.v(TAG, "banners: " + getClass().getSimpleName() + ".hide");

        if (mAdView != null) {
                Log.v(TAG, "banners: " + getClass().getSimpleName() + ".hide mWebView != null");

            mAdView.setEnabled(false);

            if (mAdContainerLayout != null) {
                mAdContainerLayout.removeView(mAdView);
                // The blocking view is removed only when it is a child of this container.
                if (mBlockingView.getParent() == mAdContainerLayout) {
                    Log.v(TAG, "banners: " + getClass().getSimpleName() + ".hide remove mBlockingView from layout");
                    mAdContainerLayout.removeView(mBlockingView);
                }
            }
        }

        mShown = false;
    }

    @Override
    protected void initBannerAds() {
        super.initBannerAds();

        mAdView = new AdView(mAppInfo.getActivity());
        mAdView.setAdUnitId(mAdKey);

        // Custom dimensions are used only if useSmartBanners is set, AdMob is the only network and
        // the orientation is exactly "portrait"; otherwise a standard size is chosen from the
        // screen size category.
        if (mConfig.getBool("useSmartBanners", false)  && onlyAdMobIsConfigured() && mOrientation.compareTo("portrait") == 0) {
            Pair<Integer, Integer> dimension = Utils.calculateBannerDimension(mAppInfo.getActivity(), mOrientation);
            mAdSize = new AdSize(dimension.first, dimension.second);
        }
        else {
            switch (Utils.calculateBannerSize(mAppInfo.getActivity(), mOrientation)) {
                case BannerSizeLarge:
                    mAdSize = AdSize.LEADERBOARD;
                    break;
                case BannerSizeMedium:
                    mAdSize = AdSize.FULL_BANNER;
                    break;
                default:
                    mAdSize = AdSize.BANNER;
                    break;
            }
        }

        mAdView.setAdSize(mAdSize);
        // Stays disabled until loadAd enables it.
        mAdView.setEnabled(false);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Callbacks after the first response are ignored until requestNewAd clears the
                // guard.
                if (mResponseSent)
                    return;

                mResponseSent = true;
                if (mAdView != null ) {
                    mLoaded = true;
                    logAnalytics("Loaded");
                    mDelegate.onAdLoaded(mAdView);
                    Log.i(TAG, "bannerLoaded");
                    // Hidden after being handed to the delegate.
                    mAdView.setVisibility(View.GONE);
                }
                else {
                    logAnalytics("Failed");
                    mDelegate.onFailedLoad();
                    Log.i(TAG, "bannerDidFailToLoad");
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (mResponseSent)
                    return;

                mResponseSent = true;
                logAnalytics("Failed");
                mDelegate.onFailedLoad();
                Log.i(TAG, "bannerDidFailToLoad");
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the app through the ad is logged and forwarded as a click.
                logAnalytics("Click");
                mDelegate.onClickAway(mAdView);
            }

            @Override
            public void onAdOpened() {
            }
        });

    }

    @Override
    public void initialize(BannersInternalDelegate delegate, BannersConfiguration config, PublishingSDKAppInfo appInfo,
                           BlockingView blockingView , ViewGroup adContainerLayout)
    {
        super.initialize(delegate, config, appInfo, blockingView, adContainerLayout);
    }

    @Override
    public boolean loadAd() {

        Log.v(TAG, "banners: " + getClass().getSimpleName() + ".loadAd");

        boolean ret = false;
        // Needs initBannerAds to have created the view and connectivity element 0 to be true;
        // otherwise no request is made and false is returned.
        if (mAdView != null && mConnectivity[0]) {
            mAdView.setEnabled(true);

            AdRequest adRequest = createAdRequest();
            mAdView.loadAd(adRequest);

            ret = true;
            Log.v(TAG, "banners: " + getClass().getSimpleName() + ".loadAd return true");
        }
        else {
            Log.v(TAG, "banners: " + getClass().getSimpleName() + ".loadAd return false (not initialized)");

        }

        return ret;
    }


    @Override
    public void logAnalytics(final String eventType) {
        if (eventType == null || TAG == null)
            return;

        Map<String, String> params = new HashMap<>(1);
        // The event type is the key and the tag is the value, for example {"Loaded": TAG}.
        params.put(eventType, TAG);
        ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_MEDIATION_BANNER_EVENT_TT_MEDIATION, params, false);
    }


    @Override
    public void reloadConfiguration() {
        // Only an adDisplayTime of 0 selects server-side refresh; the default of 30 gives false.
        mRefreshAdsByServer = mConfig.getInt("adDisplayTime", 30) == 0;

        if (mRefreshAdsByServer && !onlyAdMobIsConfigured()) {
            //if server side refresh is set - use it only if admob is single ad network
            mRefreshAdsByServer = false;
        }

        mAdsForChildDirectedTreatment = mConfig.getBool("adsForChildDirectedTreatment", true);

        // Assumes initBannerAds has already created mAdView, since the runnable uses it without a
        // null check.
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mRefreshAdsByServer) {
                    mAdView.setAutoRefresh(false);
                    mAdView.pause();
                }
                else {
                    mAdView.setAutoRefresh(true);
                }
            }
        });
    }

    @Override
    public void requestNewAd() {
        if (mAdView != null) {
            logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_REQUEST);
            // Cleared so the response to this request reaches the delegate.
            mResponseSent = false;
            Log.v(TAG, "banners: " + getClass().getSimpleName() + ".requestNewAd");

            AdRequest adRequest = createAdRequest();
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public boolean show() {
        boolean ret = false;
        // A banner that is already shown reports true without being added again.
        if (mShown) {
            ret = true;
            Log.v(TAG, "banners: " + getClass().getSimpleName() + ".show already shown");
        }
        else {
            // mAdSize is set in initBannerAds, which must have run first.
            mShown = addAdViewToLayout(mAdView, mAdSize.getWidth(), mAdSize.getHeight());
            ret = mShown;
            Log.v(TAG, "banners: " + getClass().getSimpleName() + ".show return: " + ret);
        }
        return ret;
    }

    public boolean unityShow() {
        // A one-element list serves as a mutable result the runnable can write.
        final ArrayList<Boolean> responseArr = new ArrayList<Boolean>();
        responseArr.add(false);

        Runnable task = new Runnable() {
            @Override
            public void run() {

                // Here this is the Runnable itself, the same monitor the caller locks as task.
                synchronized (this) {
                    if (mAdView != null) {
                        boolean adAdded = addAdViewToLayout(mAdView, mAdSize.getWidth(), mAdSize.getHeight());

                        responseArr.set(0, adAdded);
                        mShown = adAdded;
                    }
                    this.notify();
                }
            }
        };

        // The caller holds task's lock while posting, so the runnable cannot notify until wait
        // releases the lock; the calling thread then blocks until the UI thread has run the task.
        synchronized(task) {
            mAppInfo.getActivity().runOnUiThread(task);
            try {
                task.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupted wait returns false whatever the UI thread does.
                responseArr.set(0, false);
            }
        }

        Log.d(TAG, "unityShow return with " + responseArr.get(0).toString());
        return responseArr.get(0);
    }

    public void unityHide() {
        // Uses the same lock-and-wait handshake as unityShow, without returning a result.
        Runnable task = new Runnable() {
            @Override
            public void run() {

                synchronized (this) {
                    hide();
                    this.notify();
                }
            }
        };

        synchronized(task) {
            mAppInfo.getActivity().runOnUiThread(task);
            try {
                task.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
