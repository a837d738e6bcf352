package com.privotec.publishingsdk.core;

import java.util.Map;

/**
 * Initialization params for LocationMgr
 */
class ServiceManager$LocationMgrParams {
    Map<String, Object> config;
    // owning service manager
    final ServiceManager serviceManager;

    ServiceManager$LocationMgrParams(ServiceManager manager) {
        serviceManager = manager;
    }
}
