// Stand-in for the InMobi 4 SDK's IMBanner, which no registry here serves. A network that fills: a load with an
// app id succeeds, one without fails with INVALID_REQUEST, on the main looper. Nothing goes to the network.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.inmobi.commons.AnimationType;

import java.util.Map;

public class IMBanner extends View {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final String mAppId;
    private IMBannerListener mListener;

    public IMBanner(Activity activity, String appId, int adSize) {
        super(activity);
        mAppId = appId;
    }

    public void setRefreshInterval(int seconds) {
    }

    public void setAnimationType(AnimationType animationType) {
    }

    public void setRequestParams(Map<String, String> params) {
    }

    public void setIMBannerListener(IMBannerListener listener) {
        mListener = listener;
    }

    public void loadBanner() {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (mAppId != null && !mAppId.isEmpty()) {
                    mListener.onBannerRequestSucceeded(IMBanner.this);
                } else {
                    mListener.onBannerRequestFailed(IMBanner.this, IMErrorCode.INVALID_REQUEST);
                }
            }
        });
    }
}
