/*
 * Exercises interstitial ads through a pause location whose only source is the interstitial
 * service, with the provider list injected into the configuration. Tests wait for the location to
 * load, show it, and then expect a second load after the close, which shows an ad was cached
 * again. Two tests build a provider service directly: one checks the AdMob request, the other a
 * provider class that cannot be loaded.
 */
package com.privotec.publishingsdk.monetization.interstitials;

import static com.privotec.publishingsdk.core.PsdkTestSupport.*;
import static org.junit.Assert.*;

import com.privotec.publishingsdk.core.PsdkTestSupport;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.StartupDelegate;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.LocationMgr;
import com.privotec.publishingsdk.services.LocationMgrDelegate;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialsImplTest {
    private final Recorder recorder = new Recorder();

    @After
    public void tearDown() {
        stop();
    }

    private LocationMgr start(String providers) {
        ServiceManager.setLocationMgrDelegate(recorder.as(LocationMgrDelegate.class));
        ServiceManager serviceManager = PsdkTestSupport.start("\"configurationFetcher\": {\"serverDomain\": \"localhost:1\"},"
                + "\"locationMgr\": {\"included\": true, \"sources\": {\"interstitial\": {}}, \"locations\": {\"pause\": {\"source\": [\"interstitial\"]}}},"
                + "\"interstitial\": {\"included\": true, \"interstitialsProviders\": [" + providers + "]}", activity(), recorder.as(StartupDelegate.class));
        // For this location, the number after the comma, and the value returned by isLocationReady
        // and show, is 3.
        waitUntil(() -> recorder.has("onPSDKReady") && recorder.has("onLocationLoaded:pause,3"));
        return serviceManager.getLocationMgr();
    }

    private void showAndExpectANewAd(LocationMgr locationMgr) {
        assertEquals(3, locationMgr.isLocationReady("pause"));
        assertEquals(3, locationMgr.show("pause"));
        waitUntil(() -> recorder.has("onClosed:pause,3"));
        // The shown event must be recorded before the closed event.
        assertTrue(recorder.calls.indexOf("onShown:pause,3") < recorder.calls.indexOf("onClosed:pause,3"));
        // A second loaded event means a new ad was cached after the close.
        waitUntil(() -> Collections.frequency(recorder.calls, "onLocationLoaded:pause,3") == 2);
    }

    @Test
    public void anAdMobAdIsCachedShownClosedAndCachedAgain() {
        showAndExpectANewAd(start("{\"provider\": \"admob\", \"adKey\": \"ca-app-pub-1/2\"}"));
    }

    @Test
    public void anAdMobRequestIsTaggedChildDirectedByDefault() {
        AdMobInterstitialsAdsService service = new AdMobInterstitialsAdsService(new PublishingSDKAppInfo(activity()), new boolean[]{true},
                new ConfigurationFetcherHelper(new JSONObject(), null, null), "ca-app-pub-1/2", "admob", recorder.as(LocationInternalDelegate.class));
        // The interstitial object appears asynchronously, so cacheAd is called only once it
        // exists.
        waitUntil(() -> service.mInterstitial != null);
        assertTrue(service.cacheAd());
        // Even with an empty JSON configuration, the request is tagged for child-directed
        // treatment.
        assertTrue(service.mInterstitial.getLastRequest().isTaggedForChildDirectedTreatment());
    }

    @Test
    public void aFailedLoadFallsToTheNextProviderWhichRunsThroughNativeInterstitialsAdsService() {
        // The first provider has an empty adKey and fails to load, so the pause location must be
        // filled by the second provider.
        showAndExpectANewAd(start("{\"provider\": \"admob\", \"adKey\": \"\"}, {\"provider\": \"inmobi\", \"adKey\": \"IM\"}"));
    }

    @Test
    public void aProviderClassThatCannotBeLoadedIsLeftOut() {
        NativeInterstitialsAdsService service = new NativeInterstitialsAdsService(new PublishingSDKAppInfo(activity()), new boolean[]{true}, null, "KEY",
                "com.privotec.publishingsdk.adsproviders.none.NoInterstitialsAdsProviders", "none", recorder.as(LocationInternalDelegate.class));
        // A class name that cannot be loaded leaves the providers field null, and the constructor
        // still returns.
        assertNull(service.mInterstitialsAdsProviders);
    }
}
