// Stand-in for the Millennial Media SDK's MMSDK: initialize, and getDefaultAdId, a fresh view id.
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

public final class MMSDK {
    private MMSDK() {
    }

    public static void initialize(Context context) {
    }

    public static int getDefaultAdId() {
        return View.generateViewId();
    }
}
