/*
 * Checks that campaign parameters in the launching intent's URI are sent as a Google Analytics
 * hit. The activity is built from a VIEW intent whose query carries utm_source and utm_campaign.
 * The SDK is started with referrals enabled for one tracking id, and the test reads the first hit
 * recorded on the tracker for that id.
 */
package com.privotec.publishingsdk.googleanalytics;

import static com.privotec.publishingsdk.core.PsdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.privotec.publishingsdk.core.StartupDelegate;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferralsTest {
    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void theReferrerReachesTheTrackerOfTheTrackingId() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/?utm_source=news&utm_campaign=spring"));
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        start("\"referrals\": {\"included\": true, \"trackingId\": \"UA-1-2\"}", activity, new Recorder().as(StartupDelegate.class));
        // Only the first recorded hit is checked; its &tid key must hold the tracking id from the
        // configuration.
        Map<String, String> hit = GoogleAnalytics.getInstance(activity).newTracker("UA-1-2").sent.get(0);
        assertEquals("UA-1-2", hit.get("&tid"));
        assertEquals("news", hit.get("utm_source"));
        assertEquals("spring", hit.get("utm_campaign"));
    }
}
