package com.privotec.publishingsdk.monetization.appshelf;

import static com.privotec.publishingsdk.core.PsdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.privotec.publishingsdk.core.PsdkTestSupport;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.StartupDelegate;
import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.LocationMgrDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppShelfServiceImplTest {
    /**
     * Takes every delegate callback and logs it as a string, so tests can wait for callbacks and
     * check their order.
     */
    private final Recorder recorder = new Recorder();
    private Activity activity;

    @After
    public void tearDown() {
        stop();
    }

    private void start(boolean openOnNewActivity) {
        activity = activity();
        // Both delegates are set before startup, so callbacks raised while the SDK starts also
        // reach the recorder.
        ServiceManager.setLocationMgrDelegate(recorder.as(LocationMgrDelegate.class));
        ServiceManager.setAppshelfDelegate(recorder.as(AppshelfDelegate.class));
        PsdkTestSupport.start("\"configurationFetcher\": {\"serverDomain\": \"localhost:1\"}, \"analytics\": {\"included\": true, \"flurryKey\": \"KEY\"},"
                + "\"locationMgr\": {\"included\": true, \"sources\": {\"appShelf\": {}}, \"locations\": {\"moreGames\": {\"source\": [\"appShelf\"]}}},"
                + "\"appShelf\": {\"included\": true, \"url\": \"file:///android_asset/appshelf/index.html\", \"openOnNewActivity\": " + openOnNewActivity + "}",
                activity, recorder.as(StartupDelegate.class));
        // show is called only after the location reports loaded; it returns the same number that
        // follows the comma in the recorded event.
        waitUntil(() -> recorder.has("onPSDKReady") && recorder.has("onLocationLoaded:moreGames,1"));
        assertEquals(1, ServiceManager.instance().getLocationMgr().show("moreGames"));
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null. For a view that is
     * not a ViewGroup, the loop condition fails before the first pass.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Shows the shelf over the game and lets its page finish loading. */
    private WebView shownShelf() {
        start(false);
        WebView webView = find(activity.getWindow().getDecorView());
        // The configured URL gets a query starting with width= appended before it is loaded.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("file:///android_asset/appshelf/index.html?width="));
        // The shadow WebView does not load the page, so the test reports the finish itself;
        // onShown is expected only after that.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        waitUntil(() -> recorder.has("onShown:moreGames,1"));
        return webView;
    }

    @Test
    public void theShelfPageIsShownAndPlaysSoundsFromItsFolder() {
        WebView webView = shownShelf();
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        // The client consumes the privotec URL by returning true. The sound file is resolved
        // against the shelf page's folder: tap.mp3 becomes /android_asset/appshelf/tap.mp3.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "privotec://playSound?soundFile=tap.mp3"));
        assertTrue(recorder.has("onPlaySound:/android_asset/appshelf/tap.mp3"));
    }

    @Test
    public void anAppLinkOpensItsStorePageAndClosesTheShelf() {
        WebView webView = shownShelf();
        // Cleared so that only events logged after the link click are searched below.
        FlurryAgent.log.clear();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "privotec://appshelf?id=com.example.game&appName=Game&appNumber=1&totalAppsCount=2&promoBoxType=regular&skinType=basic&scroll=0");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", store.getDataString());
        waitUntil(() -> recorder.has("onClosed:moreGames,1"));
        // A null search result shows the WebView was removed from the window. Because the close
        // came from a link, isClosedByBackButton stays false.
        assertNull(find(activity.getWindow().getDecorView()));
        assertTrue(FlurryAgent.log.toString().contains("logEvent Application Shelf - Open App {"));
        assertFalse(ServiceManager.instance().getAppShelfService().isClosedByBackButton());
    }

    @Test
    public void theBackButtonClosesTheShelf() {
        shownShelf();
        // true means the shelf consumed the back press.
        assertTrue(ServiceManager.instance().getAppLifeCycleMgr().onBackPressed());
        waitUntil(() -> recorder.has("onClosed:moreGames,1"));
        assertTrue(ServiceManager.instance().getAppShelfService().isClosedByBackButton());
    }

    @Test
    public void theShelfScreenBroadcastsItsEventsToWebViewService() {
        start(true);
        // With openOnNewActivity true, nothing is added to the game window; an intent is started
        // instead, and the test builds the WebViewActivity from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = find(screen.getWindow().getDecorView());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        waitUntil(() -> recorder.has("onShown:moreGames,1"));
        client.shouldOverrideUrlLoading(webView, "privotec://startAnimationEnded");
        waitUntil(() -> recorder.has("onStartAnimationEnded"));
        // A close=button link closes the shelf and also finishes the screen that hosted it.
        client.shouldOverrideUrlLoading(webView, "privotec://appshelf?close=button&skinType=basic&scroll=0");
        waitUntil(() -> recorder.has("onClosed:moreGames,1"));
        assertTrue(screen.isFinishing());
    }
}
