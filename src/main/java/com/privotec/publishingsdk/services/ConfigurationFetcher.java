/*
 * Lookups by key as a map or a string, plus registering fetch listeners and adding configuration
 * types.
 */
package com.privotec.publishingsdk.services;

import java.util.Map;

public interface ConfigurationFetcher {
    Map<String, Object> getDictionary(String key);
    String getString(String key);
    void addConfigurationFetcherDelegate(ConfigurationFetcherDelegate delegate);
    void addConfigurationType(String configurationType);
}
