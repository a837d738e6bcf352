/*
 * Four no-argument callbacks: configuration update, failure, hidden and shown.
 */
package com.privotec.publishingsdk.services;

public interface BannersDelegate {
    void onBannerConfigurationUpdate();
    void onBannerFailed();
    void onBannerHidden();
    void onBannerShown();
}
