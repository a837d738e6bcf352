// Stand-in for the StartApp SDK's Banner, which no registry here serves. A network that fills: after init with an
// app id the banner is displayed, without one it is hidden, on the main looper. Nothing goes to the network.
package com.startapp.android.publish.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.StartAppSDK;

public class Banner extends View {
    public Banner(Activity activity, final AdDisplayListener listener) {
        super(activity);
        final Ad ad = new Ad();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (StartAppSDK.appId != null && !StartAppSDK.appId.isEmpty()) {
                    listener.adDisplayed(ad);
                } else {
                    listener.adHidden(ad);
                }
            }
        });
    }
}
