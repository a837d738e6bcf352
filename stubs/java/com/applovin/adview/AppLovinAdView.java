// Stand-in for the AppLovin SDK's banner view, AppLovinAdView.
package com.applovin.adview;

import android.content.Context;
import android.view.View;

import com.applovin.a.b;
import com.applovin.a.f;
import com.applovin.a.k;

public class AppLovinAdView extends View {
    public AppLovinAdView(k sdk, f size, Context context) {
        super(context);
    }

    public void setAdClickListener(b listener) {
    }
}
