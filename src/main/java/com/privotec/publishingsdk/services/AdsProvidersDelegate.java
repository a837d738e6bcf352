package com.privotec.publishingsdk.services;

/**
 * What a banner ad network reports to its RealAdsService.
 */
public interface AdsProvidersDelegate {
    void requestCompleted();
    void requestFailed();
    void bannerTapped();
}
