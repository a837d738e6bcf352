// Stand-in for the InMobi 4 SDK's entry point, which no registry here serves.
package com.inmobi.commons;

import android.content.Context;

public final class InMobi {
    public static volatile String propertyId;

    private InMobi() {
    }

    public static void initialize(Context context, String appId) {
        propertyId = appId;
    }
}
