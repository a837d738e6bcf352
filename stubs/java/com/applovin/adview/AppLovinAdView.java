// Stand-in for the AppLovin SDK's banner view, AppLovinAdView.
package com.applovin.adview;

import android.content.Context;
import android.view.View;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends View {
    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        super(context);
    }

    /**
     * Ignored here; AppLovin calls this listener on ad clicks.
     */
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }
}
