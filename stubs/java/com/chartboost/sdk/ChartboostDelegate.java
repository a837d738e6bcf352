// Stand-in for the Chartboost SDK's ChartboostDelegate: every callback does nothing unless overridden.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {
    public void didCacheInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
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
