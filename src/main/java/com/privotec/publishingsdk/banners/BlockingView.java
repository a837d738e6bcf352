package com.privotec.publishingsdk.banners;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view behind a banner that keeps touches from reaching the game there; needed in landscape only.
 */
public class BlockingView extends View {
    private final String mOrientation;
    private boolean mShowBannerAds = true;

    public BlockingView(Activity activity, ViewGroup layout, String orientation, boolean useSmartBanners) {
        super(activity);
        mOrientation = orientation;
        setClickable(true);
    }

    public void configureView(BannersConfiguration configuration) {
        mShowBannerAds = configuration.getBool("showBannerAds", true);
    }

    public boolean showBlockingAdsView() {
        return mShowBannerAds && "landscape".equalsIgnoreCase(mOrientation);
    }
}
