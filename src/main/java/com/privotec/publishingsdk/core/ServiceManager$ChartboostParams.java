package com.privotec.publishingsdk.core;

import java.util.Map;

/**
 * Parameters for Chartboost library
 */
class ServiceManager$ChartboostParams {
    Map<String, Object> config;
    // owning service manager
    final ServiceManager serviceManager;

    ServiceManager$ChartboostParams(ServiceManager manager) {
        serviceManager = manager;
    }
}
