// Stand-in for the Chartboost SDK's Chartboost class. It behaves as a network that fills: caching a location
// makes it ready and reports through the delegate, on the main looper; showing it reports the display, and the
// back button dismisses it and reports the close. Without an app id a cache fails. Nothing goes to the network.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static final Set<String> sCached = new HashSet<String>();
    private static String sAppId;
    private static String sShowing;
    private static ChartboostDelegate sDelegate;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sAppId = appId;
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    /**
     * The lifecycle calls do nothing in this stub; the real SDK uses them to follow the activity.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static synchronized boolean hasInterstitial(String location) {
        return sCached.contains(location);
    }

    public static void cacheInterstitial(final String location) {
        sMain.post(new Runnable() {
            @Override
            public void run() {
                if (sAppId == null || sAppId.isEmpty()) {
                    sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                    return;
                }
                synchronized (Chartboost.class) {
                    sCached.add(location);
                }
                sDelegate.didCacheInterstitial(location);
            }
        });
    }

    public static void showInterstitial(final String location) {
        sMain.post(new Runnable() {
            @Override
            public void run() {
                synchronized (Chartboost.class) {
                    if (!sCached.remove(location) || !sDelegate.shouldDisplayInterstitial(location)) {
                        return;
                    }
                    sShowing = location;
                }
                sDelegate.didDisplayInterstitial(location);
            }
        });
    }

    /** Dismisses the interstitial on screen. */
    public static boolean onBackPressed() {
        String location;
        synchronized (Chartboost.class) {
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
