// Stand-in for the AppsFlyer SDK's AppsFlyerLib, which no registry here serves: it sets the dev key, tracks the
// launch and in-app events. It keeps what it is given where a caller can read it back (log), and sends nothing.
package com.appsflyer;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppsFlyerLib {
    /** What was tracked, one entry a call: "launch", "event name {values} revenue". */
    public static final List<String> log = new CopyOnWriteArrayList<String>();
    public static volatile String devKey;

    private AppsFlyerLib() {
    }

    public static void setAppsFlyerKey(String key) {
        devKey = key;
    }

    public static void sendTracking(Context context) {
        // Only recorded here; the real library sends it to AppsFlyer.
        log.add("launch " + devKey);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues, String revenue) {
        log.add("event " + eventName + " " + eventValues + " " + revenue);
    }
}
