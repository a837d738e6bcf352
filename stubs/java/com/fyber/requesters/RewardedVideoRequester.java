// Stand-in for the Fyber SDK's RewardedVideoRequester, which no registry here serves. A request with an app id
// fills: the callback gets the intent of the video activity; without an app id the request fails with
// MISSING_APP_ID. The callback comes on the main looper; nothing goes to the network.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.videos.RewardedVideoActivity;

public class RewardedVideoRequester {
    private final RequestCallback mCallback;

    private RewardedVideoRequester(RequestCallback callback) {
        mCallback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public RewardedVideoRequester notifyUserOnCompletion(boolean notify) {
        return this;
    }

    public void request(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Fyber.appId == null || Fyber.appId.isEmpty()) {
                    mCallback.onRequestError(RequestError.MISSING_APP_ID);
                } else {
                    mCallback.onAdAvailable(new Intent(context, RewardedVideoActivity.class));
                }
            }
        });
    }
}
