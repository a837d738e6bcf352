/*
 * Tests Fyber rewarded videos from loading to the reward decision. Each test starts the SDK with a
 * Fyber app id and request code, and the rewarded-ads delegate's callbacks are recorded as
 * strings. watch shows the ad, builds the video activity from the started intent, and either lets
 * it finish or backs out of it. It then hands the result to the lifecycle manager, which produces
 * the reward or no-reward callbacks. The last test checks that a stored birth year reaches Fyber
 * as the user's age on the next start.
 */
package com.privotec.publishingsdk.rewardedads;

import static com.privotec.publishingsdk.core.PsdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fyber.ads.videos.RewardedVideoActivity;
import com.fyber.user.User;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.PsdkTestSupport;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.StartupDelegate;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;
import com.privotec.publishingsdk.services.RewardedAdsService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdsServiceImplTest {
    private final Recorder recorder = new Recorder();
    private Activity activity;

    @After
    public void tearDown() {
        stop();
    }

    private ServiceManager start(String appId) {
        ServiceManager.setRewardedAdsDelegate(recorder.as(RewardedAdsDelegate.class));
        return PsdkTestSupport.start("\"configurationFetcher\": {\"serverDomain\": \"localhost:1\"}, \"rewardedAds\": {\"included\": true, "
                + "\"fyberAppId\": \"" + appId + "\", \"requestCode\": \"1000\"}", activity, recorder.as(StartupDelegate.class));
    }

    /** Shows the video; the user watches it to the end or leaves it with the back button. */
    private void watch(RewardedAdsService rewardedAds, AppLifeCycleMgr mgr, boolean toTheEnd) {
        // Cleared so the checks below see only this viewing's callbacks.
        recorder.calls.clear();
        assertTrue(rewardedAds.showAd());
        waitUntil(() -> recorder.has("adWillShow"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<RewardedVideoActivity> video = Robolectric.buildActivity(RewardedVideoActivity.class, started.intent).setup();
        if (!toTheEnd) {
            video.get().onBackPressed();
        }
        waitUntil(() -> video.get().isFinishing());
        Intent result = shadowOf(video.get()).getResultIntent();
        // A result with a different request code must be rejected and cause no callback; only the
        // matching code is consumed.
        assertFalse(mgr.onActivityResult(started.requestCode + 1, shadowOf(video.get()).getResultCode(), result));
        assertEquals(Collections.singletonList("adWillShow"), recorder.calls);
        assertTrue(mgr.onActivityResult(started.requestCode, shadowOf(video.get()).getResultCode(), result));
    }

    @Test
    public void aFinishedVideoRewardsAndAnAbortedOneDoesNot() {
        activity = activity();
        ServiceManager serviceManager = start("APP");
        waitUntil(() -> recorder.has("onPSDKReady") && recorder.has("adIsReady"));
        RewardedAdsService rewardedAds = serviceManager.getRewardedAdsService();
        assertTrue(rewardedAds.isAdReady());

        watch(rewardedAds, serviceManager.getAppLifeCycleMgr(), true);
        // Watching to the end gives adShouldReward, then adDidClose. The used ad leaves the
        // service not ready until a new one loads.
        assertEquals(Arrays.asList("adWillShow", "adShouldReward", "adDidClose", "adIsNotReady"), recorder.calls.subList(0, 4));
        waitUntil(() -> recorder.has("adIsReady"));

        watch(rewardedAds, serviceManager.getAppLifeCycleMgr(), false);
        // Backing out gives adShouldNotReward in place of the reward.
        assertEquals(Arrays.asList("adWillShow", "adShouldNotReward", "adDidClose"), recorder.calls.subList(0, 3));
    }

    @Test
    public void aRequestErrorGivesAdIsNotReady() {
        activity = activity();
        // With an empty app id, the request fails.
        start("");
        waitUntil(() -> recorder.has("adIsNotReady"));
        assertFalse(ServiceManager.instance().getRewardedAdsService().isAdReady());
    }

    @Test
    public void aKnownBirthYearReachesFyberAsTheAge() {
        activity = activity();
        // The birth year set in the first run is stored and read back after stop and a new start.
        // User.age is cleared in between, so the value must come from the second start. The
        // expected age is the current year minus 2001, one below the plain difference from 2000.
        start("APP").getGlobalData().getAudience().setBirthYear(2000);
        stop();
        User.age = null;
        start("APP");
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2001, (int) User.age);
    }
}
