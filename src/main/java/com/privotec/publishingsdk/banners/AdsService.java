/*
 * Base of one banner network: initialize stores the delegate, configuration, app info, blocking
 * view and container, resets the flags through initBannerAds and then asks for an ad. A subclass
 * fetches in requestNewAd and reports through mDelegate, whose callbacks set mAdReady before
 * telling the BannersInternalDelegate. show and hide belong to the subclasses, which place their
 * view with addAdViewToLayout.
 */
package com.privotec.publishingsdk.banners;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One network of the banners waterfall: loads a banner into its view, shows it in the game's layout and reports
 * to BannersImpl whether it is ready.
 */
public abstract class AdsService {
    protected String TAG = AdsService.class.getSimpleName();
    /**
     * A one-element array rather than a boolean, so an array handed in (as RealAdsService does) is
     * shared and later changes to its element are seen here; while it reads false, loadAd requests
     * nothing.
     */
    protected boolean[] mConnectivity = {false};
    protected String mAdKey;
    protected boolean mAdReady;
    protected boolean mLoaded;
    protected boolean mShown;
    protected PublishingSDKAppInfo mAppInfo;
    protected BannersConfiguration mConfig;
    protected BlockingView mBlockingView;
    protected ViewGroup mAdContainerLayout;
    protected BannersInternalDelegate mBannersDelegate;
    protected final AdViewDelegate mDelegate = new AdViewDelegate();

    /**
     * What the ad view reports; it is handed on to BannersImpl.
     */
    protected class AdViewDelegate {
        public void onAdLoaded(View adView) {
            mAdReady = true;
            mBannersDelegate.onBannerReady(AdsService.this);
        }

        public void onFailedLoad() {
            mAdReady = false;
            mBannersDelegate.onBannerFailed(AdsService.this);
        }

        public void onClickAway(View adView) {
            Log.v(TAG, "banners: " + getName() + " clicked");
        }
    }

    public void initialize(BannersInternalDelegate delegate, BannersConfiguration config, PublishingSDKAppInfo appInfo,
                           BlockingView blockingView, ViewGroup adContainerLayout) {
        mBannersDelegate = delegate;
        mConfig = config;
        mAppInfo = appInfo;
        mBlockingView = blockingView;
        mAdContainerLayout = adContainerLayout;
        // Order matters: initBannerAds runs first because subclasses build their view or provider
        // there, and requestNewAd then uses it.
        initBannerAds();
        loadAd();
    }

    protected void initBannerAds() {
        mAdReady = false;
        mLoaded = false;
        mShown = false;
    }

    public boolean loadAd() {
        // Without connectivity false is returned and no failure is reported to the delegate, so
        // mAdReady stays as it was.
        if (!mConnectivity[0]) {
            return false;
        }
        requestNewAd();
        return true;
    }

    public abstract void requestNewAd();

    public abstract boolean show();

    public abstract void hide();

    public boolean isReady() {
        return mAdReady;
    }

    public String getName() {
        return TAG;
    }

    public BlockingView getBlockingView() {
        return mBlockingView;
    }

    public void reloadConfiguration() {
    }

    public void logAnalytics(String eventType) {
        Map<String, String> params = new HashMap<>(1);
        // The event type is the key and the network's name the value, so a click logs "Click"
        // mapped to that name.
        params.put(eventType, getName());
        ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_MEDIATION_BANNER_EVENT_TT_MEDIATION, params, false);
    }

    /**
     * Adds the ad view (width and height in dp) to the game's layout, behind it the blocking view where needed.
     */
    protected boolean addAdViewToLayout(View adView, int width, int height) {
        if (adView == null || mAdContainerLayout == null) {
            return false;
        }
        float density = mAppInfo.getActivity().getResources().getDisplayMetrics().density;
        // The blocking view is added before the ad view, so the ad view is drawn above it; a view
        // that already has a parent is not added again.
        if (mBlockingView.showBlockingAdsView() && mBlockingView.getParent() == null) {
            mAdContainerLayout.addView(mBlockingView);
        }
        if (adView.getParent() == null) {
            // Sizes arrive in dp: 320x50 at density 2.0 becomes 640x100 pixels, and the int cast
            // drops any fraction.
            mAdContainerLayout.addView(adView, new ViewGroup.LayoutParams((int) (width * density), (int) (height * density)));
        }
        // Set visible on every call, also when the view was already attached.
        adView.setVisibility(View.VISIBLE);
        return true;
    }
}
