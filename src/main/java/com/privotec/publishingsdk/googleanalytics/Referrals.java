/*
 * Sends one Google Analytics app-view hit whose campaign fields come from the data URI of the
 * activity's launch intent. The constructor gets the tracker from getTracker and returns quietly
 * when the tracker, the intent or the data URI is null. Otherwise it parses campaign parameters
 * from the URI and sends the hit, and the println calls trace which step was reached.
 */
package com.privotec.publishingsdk.googleanalytics;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;

public class Referrals extends AppLifeCycleDelegate {

    Tracker mTracker;

    /**
     * Creates the tracker from the application-wide GoogleAnalytics instance on the first call
     * only; later calls return that tracker and ignore trackerId.
     */
    synchronized Tracker getTracker(Activity activity, String trackerId) {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity.getApplication());
            mTracker = analytics.newTracker(trackerId);
        }
        return mTracker;
    }

    private Referrals(Activity activity, String trackerId) {
        System.out.println("GAL 1");
        Tracker tracker = getTracker(activity, trackerId);
        if (tracker == null) {
            System.out.println("GAL 2");
            return;
        }
        System.out.println("GAL 3");
        Intent intent = activity.getIntent();
        if (intent == null) {
            System.out.println("GAL 4");
            return;
        }
        System.out.println("GAL 5");
        Uri referrerUri = intent.getData();
        if (referrerUri == null) {
            System.out.println("GAL 6");
            return;
        }

        HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder();
        builder.setCampaignParamsFromUrl(referrerUri.toString());
        System.out.println("GAL 7: " + referrerUri.toString());
        tracker.send(builder.build());
    }
}
