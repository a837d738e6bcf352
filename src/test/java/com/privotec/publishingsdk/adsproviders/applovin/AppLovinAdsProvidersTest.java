package com.privotec.publishingsdk.adsproviders.applovin;

import static com.privotec.publishingsdk.core.PsdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
        synchronized (provider) {
            caller.start();
            // the caller has posted the view's creation and waits for the lock that the UI thread (this one) holds
            waitUntil(() -> caller.getState() == Thread.State.BLOCKED);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(provider.mAdView);
        }
        caller.join(5000);
        assertFalse(caller.isAlive());
    }
}
