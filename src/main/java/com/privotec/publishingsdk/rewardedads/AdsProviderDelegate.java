package com.privotec.publishingsdk.rewardedads;

/**
 * What a rewarded-ads provider reports, under its name.
 */
public interface AdsProviderDelegate {
    void registerProvider(String provider);
    void adIsReady(String provider);
    void adIsNotReady(String provider);
    void adWillShow(String provider);
    void adDidClose(String provider);
    void adShouldReward(String provider);
    void adShouldNotReward(String provider);
}
