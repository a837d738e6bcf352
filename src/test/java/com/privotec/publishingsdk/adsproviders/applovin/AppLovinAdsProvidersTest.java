/*
 * Checks that createAdView, called off the UI thread, still returns when the UI thread built the
 * view and notified before the caller began to wait.
 */
package com.privotec.publishingsdk.adsproviders.applovin;

import static com.privotec.publishingsdk.core.PsdkTestSupport.*;
import static org.junit.Assert.*;

import com.privotec.publishingsdk.services.AdsProvidersDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLovinAdsProvidersTest {
    @Test
    public void aBannerViewAskedForOffTheUiThreadReturnsWhenTheUiThreadCreatedItFirst() throws InterruptedException {
        AppLovinAdsProviders provider = new AppLovinAdsProviders(activity(), "KEY", "portrait");
        Thread caller = new Thread(() -> provider.createAdView(new Recorder().as(AdsProvidersDelegate.class)));
        // Holding the provider's monitor keeps the caller out of its synchronized wait until the
        // view exists.
        synchronized (provider) {
            caller.start();
            // the UI thread (this one) creates the posted view, and notifies, before the caller can wait for it
            waitUntil(() -> provider.mAdView != null);
        }
        // A caller still alive after five seconds missed the notification and waits forever.
        caller.join(5000);
        assertFalse(caller.isAlive());
    }
}
