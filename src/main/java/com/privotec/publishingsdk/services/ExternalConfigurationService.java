/*
 * Two boolean queries on the buy-me and rate-me popups.
 */
package com.privotec.publishingsdk.services;

public interface ExternalConfigurationService {
    boolean isBuyMePopupEnabled();
    boolean isRateMePopupEnabled();
}
