package com.privotec.publishingsdk.services;

/**
 * An interstitial ad network: caches an ad, shows it, stops.
 */
public interface InterstitialsAdsProviders {
    boolean cacheAd();
    String getName();
    void show();
    void stopAds();
}
