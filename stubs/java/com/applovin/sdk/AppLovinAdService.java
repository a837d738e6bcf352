// Stand-in for the AppLovin SDK's AppLovinAdService: loadNextAd(size, listener) loads an ad. A network that fills:
// with an SDK key the ad comes (adReceived), without one the load fails with NO_FILL. Callbacks come on the main
// looper; nothing goes to the network.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final String mSdkKey;

    AppLovinAdService(String sdkKey) {
        mSdkKey = sdkKey;
    }

    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mSdkKey != null && !mSdkKey.isEmpty()) {
                    listener.adReceived(new AppLovinAd());
                } else {
                    listener.failedToReceiveAd(AppLovinErrorCodes.NO_FILL);
                }
            }
        });
    }
}
