package com.privotec.publishingsdk.core;

import java.util.Map;

class ServiceManager$ConfigurationFetcherParams {
    Map<String, Object> config;

    Map<String, Object> extConfig;
    // owning service manager
    final ServiceManager serviceManager;

    ServiceManager$ConfigurationFetcherParams(ServiceManager manager) {
        serviceManager = manager;
    }
}
