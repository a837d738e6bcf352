package com.privotec.publishingsdk.configurationfetcher;

import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;
import com.privotec.publishingsdk.services.ExternalConfigurationService;

import java.util.Map;

/**
 * The psdk.json section "externalConfiguration": switches the game reads (none when the section is missing).
 */
public class ExternalConfiguration implements ExternalConfigurationService, ConfigurationFetcherDelegate {
    private final ConfigurationFetcherHelper mConfiguration;

    public ExternalConfiguration(Map<String, Object> configuration) {
        mConfiguration = new ConfigurationFetcherHelper(configuration, "externalConfiguration", this);
    }

    @Override
    public void onConfigurationFetched(boolean fetched) {
        // the helper has laid the fetched section over psdk.json's values
    }

    @Override
    public boolean isBuyMePopupEnabled() {
        return mConfiguration.getBool("buyMePopupEnabled", false);
    }

    @Override
    public boolean isRateMePopupEnabled() {
        return mConfiguration.getBool("rateMePopupEnabled", false);
    }
}
