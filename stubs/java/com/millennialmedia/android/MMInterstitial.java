// Stand-in for the Millennial Media SDK's MMInterstitial. A network that fills: a fetch with an apid completes,
// one without fails; display launches the overlay, then closes it. Callbacks come on the main looper; nothing goes
// to the network.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MMInterstitial implements MMAd {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mApid;
    private RequestListener mListener;
    private boolean mFetched;

    public MMInterstitial(Context context) {
    }

    public void setApid(String apid) {
        mApid = apid;
    }

    public void setMMRequest(MMRequest request) {
    }

    public void setListener(RequestListener listener) {
        mListener = listener;
    }

    public void fetch() {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mFetched = mApid != null && !mApid.isEmpty();
                if (mListener == null) {
                    return;
                }
                if (mFetched) {
                    mListener.requestCompleted(MMInterstitial.this);
                } else {
                    mListener.requestFailed(MMInterstitial.this, new MMException("no apid"));
                }
            }
        });
    }

    public boolean display() {
        if (!mFetched) {
            return false;
        }
        mFetched = false;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.MMAdOverlayLaunched(MMInterstitial.this);
                    mListener.MMAdOverlayClosed(MMInterstitial.this);
                }
            }
        });
        return true;
    }
}
