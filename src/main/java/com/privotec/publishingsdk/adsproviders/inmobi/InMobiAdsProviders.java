/*
 * Wraps the InMobi banner SDK behind the AdsProviders interface. The constructor stores the
 * activity and orientation, then initializes the SDK through setAdKey. createAdView must run
 * before requestAd: it keeps the delegate, builds the RelativeLayout container that requestAd
 * fills, and picks the size code that getWidth and getHeight turn into dimensions. Each requestAd
 * builds a fresh IMBanner, swaps it into the container and forwards success, failure and
 * interaction callbacks to the delegate.
 */
package com.privotec.publishingsdk.adsproviders.inmobi;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.inmobi.commons.AnimationType;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

import java.util.HashMap;
import java.util.Map;

public class InMobiAdsProviders implements AdsProviders {
    static final String TAG = InMobiAdsProviders.class.getSimpleName();

    /**
     * Container returned by createAdView; requestAd adds banners to it, so it must exist before
     * the first request.
     */
    RelativeLayout mRelativeLayout;
    private String mAdKey;
    /**
     * Size code 11, 12 or 15 chosen in createAdView; it stays 0 before that, which getWidth and
     * getHeight treat like the small size.
     */
    private int mAdSize;
    private String mOrientation;
    private Activity mActivity;

    AdsProvidersDelegate mDelegate;

    public InMobiAdsProviders(Activity activity, String adKey, String orientation){
        mActivity = activity;
        mOrientation = orientation;

        // Called after mActivity is assigned because setAdKey passes mActivity to
        // InMobi.initialize.
        setAdKey(adKey);
    }

    @Override
    public View createAdView(AdsProvidersDelegate delegate){
        mDelegate = delegate;

        mRelativeLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        mRelativeLayout.setLayoutParams(relativeParams);

        // InMobi ad unit ids: 11 = 728x90, 12 = 468x60, 15 = 320x50
        Utils.BannerSize bannerSize = Utils.calculateBannerSize(mActivity, mOrientation);
        // Any value other than large or medium reaches the default label, which sits above
        // BannerSizeSmall and falls through to code 15.
        switch (bannerSize) {
            case BannerSizeLarge:
                mAdSize = 11;
                break;

            case BannerSizeMedium:
                mAdSize = 12;
                break;

            default:
            case BannerSizeSmall:
                mAdSize = 15;
                break;
        }

        return mRelativeLayout;
    }

    @Override
    public void setAdKey(String adKey){
        // The new key is used by the next requestAd, since every banner is built from mAdKey.
        mAdKey = adKey;

        InMobi.initialize(mActivity, adKey);
    }

    @Override
    public int getWidth(){
        int widthInSp;

        // Any code other than 11 or 12 gives 320, including 0 when createAdView has not run yet.
        switch (mAdSize) {
            case 11:
                widthInSp = 728;
                break;

            case 12:
                widthInSp = 468;
                break;

            default:
                widthInSp = 320;
                break;
        }

        return widthInSp;
    }

    @Override
    public int getHeight(){
        int heightInSp;

        // Same mapping as getWidth: codes other than 11 or 12, including 0, give 50.
        switch (mAdSize) {
            case 11:
                heightInSp = 90;
                break;

            case 12:
                heightInSp = 60;
                break;

            default:
                heightInSp = 50;
                break;
        }

        return heightInSp;
    }

    @Override
    public void requestAd(){
        // A new banner on every call, using the current key and size code.
        IMBanner adView = new IMBanner(mActivity, mAdKey, mAdSize);
        // -1 turns automatic refresh off
        adView.setRefreshInterval(-1);
        adView.setAnimationType(AnimationType.ANIMATION_OFF);
        adView.setRefreshInterval(-1);

        // Extra request parameters, the same pair the interstitial provider sends.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("tp", "c_admob_ce");
        requestParams.put("tp-ver", "0.0.0");
        adView.setRequestParams(requestParams);

        // Only success, failure and interaction reach the delegate; the screen and
        // leave-application events are ignored. mDelegate is read when a callback fires, so a
        // later createAdView redirects callbacks of an existing banner.
        adView.setIMBannerListener(new IMBannerListener() {

            public void onShowBannerScreen(IMBanner banner) {
            }


            public void onLeaveApplication(IMBanner banner) {
            }


            public void onDismissBannerScreen(IMBanner banner) {
            }


            public void onBannerRequestSucceeded(IMBanner banner) {
                mDelegate.requestCompleted();
            }


            public void onBannerRequestFailed(IMBanner banner,
                                              IMErrorCode errorCode) {
                mDelegate.requestFailed();
            }


            public void onBannerInteraction(IMBanner banner,
                                            Map<String, String> params) {
                mDelegate.bannerTapped();
            }
        });

        // Clearing before adding keeps only the newest banner in the container.
        mRelativeLayout.removeAllViews();
        mRelativeLayout.addView(adView);
        // Loading starts last, once the listener is set and the banner is in the container.
        adView.loadBanner();
    }
}
