package com.privotec.publishingsdk.services;

import android.view.View;

/**
 * A banner ad network, loaded by RealAdsService through its (Activity, String adKey, String orientation) constructor.
 */
public interface AdsProviders {
    View createAdView(AdsProvidersDelegate delegate);
    int getWidth();
    int getHeight();
    void requestAd();
    void setAdKey(String adKey);
}
