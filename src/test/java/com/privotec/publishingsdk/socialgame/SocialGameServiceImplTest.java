/*
 * Tests Google Play Games sign-in, leaderboards and achievements through the SDK's social game
 * service. start sets whether the games client counts as signed in, maps highScores to leaderboard
 * LB1 and two achievement names to A1 and A2, and, when signed in, connects and waits for
 * socialServiceConnected. Screens started for a result are ended by passing their request code to
 * the lifecycle manager, which turns the result into close callbacks. The recorder logs each
 * delegate callback as a string, and several tests check the order of those strings.
 */
package com.privotec.publishingsdk.socialgame;

import static com.privotec.publishingsdk.core.PsdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.SignInActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.PsdkTestSupport;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.StartupDelegate;
import com.privotec.publishingsdk.services.SocialGameDelegate;
import com.privotec.publishingsdk.services.SocialGameService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SocialGameServiceImplTest {
    private final Recorder recorder = new Recorder();
    private Activity activity;
    private SocialGameService socialGame;
    private AppLifeCycleMgr mgr;

    @After
    public void tearDown() {
        stop();
    }

    private void start(boolean signedIn) {
        // Set first, so every connect made during the test sees the chosen sign-in state.
        GoogleApiClient.signedIn = signedIn;
        activity = activity();
        ServiceManager.setSocialGameDelegate(recorder.as(SocialGameDelegate.class));
        ServiceManager serviceManager = PsdkTestSupport.start("\"configurationFetcher\": {\"serverDomain\": \"localhost:1\"}, \"socialGame\": {\"included\": true, "
                + "\"leaderboardsIds\": {\"highScores\": \"LB1\"}, \"achievementsIds\": {\"firstLevel\": \"A1\", \"hundredLevels\": \"A2\"}}",
                activity, recorder.as(StartupDelegate.class));
        socialGame = serviceManager.getSocialGameService();
        mgr = serviceManager.getAppLifeCycleMgr();
        waitUntil(() -> recorder.has("onPSDKReady"));
        if (signedIn) {
            socialGame.connect();
            waitUntil(() -> recorder.has("socialServiceConnected"));
        }
    }

    @Test
    public void connectGivesSocialServiceConnectedAndScoresReachTheMappedLeaderboard() {
        start(true);
        assertTrue(socialGame.submitScore("highScores", 1200));
        // The score given under highScores is stored under LB1, the id mapped in the
        // configuration.
        assertEquals(1200L, (long) Games.Leaderboards.getScore("LB1"));
        // A name with no mapping is refused with false.
        assertFalse(socialGame.submitScore("unknown", 5));
    }

    @Test
    public void aQuietConnectFailsSilentlyAndTheFullConnectShowsTheSignInDialog() {
        start(false);
        socialGame.connect();
        // The condition holds at once; the test then checks that the quiet connect added nothing
        // to the startup callbacks.
        waitUntil(() -> true);
        assertEquals(Arrays.asList("onConfigurationReady", "onPSDKReady"), recorder.calls);

        socialGame.fullConnect();
        waitUntil(() -> recorder.has("connectDialogWillShow"));
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, dialog.intent).setup().get();
        ((android.view.ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The line above clicks the first view in the sign-in screen's content. Passing the
        // dialog's request code then lets the manager consume the result and carry on with the
        // connect.
        assertTrue(mgr.onActivityResult(dialog.requestCode, shadowOf(signIn).getResultCode(), null));
        waitUntil(() -> recorder.has("socialServiceConnected"));
        // connectDialogDidClose must come before socialServiceConnected.
        assertTrue(recorder.calls.indexOf("connectDialogDidClose") < recorder.calls.indexOf("socialServiceConnected"));
    }

    @Test
    public void aFullConnectOfflineGivesConnectionFailedAndAConnectBackOnlineSocialServiceConnected() {
        start(true);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device appear offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        socialGame.fullConnect();
        waitUntil(() -> recorder.has("connectionFailed:NETWORK_ERROR"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        socialGame.connect();
        // lastIndexOf is needed because start already logged one socialServiceConnected before the
        // failure; only a later one proves the reconnect.
        waitUntil(() -> recorder.calls.lastIndexOf("socialServiceConnected") > recorder.calls.indexOf("connectionFailed:NETWORK_ERROR"));
    }

    @Test
    public void achievementsAreIncrementedThenUnlockedAtAHundred() {
        // Both achievements are defined before start: A2 as incremental with 100 steps, A1 as
        // standard.
        Achievement stepped = Games.Achievements.define("A2", Achievement.TYPE_INCREMENTAL, 100);
        Achievement single = Games.Achievements.define("A1", Achievement.TYPE_STANDARD, 0);
        start(true);
        // For the incremental achievement, 40 gives 40 steps without unlocking it; a later 100
        // unlocks it.
        socialGame.submitAchievements("hundredLevels", 40);
        waitUntil(() -> stepped.getCurrentSteps() == 40);
        assertNotEquals(Achievement.STATE_UNLOCKED, stepped.getState());
        socialGame.submitAchievements("hundredLevels", 100);
        waitUntil(() -> stepped.getState() == Achievement.STATE_UNLOCKED);

        // The standard achievement stays locked at 50 and unlocks at 100.
        socialGame.submitAchievements("firstLevel", 50);
        waitUntil(() -> true);
        assertNotEquals(Achievement.STATE_UNLOCKED, single.getState());
        socialGame.submitAchievements("firstLevel", 100);
        waitUntil(() -> single.getState() == Achievement.STATE_UNLOCKED);
    }

    @Test
    public void leaderboardsAndAchievementsScreensReportWillShowAndDidClose() {
        start(true);
        // An empty name still opens the leaderboards screen, whose intent action is checked below.
        assertTrue(socialGame.showLeaderboards(""));
        ShadowActivity.IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", leaderboards.intent.getAction());
        // Even a cancelled result reports leaderboardDidClose:true.
        mgr.onActivityResult(leaderboards.requestCode, Activity.RESULT_CANCELED, null);
        waitUntil(() -> recorder.has("leaderboardDidClose:true"));

        assertTrue(socialGame.showAchievements());
        ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", achievements.intent.getAction());
        mgr.onActivityResult(achievements.requestCode, Activity.RESULT_OK, null);
        waitUntil(() -> recorder.has("achievementsDidClose:true"));
        assertTrue(recorder.calls.indexOf("leaderboardWillShow") < recorder.calls.indexOf("leaderboardDidClose:true"));
        assertTrue(recorder.calls.indexOf("achievementsWillShow") < recorder.calls.indexOf("achievementsDidClose:true"));

        // A named leaderboard produces a second will-show and did-close pair.
        assertTrue(socialGame.showLeaderboards("highScores"));
        mgr.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, null);
        waitUntil(() -> Collections.frequency(recorder.calls, "leaderboardDidClose:true") == 2);
        assertEquals(2, Collections.frequency(recorder.calls, "leaderboardWillShow"));
    }

    @Test
    public void withoutTheGamesScreenTheLeaderboardsCloseAtOnce() {
        start(true);
        // With checkActivities on, Robolectric throws when no activity can handle the intent, so
        // the games screen cannot start.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(socialGame.showLeaderboards(""));
        // The service then reports leaderboardDidClose:false, even though showLeaderboards
        // returned true.
        waitUntil(() -> recorder.has("leaderboardDidClose:false"));
    }
}
