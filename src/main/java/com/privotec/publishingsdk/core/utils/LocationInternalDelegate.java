/*
 * The callbacks a location source sends to its manager for load, show, click and close. Each one
 * names the location and the reporting source.
 */
package com.privotec.publishingsdk.core.utils;

import com.privotec.publishingsdk.core.PublishingSDKErrors;

/**
 * How a location source reports to the location manager.
 */
public interface LocationInternalDelegate {
    void onLocationLoaded(String location, Object source);
    void onLocationFailed(String location, PublishingSDKErrors errors, Object source);
    void onShown(String location, Object source);
    void onShowFailed(String location, Object source);
    void onClicked(String location, Object source);
    void onClosed(String location, Object source);
}
