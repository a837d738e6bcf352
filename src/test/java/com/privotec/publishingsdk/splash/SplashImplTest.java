/*
 * Tests the splash screen built from a configured list of images. start passes the images into the
 * splash configuration. splashView looks for an ImageView among the activity content's children to
 * tell whether the splash is up. The splash stays until appIsReady is called, and its removal
 * comes before onPSDKReady.
 */
package com.privotec.publishingsdk.splash;

import static com.privotec.publishingsdk.core.PsdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.PsdkTestSupport;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.StartupDelegate;
import com.privotec.publishingsdk.services.SplashDelegate;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashImplTest {
    private final Recorder recorder = new Recorder();
    private Activity activity;

    @After
    public void tearDown() {
        stop();
    }

    private AppLifeCycleMgr start(String images) {
        activity = activity();
        ServiceManager.setSplashDelegate(recorder.as(SplashDelegate.class));
        return PsdkTestSupport.start("\"splash\": {\"included\": true, \"images\": [" + images + "]}", activity,
                recorder.as(StartupDelegate.class)).getAppLifeCycleMgr();
    }

    private ImageView splashView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                return (ImageView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void twoImagesAreShownAndTheSplashStaysUntilTheAppIsReady() {
        // Each image has a mintime of 1. Both use the same file, so the second one is detected as
        // a different drawable object.
        AppLifeCycleMgr mgr = start("{\"imagepath\": \"Default.png\", \"mintime\": 1}, {\"imagepath\": \"Default.png\", \"mintime\": 1}");
        waitUntil(() -> splashView() != null && splashView().getDrawable() != null);
        Drawable first = splashView().getDrawable();
        waitUntil(() -> splashView().getDrawable() != first);
        // Both images have been shown, yet startup still waits for appIsReady.
        assertFalse(recorder.has("onPSDKReady"));

        mgr.appIsReady();
        waitUntil(() -> recorder.has("onPSDKReady"));
        assertNull(splashView());
        // Full callback order: configuration ready, splash added, splash removed, then PSDK ready.
        assertEquals(Arrays.asList("onConfigurationReady", "onSplashAdded", "onSplashRemoved", "onPSDKReady"), recorder.calls);
        waitForTheSplashTimers(mgr);
    }

    @Test
    public void aMissingImageDoesNotStopStartUp() {
        // An image that does not exist still lets the splash be added and then removed.
        AppLifeCycleMgr mgr = start("{\"imagepath\": \"missing.png\", \"mintime\": 1}");
        waitUntil(() -> recorder.has("onSplashAdded"));
        mgr.appIsReady();
        waitUntil(() -> recorder.has("onPSDKReady"));
        assertNull(splashView());
    }

    @Test
    public void aRestartShowsTheSplashAgain() throws InterruptedException {
        // An empty image list still adds a splash, which the count of two added events below
        // relies on.
        AppLifeCycleMgr mgr = start("");
        mgr.appIsReady();
        waitUntil(() -> recorder.has("onPSDKReady"));
        waitForTheSplashTimers(mgr);

        // Pausing, then resuming more than a second later with setConfigParams(0, 0) in place,
        // brings the splash back, and a second appIsReady is needed to remove it.
        mgr.onPaused();
        mgr.setConfigParams(0, 0);
        Thread.sleep(1100);
        mgr.onResume();
        waitUntil(() -> Collections.frequency(recorder.calls, "onSplashAdded") == 2);
        mgr.appIsReady();
        waitUntil(() -> Collections.frequency(recorder.calls, "onPSDKReady") == 2);
        assertEquals(2, Collections.frequency(recorder.calls, "onSplashRemoved"));
        waitForTheSplashTimers(mgr);
    }
}
