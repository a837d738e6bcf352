/*
 * Serves AppLovin banners through the AdsProviders interface. The constructor gets an AppLovin SDK
 * instance with verbose logging and banner refresh set to 0. createAdView builds a full-size
 * RelativeLayout container, creates the banner view on the UI thread and picks the banner size.
 * requestAd then rebuilds the banner view, adds it to the container and loads a banner ad, passing
 * results and taps to the delegate. createAdView must run before requestAd, because requestAd uses
 * the container and the delegate that createAdView sets.
 */
package com.privotec.publishingsdk.adsproviders.applovin;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

public class AppLovinAdsProviders implements AdsProviders {
    private AppLovinSdk mAppLovinSdk;

    private Activity mActivity;
    /**
     * Receives request results and banner taps; it is set in createAdView and used by every
     * callback.
     */
    AdsProvidersDelegate mDelegate;
    AppLovinAdView mAdView;
    private RelativeLayout mRelativeLayout;
    private String mOrientation;
    /**
     * Filled in by createAdView and returned by getWidth and getHeight; both stay 0 until then.
     */
    private int mWidth;
    private int mHeight;

    public AppLovinAdsProviders(Activity activity, String sdkKey, String orientation) {

        mActivity = activity;
        mOrientation = orientation;


        AppLovinSdkSettings applovinSettings = new AppLovinSdkSettings();
        applovinSettings.setVerboseLogging(true);
        applovinSettings.setBannerAdRefreshSeconds(0L);
        mAppLovinSdk =  AppLovinSdk.getInstance(sdkKey, applovinSettings, mActivity);
    }

    @Override
    public View createAdView(AdsProvidersDelegate delegate) {
        mDelegate = delegate;

        mRelativeLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mRelativeLayout.setLayoutParams(relativeLayoutParams);

        //In case init occurred on UI thread, we do not need to block the thread, we can just create the banner here.
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            createAppLovinAdViewOnUiThread();
        }else{
            // Off the main thread the caller blocks until the posted task has built the view. The
            // one-element array lets the Runnable set a flag that this method can read. Both sides
            // lock this object, so the notify cannot fall between the flag check and the wait. The
            // loop also keeps waiting through any wakeup that arrives before the flag is true.
            final boolean[] created = {false};
            mActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            createAppLovinAdViewOnUiThread();
                            synchronized (AppLovinAdsProviders.this) {
                                created[0] = true;
                                AppLovinAdsProviders.this.notify();
                            }
                        }
                    }
            );
            synchronized (AppLovinAdsProviders.this) {
                try {
                    while (!created[0]) {
                        AppLovinAdsProviders.this.wait();
                    }
                } catch(InterruptedException e) {
                }
            };


        }

        // Each size bucket maps to fixed dimensions. For example, BannerSizeMedium gives 480 by
        // 60, and any other result, including BannerSizeSmall, gives 320 by 50.
        switch (Utils.calculateBannerSize(mActivity, mOrientation)){
            case BannerSizeLarge:
                mWidth = 720;
                mHeight = 90;
                break;
            case BannerSizeMedium:
                mWidth = 480;
                mHeight = 60;
                break;
            case BannerSizeSmall:
            default :
                mWidth = 320;
                mHeight = 50;
                break;
        }
        return mRelativeLayout;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public void requestAd() {
        // Each request swaps in a fresh banner view, so the container holds only the view for this
        // load.
        createAppLovinAdViewOnUiThread();

        mRelativeLayout.addView(mAdView);
        mAppLovinSdk.getAdService().loadNextAd(AppLovinAdSize.BANNER, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                        mDelegate.requestCompleted();
                    }

            @Override
            public void failedToReceiveAd(int errorCode) {
                // No fill counts as a completed request, so only other error codes reach
                // requestFailed.
                if(errorCode == AppLovinErrorCodes.NO_FILL)
                {
                    mDelegate.requestCompleted();

                }else
                {
                    mDelegate.requestFailed();
                }
            }
        });
    }

    final void createAppLovinAdViewOnUiThread(){
        // Removes the old banner before mAdView is replaced. The new view is not attached here;
        // requestAd adds it.
        mRelativeLayout.removeAllViews();
        mAdView = new AppLovinAdView(mAppLovinSdk, AppLovinAdSize.BANNER, mActivity);
        mAdView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                mDelegate.bannerTapped();
            }
        });
    }

    @Override
    public void setAdKey(String adKey) {
    }
}
