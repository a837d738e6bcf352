// Stand-in for the AppLovin SDK's AppLovinInterstitialAd: a(sdk, context) creates the interstitial dialog.
package com.applovin.adview;

import android.content.Context;

import com.applovin.a.k;

public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    public static b a(k sdk, Context context) {
        return new b();
    }
}
