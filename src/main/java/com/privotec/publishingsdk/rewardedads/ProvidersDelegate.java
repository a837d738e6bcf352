package com.privotec.publishingsdk.rewardedads;

/**
 * Turns a provider SDK's callbacks into the AdsProviderDelegate's.
 */
public abstract class ProvidersDelegate {
    protected AdsProviderDelegate mDelegate;
    protected boolean mEnabled;
}
