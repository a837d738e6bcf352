/*
 * One callback that carries a boolean fetched flag.
 */
package com.privotec.publishingsdk.services;

public interface ConfigurationFetcherDelegate {
    void onConfigurationFetched(boolean fetched);
}
