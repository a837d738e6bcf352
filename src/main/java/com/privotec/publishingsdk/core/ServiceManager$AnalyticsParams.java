package com.privotec.publishingsdk.core;

/**
 * Initialization params for Analytics service (Flurry)
 */
class ServiceManager$AnalyticsParams {
    String key;
    boolean enableFlurryCrashReports;
    // owning service manager
    final ServiceManager serviceManager;

    ServiceManager$AnalyticsParams(ServiceManager manager) {
        serviceManager = manager;
    }
}
