// Stand-in for the StartApp SDK's entry point: init keeps the developer and app ids.
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {
    public static volatile String appId;

    private StartAppSDK() {
    }

    public static void init(Context context, String developerId, String applicationId, boolean returnAds) {
        appId = applicationId;
    }
}
