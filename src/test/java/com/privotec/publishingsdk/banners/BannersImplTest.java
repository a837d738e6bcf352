/*
 * Robolectric tests of the banners waterfall. Each test calls start, which registers a Recorder
 * proxy as the banners and startup delegate and builds a psdk.json from the global section, a
 * server domain, a providers list and extra sections. start then waits until the SDK is ready, the
 * banner configuration has been reported and both the head of the waterfall and the house ads
 * service are ready. Tests then call show and hide and inspect package-visible fields such as
 * mCurrentlyShownAdsService and mAdsServices, or search the activity's content view tree for a
 * network's view class. tearDown hides the banner, lets the house ads timers run out, stops the
 * SDK and closes any HTTPS server, in that order.
 */
package com.privotec.publishingsdk.banners;

import static com.privotec.publishingsdk.core.PsdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinAdView;
import com.google.android.gms.ads.AdView;
import com.inmobi.monetization.IMBanner;
import com.privotec.publishingsdk.core.LoopbackHttpsServer;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.StartupDelegate;
import com.privotec.publishingsdk.services.BannersDelegate;
import com.privotec.publishingsdk.services.LocationMgrDelegate;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannersImplTest {
    private final Recorder recorder = new Recorder();
    private ViewGroup layout;
    private BannersImpl banners;
    private LoopbackHttpsServer server;
    /**
     * Global section that start uses; a test may change it before calling start, as the landscape
     * test does.
     */
    private String global = GLOBAL;

    @After
    public void tearDown() {
        // hidden, the banner refreshes no more: its display timer would else reach a later test
        banners.hide();
        settle();
        stop();
        if (server != null) {
            server.close();
        }
    }

    /**
     * The banner layout is the activity's content view, so inLayout searches below it find
     * whatever view the banners add. more is appended right after the banners section, so it must
     * be empty or begin with a comma; an empty providers string gives "bannersProviders": [].
     */
    private BannersImpl start(String domain, String providers, String more) {
        Activity activity = activity();
        layout = activity.findViewById(android.R.id.content);
        ServiceManager.setBannersDelegateAndLayout(layout, recorder.as(BannersDelegate.class));
        ServiceManager serviceManager = setup("{" + global + ", \"configurationFetcher\": {\"serverDomain\": \"" + domain + "\"}, "
                + "\"banners\": {\"included\": true, \"bannersProviders\": [" + providers + "]}" + more + "}", activity, recorder.as(StartupDelegate.class));
        // Android's connectivity broadcast: the device is online
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        serviceManager.getAppLifeCycleMgr().onResume();
        banners = (BannersImpl) serviceManager.getBanners();
        // Returns only once both services are ready, so a show right after it finds loaded
        // services; settle then lets this start's house ads load timers run out.
        waitUntil(() -> recorder.has("onPSDKReady") && recorder.has("onBannerConfigurationUpdate") && banners.mAdsServices.get(0).isReady()
                && banners.mHouseAdsService.isReady());
        settle();
        return banners;
    }

    /**
     * Waits until a service has been chosen, then gives its name, such as Admob or HouseAds.
     */
    private String shownName() {
        waitUntil(() -> banners.mCurrentlyShownAdsService != null);
        return banners.mCurrentlyShownAdsService.getName();
    }

    /**
     * Depth-first walk: true if any descendant at any depth, not only a direct child, is an
     * instance of type; an empty group gives false.
     */
    private static boolean inLayout(ViewGroup group, Class<? extends View> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child) || child instanceof ViewGroup && inLayout((ViewGroup) child, type)) {
                return true;
            }
        }
        return false;
    }

    private boolean adViewInLayout() {
        return inLayout(layout, AdView.class);
    }

    @Test
    public void showDisplaysTheFirstNetworkAndHideThenShowShowsAgain() {
        start("localhost:1", "{\"provider\": \"admob\", \"adKey\": \"ca-1\"}", "");
        assertTrue(banners.show());
        waitUntil(() -> recorder.has("onBannerShown"));
        assertEquals("Admob", shownName());
        assertTrue(adViewInLayout());

        banners.hide();
        waitUntil(() -> !adViewInLayout());
        assertFalse(banners.isShown());
        // The last recorded delegate call must be onBannerHidden, so no shown event may come after
        // the hide.
        assertEquals("onBannerHidden", recorder.calls.get(recorder.calls.size() - 1));
        banners.show();
        waitUntil(this::adViewInLayout);
        assertTrue(banners.isShown());
        assertEquals("onBannerShown", recorder.calls.get(recorder.calls.size() - 1));
    }

    @Test
    public void hiddenHouseAdsTakeTheirBlockingViewAlongInLandscape() {
        // With no providers only house ads can show, and in landscape they add a BlockingView that
        // hide must remove along with the banner.
        global = GLOBAL.replace("portrait", "landscape");
        start("localhost:1", "", "");
        assertTrue(banners.show());
        assertEquals("HouseAds", shownName());
        assertTrue(inLayout(layout, BlockingView.class));
        banners.hide();
        waitUntil(() -> !banners.isShown());
        assertFalse(inLayout(layout, BlockingView.class));
    }

    private void showsTheFirstNetwork(String provider, String name, Class<? extends View> view) {
        // The given provider comes first and admob second, so the expected name proves that the
        // head entry was picked without falling through.
        start("localhost:1", "{\"provider\": \"" + provider + "\", \"adKey\": \"key-9001\"}, {\"provider\": \"admob\", \"adKey\": \"ca-1\"}", "");
        assertTrue(banners.show());
        assertEquals(name, shownName());
        assertTrue(inLayout(layout, view));
    }

    @Test
    public void anInMobiBannerFirstInTheWaterfallIsShown() {
        showsTheFirstNetwork("inmobi", "Inmobi", IMBanner.class);
    }

    @Test
    public void anAppLovinBannerFirstInTheWaterfallIsShown() {
        showsTheFirstNetwork("applovin", "Applovin", AppLovinAdView.class);
    }

    @Test
    public void aFailureFallsToTheNextNetworkAndAllFailingGivesHouseAds() {
        start("localhost:1", "{\"provider\": \"admob\", \"adKey\": \"ca-1\"}, {\"provider\": \"millennial\", \"adKey\": \"MM\"}", "");
        banners.show();
        assertEquals("Admob", shownName());

        // Calls the first service's own delegate as if its network had failed to load; the
        // waterfall must move to the second entry and take the AdView out of the layout.
        banners.mAdsServices.get(0).mDelegate.onFailedLoad();
        waitUntil(() -> "Millennial".equals(banners.mCurrentlyShownAdsService.getName()));
        assertFalse(adViewInLayout());

        // Once the second entry fails as well, only house ads are left.
        banners.mAdsServices.get(1).mDelegate.onFailedLoad();
        waitUntil(() -> "HouseAds".equals(banners.mCurrentlyShownAdsService.getName()));
    }

    @Test
    public void aLocationOnScreenHidesTheBannerAndItsCloseBringsItBack() {
        // Registered before start, as the banners delegate is registered inside start.
        ServiceManager.setLocationMgrDelegate(recorder.as(LocationMgrDelegate.class));
        start("localhost:1", "{\"provider\": \"admob\", \"adKey\": \"ca-1\"}", ", \"locationMgr\": {\"included\": true, \"sources\": {\"chartboost\": {}}, "
                + "\"locations\": {\"menu\": {\"source\": [\"chartboost\"]}}}, \"chartboost\": {\"included\": true, \"chartboostId\": \"A\", \"chartboostSignature\": \"S\"}");
        banners.show();
        waitUntil(this::adViewInLayout);
        // Recorded form of onLocationLoaded with the arguments menu and 1.
        waitUntil(() -> recorder.has("onLocationLoaded:menu,1"));

        ServiceManager.instance().getLocationMgr().show("menu");
        waitUntil(() -> recorder.has("onShown:menu,1"));
        assertFalse(adViewInLayout());
        // The back press closes the location's screen, and once onClosed is reported the banner
        // must be back in the layout.
        ServiceManager.instance().getAppLifeCycleMgr().onBackPressed();
        waitUntil(() -> recorder.has("onClosed:menu,1"));
        waitUntil(this::adViewInLayout);
    }

    @Test
    public void aFetchedProvidersListRebuildsTheWaterfall() throws Exception {
        server = new LoopbackHttpsServer();
        // The served list holds one provider and replaces the local admob entry. House ads stay
        // appended after it, which gives two services, and onBannerConfigurationUpdate is still
        // reported only once.
        server.body = "{\"banners\": {\"bannersProviders\": [{\"provider\": \"millennial\", \"adKey\": \"MM\"}]}}";
        start(server.domain(), "{\"provider\": \"admob\", \"adKey\": \"ca-1\"}", "");
        assertEquals("Millennial", banners.mAdsServices.get(0).getName());
        assertEquals("HouseAds", banners.mAdsServices.get(1).getName());
        assertEquals(2, banners.mAdsServices.size());
        assertEquals(1, Collections.frequency(recorder.calls, "onBannerConfigurationUpdate"));
    }
}
