// Stand-in for Google Mobile Ads' InterstitialAd, which no registry here serves. A network that fills: a
// request with an ad unit id loads (onAdLoaded), one without fails with ERROR_CODE_NO_FILL; show opens the ad
// and the user closes it (onAdOpened, onAdClosed). Callbacks come on the main looper; nothing goes to the network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoaded;
    private AdRequest mLastRequest;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        mLastRequest = request;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                // A missing or empty ad unit id fails here with ERROR_CODE_NO_FILL; Google Mobile
                // Ads throws IllegalStateException from loadAd instead.
                mLoaded = mAdUnitId != null && !mAdUnitId.isEmpty();
                if (mListener == null) {
                    return;
                }
                if (mLoaded) {
                    mListener.onAdLoaded();
                } else {
                    mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** For tests: the last request loaded. */
    public AdRequest getLastRequest() {
        return mLastRequest;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdOpened();
                    mListener.onAdClosed();
                }
            }
        });
    }
}
