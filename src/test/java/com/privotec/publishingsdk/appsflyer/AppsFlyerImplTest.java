/*
 * Checks that a purchase reaches the recording AppsFlyerLib only when the appsFlyer section turns
 * purchase tracking on, starting the SDK once each way.
 */
package com.privotec.publishingsdk.appsflyer;

import static com.privotec.publishingsdk.core.PsdkTestSupport.*;
import static org.junit.Assert.*;

import com.appsflyer.AppsFlyerLib;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.StartupDelegate;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerImplTest {
    @After
    public void tearDown() {
        stop();
    }

    private ServiceManager startWithPurchaseTracking(boolean purchaseTracking) {
        AppsFlyerLib.log.clear();
        ServiceManager serviceManager = start("\"configurationFetcher\": {\"serverDomain\": \"localhost:1\"}, \"appsFlyer\": {\"included\": true, "
                + "\"appsFlyerKey\": \"DEV\", \"enablePurchaseTracking\": " + purchaseTracking + "}", activity(), new Recorder().as(StartupDelegate.class));
        // Startup is waited for: the launch entry with the key marks AppsFlyer as started before
        // any purchase is reported.
        waitUntil(() -> AppsFlyerLib.log.contains("launch DEV"));
        return serviceManager;
    }

    @Test
    public void aPurchaseIsTrackedOnlyWithPurchaseTrackingOn() {
        startWithPurchaseTracking(true).getAppsFlyer().reportPurchase("1.99", "USD");
        // Entry 0 is the launch; the purchase comes second, with the currency in its parameters
        // and the price after them.
        assertEquals("event af_purchase {fb_currency=USD} 1.99", AppsFlyerLib.log.get(1));
        // Stopped before the second start; tearDown then stops the second one.
        stop();

        startWithPurchaseTracking(false).getAppsFlyer().reportPurchase("1.99", "USD");
        // With tracking off the log holds only the launch, so reportPurchase sent nothing.
        assertEquals(Collections.singletonList("launch DEV"), AppsFlyerLib.log);
    }
}
