// Stand-in for the AppLovin SDK (AppLovinSdk and its ad service), under the obfuscated names the SDK's providers
// use: b(key, settings, context) gives the SDK, d() its ad service, a(size, listener) loads an ad. A network that
// fills: with an SDK key the ad comes (adReceived), without one the load fails with a (no fill). Callbacks come on
// the main looper; nothing goes to the network.
package com.applovin.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class k {
    public static final int a = 204;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final String mSdkKey;

    private k(String sdkKey) {
        mSdkKey = sdkKey;
    }

    public static k b(String sdkKey, l settings, Context context) {
        return new k(sdkKey);
    }

    public k d() {
        return this;
    }

    private boolean hasKey() {
        return mSdkKey != null && !mSdkKey.isEmpty();
    }

    public void a(f size, final d listener) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (hasKey()) {
                    listener.adReceived(new a_2());
                } else {
                    listener.failedToReceiveAd(a);
                }
            }
        });
    }
}
