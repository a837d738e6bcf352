package com.privotec.publishingsdk.core;

import java.util.Map;

/**
 * Initialization params for banners
 */
class ServiceManager$BannersParams {
    Map<String, Object> config;
    // owning service manager
    final ServiceManager serviceManager;

    ServiceManager$BannersParams(ServiceManager manager) {
        serviceManager = manager;
    }
}
