/*
 * Declares queries on an app-shelf service: whether the back button closed it, its house-ads
 * configuration string, and the last SDK error.
 */
package com.privotec.publishingsdk.services;

import com.privotec.publishingsdk.core.PublishingSDKErrors;

public interface AppShelfService {
    boolean isClosedByBackButton();

    String getHouseAdsConfiguration();

    PublishingSDKErrors getPSDKLastError();
}
