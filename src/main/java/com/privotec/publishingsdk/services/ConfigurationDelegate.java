/*
 * A single no-argument callback for loaded configuration.
 */
package com.privotec.publishingsdk.services;

public interface ConfigurationDelegate {
    void onConfigurationLoaded();
}
