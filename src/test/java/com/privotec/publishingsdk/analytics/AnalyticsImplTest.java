/*
 * Starts the SDK through PsdkTestSupport with a given psdk.json body and checks what reaches the
 * recording FlurryAgent. With an analytics section a session opens with the key and events are
 * passed on; without it AnalyticsFake is used and nothing is logged.
 */
package com.privotec.publishingsdk.analytics;

import static com.privotec.publishingsdk.core.PsdkTestSupport.*;
import static org.junit.Assert.*;

import com.flurry.android.FlurryAgent;
import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.StartupDelegate;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsImplTest {
    /**
     * Shared by both tests, so the configuration fetcher targets localhost port 1 rather than a
     * remote server.
     */
    static final String FETCHER = "\"configurationFetcher\": {\"serverDomain\": \"localhost:1\"}";

    @Before
    public void setUp() {
        FlurryAgent.log.clear();
        // FlurryAgent's recorded state is static, so each test starts with an empty log and a
        // closed session.
        FlurryAgent.sessionOpen = false;
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void sessionAndEventsReachFlurry() {
        ServiceManager serviceManager = start(FETCHER + ", \"analytics\": {\"included\": true, \"flurryKey\": \"KEY\"}", activity(), new Recorder().as(StartupDelegate.class));
        waitUntil(() -> FlurryAgent.sessionOpen);
        assertEquals("KEY", FlurryAgent.apiKey);
        // Cleared after startup, so the list below holds only the four calls made here.
        FlurryAgent.log.clear();

        Analytics analytics = serviceManager.getAnalytics();
        analytics.logEvent("Level", Collections.singletonMap("score", "5"), false);
        analytics.logEvent("Shop", Collections.singletonMap("item", "sword"), true);
        analytics.logEvent("Tutorial", null, true);
        analytics.endLogEvent("Tutorial", Collections.singletonMap("step", "3"));
        // true adds the "timed" suffix and a null map is logged as null; endLogEvent becomes
        // endTimedEvent with its own parameters.
        assertEquals(Arrays.asList("logEvent Level {score=5}", "logEvent Shop {item=sword} timed", "logEvent Tutorial null timed",
                "endTimedEvent Tutorial {step=3}"), FlurryAgent.log);

        // Through the life-cycle manager, onStop closes the Flurry session and onStart opens it
        // again.
        serviceManager.getAppLifeCycleMgr().onStop();
        assertFalse(FlurryAgent.sessionOpen);
        serviceManager.getAppLifeCycleMgr().onStart();
        assertTrue(FlurryAgent.sessionOpen);
    }

    @Test
    public void withoutTheSectionTheFakeLogsNothing() {
        ServiceManager serviceManager = start(FETCHER, activity(), new Recorder().as(StartupDelegate.class));
        assertEquals("AnalyticsFake", serviceManager.getAnalytics().getClass().getSimpleName());
        serviceManager.getAnalytics().logEvent("Level", null, false);
        assertTrue(FlurryAgent.log.isEmpty());
        assertFalse(FlurryAgent.sessionOpen);
    }
}
