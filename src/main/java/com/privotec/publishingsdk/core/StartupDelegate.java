/*
 * Startup callbacks: one for when the configuration is ready, and one for when the SDK is ready.
 */
package com.privotec.publishingsdk.core;

public interface StartupDelegate {
    void onConfigurationReady();
    void onPSDKReady();
}
