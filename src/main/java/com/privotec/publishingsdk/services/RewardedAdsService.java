/*
 * Two boolean calls: whether an ad is ready, and show it.
 */
package com.privotec.publishingsdk.services;

public interface RewardedAdsService {
    boolean isAdReady();
    boolean showAd();
}
