// Stand-in for Flurry Analytics' FlurryAgent, which no registry here serves: it keeps the session state and
// the events it is given where a caller can read them back (log), and sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FlurryAgent {
    /** What was logged, one entry a call: "logEvent name {params} timed", "endTimedEvent name {params}". */
    public static final List<String> log = new CopyOnWriteArrayList<String>();
    public static volatile String apiKey;
    public static volatile boolean sessionOpen;
    public static volatile boolean captureUncaughtExceptions;

    private FlurryAgent() {
    }

    public static void setLogEvents(boolean logEvents) {
    }

    public static void onPageView() {
        log.add("onPageView");
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        captureUncaughtExceptions = capture;
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void onStartSession(Context context, String key) {
        apiKey = key;
        sessionOpen = true;
    }

    public static void onEndSession(Context context) {
        sessionOpen = false;
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, null, false);
    }

    public static void logEvent(String eventName, boolean timed) {
        logEvent(eventName, null, timed);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        logEvent(eventName, params, false);
    }

    public static void logEvent(String eventName, Map<String, String> params, boolean timed) {
        log.add("logEvent " + eventName + " " + params + (timed ? " timed" : ""));
    }

    public static void endTimedEvent(String eventName) {
        endTimedEvent(eventName, null);
    }

    public static void endTimedEvent(String eventName, Map<String, String> params) {
        log.add("endTimedEvent " + eventName + " " + params);
    }
}
