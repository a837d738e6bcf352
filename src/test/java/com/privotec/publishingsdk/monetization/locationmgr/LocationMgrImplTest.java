/*
 * Tests the location manager with Chartboost as the ad source for several locations with different
 * settings: a second source, a first-display session, forced showing, and no sources at all. Each
 * test builds a full configuration with a chosen Chartboost id and psdkReadyTimeout, resumes the
 * lifecycle manager, and then checks isLocationReady, show and the recorded callbacks. The
 * readiness values seen here are 0 or 1. Ads are closed with the back button, and
 * cacheInterstitial is called again to see whether a location takes up a new ad.
 */
package com.privotec.publishingsdk.monetization.locationmgr;

import static com.privotec.publishingsdk.core.PsdkTestSupport.*;
import static org.junit.Assert.*;

import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.StartupDelegate;
import com.privotec.publishingsdk.services.LocationMgr;
import com.privotec.publishingsdk.services.LocationMgrDelegate;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationMgrImplTest {
    private final Recorder recorder = new Recorder();
    private ServiceManager serviceManager;

    @After
    public void tearDown() {
        stop();
    }

    private LocationMgr start(String chartboostId, int psdkReadyTimeout) {
        ServiceManager.setLocationMgrDelegate(recorder.as(LocationMgrDelegate.class));
        // setup receives the whole configuration, including the global block; psdkReadyTimeout is
        // counted in seconds, as the 8000 ms and 2000 ms checks below assume.
        serviceManager = setup("{\"global\": {\"store\": \"google\", \"language\": \"en\", \"orientation\": \"portrait\", \"psdkReadyTimeout\": " + psdkReadyTimeout + "},"
                + "\"configurationFetcher\": {\"serverDomain\": \"localhost:1\"}, \"analytics\": {\"included\": true, \"flurryKey\": \"KEY\"},"
                + "\"locationMgr\": {\"included\": true, \"timeIntervalSequence\": [30], \"sources\": {\"chartboost\": {}}, \"locations\": {"
                + "\"sessionStart\": {\"source\": [\"chartboost\"]}, \"levelEnd\": {\"source\": [\"chartboost\", \"none\"]}, \"menu\": {\"source\": [\"chartboost\"]},"
                + "\"later\": {\"source\": [\"chartboost\"], \"firstDisplayAtSession\": 5}, \"forced\": {\"source\": [\"chartboost\"], \"forceShow\": true},"
                + "\"empty\": {\"source\": []}}},"
                + "\"chartboost\": {\"included\": true, \"chartboostId\": \"" + chartboostId + "\", \"chartboostSignature\": \"SIG\"}}",
                activity(), recorder.as(StartupDelegate.class));
        serviceManager.getAppLifeCycleMgr().onResume();
        return serviceManager.getLocationMgr();
    }

    private void showAndClose(LocationMgr locationMgr, String location) {
        assertEquals(1, locationMgr.show(location));
        waitUntil(() -> recorder.has("onShown:" + location + ",1"));
        // The shown ad must consume the back press; the close callback follows it.
        assertTrue(serviceManager.getAppLifeCycleMgr().onBackPressed());
        waitUntil(() -> recorder.has("onClosed:" + location + ",1"));
    }

    @Test
    public void aChartboostLocationIsShownClosedAndAdvancesToItsNextSource() {
        LocationMgr locationMgr = start("APP", 8);
        waitUntil(() -> recorder.has("onPSDKReady") && recorder.has("onLocationLoaded:levelEnd,1"));
        FlurryAgent.log.clear();
        assertTrue(locationMgr.isLocationConfigured("levelEnd"));
        assertEquals(1, locationMgr.isLocationReady("levelEnd"));
        showAndClose(locationMgr, "levelEnd");
        // The impression event maps CB to the name of the location that was shown.
        assertTrue(FlurryAgent.log.contains("logEvent Location Manager Pop Ups - Impression {CB=levelEnd}"));

        // A freshly cached Chartboost ad produces no second loaded event for levelEnd. The count
        // staying at 1 is how the test sees that levelEnd moved on to its next source, none.
        Chartboost.cacheInterstitial("levelEnd");
        waitUntil(() -> Chartboost.hasInterstitial("levelEnd"));
        assertEquals(1, Collections.frequency(recorder.calls, "onLocationLoaded:levelEnd,1"));
    }

    @Test
    public void readinessFollowsConfigurationIntervalsAndTheEnableSwitch() {
        LocationMgr locationMgr = start("APP", 8);
        waitUntil(() -> recorder.has("onPSDKReady") && recorder.has("onLocationLoaded:forced,1") && recorder.has("onLocationLoaded:menu,1"));
        // Unknown locations report 0. So do locations with an empty source list, and the location
        // whose firstDisplayAtSession is 5, in this run.
        assertEquals(0, locationMgr.isLocationReady("nowhere"));
        assertFalse(locationMgr.isLocationConfigured("nowhere"));
        assertEquals(0, locationMgr.isLocationReady("empty"));
        assertEquals(0, locationMgr.isLocationReady("later"));
        assertEquals(1, locationMgr.isLocationReady("menu"));

        // enable(false) makes menu report 0, and enable(true) brings back 1 without a new load.
        locationMgr.enable(false);
        assertEquals(0, locationMgr.isLocationReady("menu"));
        locationMgr.enable(true);
        assertEquals(1, locationMgr.isLocationReady("menu"));

        showAndClose(locationMgr, "menu");
        Chartboost.cacheInterstitial("menu");
        waitUntil(() -> Chartboost.hasInterstitial("menu"));
        // After one show, menu reports 0 even with a fresh ad cached, while forced, configured
        // with forceShow, still reports 1.
        assertEquals(0, locationMgr.isLocationReady("menu"));
        assertEquals(1, locationMgr.isLocationReady("forced"));
    }

    @Test
    public void startWaitsForSessionStartAndPurchaseAdTurnsLocationsOff() {
        long started = System.currentTimeMillis();
        LocationMgr locationMgr = start("APP", 8);
        waitUntil(() -> recorder.has("onPSDKReady"));
        // With a valid id, the ready callback comes well within the 8-second timeout, and
        // sessionStart has already loaded by then.
        assertTrue(System.currentTimeMillis() - started < 8000);
        assertTrue(recorder.has("onLocationLoaded:sessionStart,1"));
        assertEquals(1, locationMgr.isLocationReady("sessionStart"));

        // After purchaseAd, the location reports 0, and a later enable(true) does not bring it
        // back.
        serviceManager.purchaseAd();
        assertEquals(0, locationMgr.isLocationReady("sessionStart"));
        locationMgr.enable(true);
        assertEquals(0, locationMgr.isLocationReady("sessionStart"));
    }

    @Test
    public void startReachesPsdkReadyAfterTheTimeoutWhenSessionStartDoesNotLoad() throws InterruptedException {
        long started = System.currentTimeMillis();
        start("", 3); // the time left is counted in whole seconds: one second can go to the fetch
        Thread.sleep(1000);
        assertFalse(recorder.has("onPSDKReady"));
        waitUntil(() -> recorder.has("onPSDKReady"));
        // Three seconds, less the second noted above, gives 2000 ms as the lower bound. The
        // earlier 1000 ms sleep checks that the callback did not come too soon.
        assertTrue(System.currentTimeMillis() - started >= 2000);
        assertFalse(recorder.has("onLocationLoaded:sessionStart,1"));
    }
}
