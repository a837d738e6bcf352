// Stand-in for Google Mobile Ads' AdView, which no registry here serves. A network that fills: a request with an
// ad unit id loads a banner (onAdLoaded), one without fails with ERROR_CODE_NO_FILL, on the main looper. Nothing
// goes to the network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void setAutoRefresh(boolean autoRefresh) {
    }

    public void pause() {
    }

    public void loadAd(AdRequest request) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (mAdUnitId != null && !mAdUnitId.isEmpty()) {
                    mListener.onAdLoaded();
                } else {
                    mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
