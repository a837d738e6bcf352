// Stand-in for the InMobi 4 SDK's IMInterstitial, which no registry here serves. A network that fills: a load
// with an app id makes it READY (onInterstitialLoaded), one without fails with INVALID_REQUEST; show reports
// the screen shown, then dismissed. Callbacks come on the main looper; nothing goes to the network.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class IMInterstitial {
    public enum State {
        INIT, LOADING, READY, ACTIVE
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final String mAppId;
    private IMInterstitialListener mListener;
    private State mState = State.INIT;

    public IMInterstitial(Activity activity, String appId) {
        mAppId = appId;
    }

    public void setRequestParams(Map<String, String> params) {
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        mListener = listener;
    }

    public State getState() {
        return mState;
    }

    public void loadInterstitial() {
        mState = State.LOADING;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                boolean filled = mAppId != null && !mAppId.isEmpty();
                mState = filled ? State.READY : State.INIT;
                if (mListener != null) {
                    if (filled) {
                        mListener.onInterstitialLoaded(IMInterstitial.this);
                    } else {
                        mListener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.INVALID_REQUEST);
                    }
                }
            }
        });
    }

    public void show() {
        mState = State.ACTIVE;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mState = State.INIT;
                if (mListener != null) {
                    mListener.onShowInterstitialScreen(IMInterstitial.this);
                    mListener.onDismissInterstitialScreen(IMInterstitial.this);
                }
            }
        });
    }
}
