package com.privotec.publishingsdk.core;

import java.util.Map;

/**
 * Initialization params for interstitials
 */
class ServiceManager$InterstitialParams {
    Map<String, Object> config;
    // owning service manager
    final ServiceManager serviceManager;

    ServiceManager$InterstitialParams(ServiceManager manager) {
        serviceManager = manager;
    }
}
