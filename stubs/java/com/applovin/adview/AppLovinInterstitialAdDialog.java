// Stand-in for the AppLovin SDK's AppLovinInterstitialAdDialog: showAndRender(ad) shows the ad, which reports
// displayed, then hidden, on the main looper.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private AppLovinAdDisplayListener mDisplayListener;

    /**
     * This stub drops the listener, so adClicked never fires; the AppLovin SDK calls it on a
     * click.
     */
    public void setAdClickListener(AppLovinAdClickListener clickListener) {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener displayListener) {
        mDisplayListener = displayListener;
    }

    public void showAndRender(final AppLovinAd ad) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null && mDisplayListener != null) {
                    mDisplayListener.adDisplayed(ad);
                    mDisplayListener.adHidden(ad);
                }
            }
        });
    }
}
