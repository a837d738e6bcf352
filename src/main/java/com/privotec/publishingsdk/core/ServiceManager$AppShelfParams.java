package com.privotec.publishingsdk.core;

import java.util.Map;

/**
 * Parameters for AppShelf
 */
class ServiceManager$AppShelfParams {
    Map<String, Object> config;
    // owning service manager
    final ServiceManager serviceManager;

    ServiceManager$AppShelfParams(ServiceManager manager) {
        serviceManager = manager;
    }
}
