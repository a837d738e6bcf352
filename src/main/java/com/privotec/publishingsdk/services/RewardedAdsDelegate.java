/*
 * Mirrors AdsProviderDelegate's six callbacks, but with no provider name argument.
 */
package com.privotec.publishingsdk.services;

public interface RewardedAdsDelegate {
    void adIsReady();
    void adIsNotReady();
    void adWillShow();
    void adDidClose();
    void adShouldReward();
    void adShouldNotReward();
}
