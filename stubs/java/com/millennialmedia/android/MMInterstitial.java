// Stand-in for the Millennial Media SDK's interstitial (MMInterstitial), under the obfuscated names the SDK's
// providers use: a(apid), a() fetch, a(request), a(listener), c() display. A network that fills: a fetch with an
// apid completes, one without fails; display launches the overlay, then closes it. Callbacks come on the main
// looper; nothing goes to the network.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class bt implements bf {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mApid;
    private cv mListener;
    private boolean mFetched;

    public bt(Context context) {
    }

    public void a(String apid) {
        mApid = apid;
    }

    public void a(cd request) {
    }

    public void a(cv listener) {
        mListener = listener;
    }

    public void a() {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mFetched = mApid != null && !mApid.isEmpty();
                if (mListener == null) {
                    return;
                }
                if (mFetched) {
                    mListener.requestCompleted(bt.this);
                } else {
                    mListener.requestFailed(bt.this, new bs("no apid"));
                }
            }
        });
    }

    public boolean c() {
        if (!mFetched) {
            return false;
        }
        mFetched = false;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.MMAdOverlayLaunched(bt.this);
                    mListener.MMAdOverlayClosed(bt.this);
                }
            }
        });
        return true;
    }
}
