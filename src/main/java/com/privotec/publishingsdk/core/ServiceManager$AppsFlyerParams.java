package com.privotec.publishingsdk.core;

/**
 * Initialization params for AppsFlyer tracker
 */
class ServiceManager$AppsFlyerParams {
    String key;
    public boolean enablePurchaseTracking;
    // owning service manager
    final ServiceManager serviceManager;

    ServiceManager$AppsFlyerParams(ServiceManager manager) {
        serviceManager = manager;
    }
}
