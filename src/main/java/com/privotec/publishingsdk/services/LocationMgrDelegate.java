/*
 * Callbacks keyed by a location id: configuration loaded, location loaded or failed with a
 * PublishingSDKErrors reason, and shown, show-failed and closed, each with a long ad id.
 */
package com.privotec.publishingsdk.services;

import com.privotec.publishingsdk.core.PublishingSDKErrors;

public interface LocationMgrDelegate {
    void onConfigurationLoaded();
    void onLocationLoaded(String locationId, long adId);
    void onLocationFailed(String locationId, PublishingSDKErrors reason);
    void onShown(String locationId, long adId);
    void onShowFailed(String locationId, long adId);
    void onClosed(String locationId, long adId);
}
