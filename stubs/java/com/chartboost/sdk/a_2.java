// Stand-in for the Chartboost SDK (the Chartboost class), under the obfuscated names ChartboostImpl was written
// against. It behaves as a network that fills: caching a location (b) makes it ready (a) and reports through
// the delegate, on the main looper; showing it (c) reports the display, and the back button (d) dismisses it
// and reports the close. Without an app id a cache fails. Nothing goes to the network.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.b.b;
import com.chartboost.sdk.c.c;

import java.util.HashSet;
import java.util.Set;

public final class a_2 {
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static final Set<String> sCached = new HashSet<String>();
    private static String sAppId;
    private static String sShowing;
    private static d_2 sDelegate;

    private a_2() {
    }

    /** startWithAppId */
    public static void a(Activity activity, String appId, String appSignature) {
        sAppId = appId;
    }

    /** setLoggingLevel */
    public static void a(b level) {
    }

    /** setDelegate */
    public static void a(d_2 delegate) {
        sDelegate = delegate;
    }

    /** onCreate */
    public static void a(Activity activity) {
    }

    /** onStart */
    public static void b(Activity activity) {
    }

    /** onResume */
    public static void d(Activity activity) {
    }

    /** onPause */
    public static void e(Activity activity) {
    }

    /** onDestroy */
    public static void g(Activity activity) {
    }

    /** hasInterstitial */
    public static synchronized boolean a(String location) {
        return sCached.contains(location);
    }

    /** cacheInterstitial */
    public static void b(final String location) {
        sMain.post(new Runnable() {
            @Override
            public void run() {
                if (sAppId == null || sAppId.isEmpty()) {
                    sDelegate.didFailToLoadInterstitial(location, c.NO_AD_FOUND);
                    return;
                }
                synchronized (a_2.class) {
                    sCached.add(location);
                }
                sDelegate.didCacheInterstitial(location);
            }
        });
    }

    /** showInterstitial */
    public static void c(final String location) {
        sMain.post(new Runnable() {
            @Override
            public void run() {
                synchronized (a_2.class) {
                    if (!sCached.remove(location) || !sDelegate.shouldDisplayInterstitial(location)) {
                        return;
                    }
                    sShowing = location;
                }
                sDelegate.didDisplayInterstitial(location);
            }
        });
    }

    /** onBackPressed: dismisses the interstitial on screen */
    public static boolean d() {
        String location;
        synchronized (a_2.class) {
            location = sShowing;
            sShowing = null;
        }
        if (location == null) {
            return false;
        }
        sDelegate.didCloseInterstitial(location);
        sDelegate.didDismissInterstitial(location);
        return true;
    }
}
