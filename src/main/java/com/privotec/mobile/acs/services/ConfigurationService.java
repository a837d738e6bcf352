/*
 * Loads the app's settings once, at construction, from the "global" object of psdk.json in the
 * assets. Any failure to read or parse leaves the settings as an empty object, so every query
 * falls back to its default.
 */
package com.privotec.mobile.acs.services;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;

import org.json.JSONObject;

/**
 * The app's settings: the global section of psdk.json in the assets.
 */
public class ConfigurationService {
    private static final String TAG = ConfigurationService.class.getSimpleName();
    private JSONObject mSettings = new JSONObject();

    @Inject
    public ConfigurationService(Context context) {
        try {
            String psdk = new PublishingSDKFileUtils().convertStreamToString(context.getAssets().open("psdk.json"));
            mSettings = new JSONObject(psdk).getJSONObject("global");
        } catch (Exception e) {
            Log.e(TAG, "failed to read the settings from psdk.json: " + e.getMessage());
        }
    }

    public boolean isLandscapeOrientation() {
        // optString returns an empty string for a missing key, so empty settings read as portrait.
        return "landscape".equalsIgnoreCase(mSettings.optString("orientation"));
    }
}
