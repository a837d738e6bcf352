package com.privotec.publishingsdk.core;

import java.util.Map;

class ServiceManager$DynamicAppExpansionParams {
    Map<String, Object> config;
    // owning service manager
    final ServiceManager serviceManager;

    ServiceManager$DynamicAppExpansionParams(ServiceManager manager) {
        serviceManager = manager;
    }
}
