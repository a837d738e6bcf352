/*
 * Wraps the banners section of the given configuration map in a ConfigurationFetcherHelper keyed
 * "banners". After each fetch, the helper merges the fetched values and then calls back here, and
 * the callback is passed on to the BannersConfigurationDelegate. The typed getters read through
 * the helper, so they return fetched values once a fetch has been merged.
 */
package com.privotec.publishingsdk.banners;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.Map;

import org.json.JSONArray;

/**
 * The banners section of psdk.json, overlaid by the fetched configuration; each fetch tells the delegate.
 */
public class BannersConfiguration extends AppLifeCycleDelegate implements ConfigurationFetcherDelegate {
    private final ConfigurationFetcherHelper mConfiguration;
    private final BannersConfigurationDelegate mDelegate;
    private String mLanguage;

    public BannersConfiguration(Map<String, Object> configuration, PublishingSDKAppInfo appInfo, String store, String language, String orientation,
                                BannersConfigurationDelegate delegate) {
        mDelegate = delegate;
        mLanguage = language;
        // Passing this as the helper's delegate routes fetch results to onConfigurationFetched.
        // The helper registers only when a ConfigurationFetcher is running.
        mConfiguration = new ConfigurationFetcherHelper(configuration, "banners", this);
    }

    @Override
    public void onConfigurationFetched(boolean fetched) {
        // The fetched flag is passed on unchanged as the delegate's valid flag.
        mDelegate.onConfigurationUpdate(fetched);
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public boolean getBool(String key, boolean defaultValue) {
        return mConfiguration.getBool(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mConfiguration.getInt(key, defaultValue);
    }

    public String getString(String key) {
        return mConfiguration.getString(key);
    }

    public JSONArray getJSONArray(String key) {
        return mConfiguration.getJSONArray(key);
    }
}
