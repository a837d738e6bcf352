// Stand-in for Google Analytics v4's Tracker: it keeps the hits it sends (with its tracking id) where a caller
// can read them back, and does no network work.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
    public final List<Map<String, String>> sent = new CopyOnWriteArrayList<Map<String, String>>();
    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<String, String>(hit);
        copy.put("&tid", mTrackingId);
        sent.add(copy);
    }
}
