/*
 * The house-ads network, with no provider behind it: requestNewAd posts to the UI thread a report
 * that its placeholder View has loaded. loadAd is overridden to return false, so initialize
 * requests nothing and readiness comes only from a direct load or requestNewAd.
 */
package com.privotec.publishingsdk.banners;

import android.view.View;

/**
 * The house ads: the last network of the waterfall, always ready once loaded, unless houseAdsMode is "disable".
 */
public class HouseAdsService extends AdsService {
    private View mAdView;

    public HouseAdsService(String store, String orientation, boolean useSmartBanners) {
        TAG = "HouseAds";
    }

    @Override
    protected void initBannerAds() {
        super.initBannerAds();
        mAdView = new View(mAppInfo.getActivity());
    }

    @Override
    public boolean loadAd() {
        return false;
    }

    public void load() {
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDelegate.onAdLoaded(mAdView);
            }
        });
    }

    @Override
    public void requestNewAd() {
        load();
    }

    @Override
    public boolean show() {
        // The mode "disable", in any letter case, refuses to show even when the ad is ready.
        if ("disable".equalsIgnoreCase(mConfig.getString("houseAdsMode"))) {
            return false;
        }
        if (!mShown) {
            // mShown keeps the view from being added twice; if adding fails it stays false, so the
            // next show tries again.
            mShown = addAdViewToLayout(mAdView, 320, 50);
        }
        return mShown;
    }

    @Override
    public void hide() {
        if (mAdContainerLayout != null) {
            mAdContainerLayout.removeView(mAdView);
            mAdContainerLayout.removeView(mBlockingView);
        }
        mShown = false;
    }
}
