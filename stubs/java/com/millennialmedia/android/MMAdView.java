// Stand-in for the Millennial Media SDK's MMAdView, which no registry here serves. A network that fills: getAd
// with an apid completes, one without fails, on the main looper. Nothing goes to the network.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MMAdView extends View implements MMAd {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mApid;
    private RequestListener mListener;

    public MMAdView(Context context) {
        super(context);
    }

    public void setApid(String apid) {
        mApid = apid;
    }

    public void setMMRequest(MMRequest request) {
    }

    public void setWidth(int width) {
    }

    public void setHeight(int height) {
    }

    public void setListener(RequestListener listener) {
        mListener = listener;
    }

    public void getAd() {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (mApid != null && !mApid.isEmpty()) {
                    mListener.requestCompleted(MMAdView.this);
                } else {
                    mListener.requestFailed(MMAdView.this, new MMException("no apid"));
                }
            }
        });
    }
}
