package com.privotec.publishingsdk.banners;

/**
 * What a network of the banners waterfall reports to BannersImpl.
 */
public interface BannersInternalDelegate {
    void onBannerReady(AdsService adsService);
    void onBannerFailed(AdsService adsService);
}
