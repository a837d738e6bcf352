package com.privotec.publishingsdk.core;

import java.util.Map;

/**
 * Initialization params for rewarded ads
 */
class ServiceManager$RewardedAdsParams {
    Map<String, Object> keys;
    // owning service manager
    final ServiceManager serviceManager;

    ServiceManager$RewardedAdsParams(ServiceManager manager) {
        serviceManager = manager;
    }
}
