// Stand-in for the Chartboost SDK's delegate (ChartboostDelegate), under the obfuscated name ChartboostImpl was
// written against: every callback does nothing unless overridden.
package com.chartboost.sdk;

import com.chartboost.sdk.c.c;

public abstract class d_2 {
    public void didCacheInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, c error) {
    }

    public void didDisplayInterstitial(String location) {
    }

    public void didClickInterstitial(String location) {
    }

    public void didCloseInterstitial(String location) {
    }

    public void didDismissInterstitial(String location) {
    }

    public boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    public boolean shouldRequestInterstitial(String location) {
        return true;
    }
}
