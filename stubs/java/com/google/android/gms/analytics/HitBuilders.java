// Stand-in for Google Analytics v4's HitBuilders: an app view hit with the campaign parameters (utm_*)
// of a URL.
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class AppViewBuilder {
        private final Map<String, String> mHit = new HashMap<String, String>();

        public AppViewBuilder() {
            mHit.put("&t", "screenview");
        }

        public AppViewBuilder setCampaignParamsFromUrl(String url) {
            Uri uri = Uri.parse(url);
            for (String name : uri.getQueryParameterNames()) {
                if (name.startsWith("utm_")) {
                    mHit.put(name, uri.getQueryParameter(name));
                }
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }
}
