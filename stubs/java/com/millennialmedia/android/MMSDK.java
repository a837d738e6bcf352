// Stand-in for the Millennial Media SDK's entry point (MMSDK), under the obfuscated names the SDK's providers
// use: q initializes, a gives a fresh view id.
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

public final class ce {
    private ce() {
    }

    public static void q(Context context) {
    }

    public static int a() {
        return View.generateViewId();
    }
}
