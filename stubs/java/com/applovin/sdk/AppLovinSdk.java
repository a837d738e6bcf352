// Stand-in for the AppLovin SDK's AppLovinSdk: getInstance(key, settings, context) gives the SDK, getAdService()
// its ad service.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private final AppLovinAdService mAdService;

    private AppLovinSdk(String sdkKey) {
        mAdService = new AppLovinAdService(sdkKey);
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey);
    }

    public AppLovinAdService getAdService() {
        return mAdService;
    }
}
