// Stand-in for the StartApp SDK's StartAppAd, which no registry here serves. A network that fills: after init
// with an app id a load receives an ad, without one it fails; showAd reports displayed, then hidden. Callbacks
// come on the main looper; nothing goes to the network.
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd extends Ad {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mReady;

    public StartAppAd(Context context) {
    }

    public void loadAd(final AdEventListener listener) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mReady = StartAppSDK.appId != null && !StartAppSDK.appId.isEmpty();
                if (mReady) {
                    listener.onReceiveAd(StartAppAd.this);
                } else {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (!mReady) {
            return false;
        }
        mReady = false;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.adDisplayed(StartAppAd.this);
                listener.adHidden(StartAppAd.this);
            }
        });
        return true;
    }
}
