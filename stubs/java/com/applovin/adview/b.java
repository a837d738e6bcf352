// Stand-in for the AppLovin SDK's interstitial dialog (AppLovinInterstitialAdDialog), under its obfuscated names:
// a(click listener), a(display listener), a(ad) shows the ad, which reports displayed, then hidden, on the main
// looper.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.a.a_2;
import com.applovin.a.c;

public class b {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private c mDisplayListener;

    public void a(com.applovin.a.b clickListener) {
    }

    public void a(c displayListener) {
        mDisplayListener = displayListener;
    }

    public void a(final a_2 ad) {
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
