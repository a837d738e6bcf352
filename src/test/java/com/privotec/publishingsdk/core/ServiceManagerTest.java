/*
 * Robolectric tests of ServiceManager startup and the app life cycle. They start the SDK from the
 * test app's MainActivity, or from a JSON string passed to setup or to unityStart on a separate
 * thread. They also drive AppLifeCycleMgr by hand to check the resume state each onResume returns
 * and what registered delegates receive. tearDown stops any SDK that is running.
 */
package com.privotec.publishingsdk.core;

import static com.privotec.publishingsdk.core.PsdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.privotec.publishingtestapp.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {
    /**
     * Records each resume state and counts pauses and destroys; its onBackPressed always claims
     * the press.
     */
    static class Delegate extends AppLifeCycleDelegate {
        final List<AppLifeCycleResumeState> resumes = new ArrayList<AppLifeCycleResumeState>();
        int paused, destroyed;

        @Override
        public synchronized void onResume(AppLifeCycleResumeState state) {
            resumes.add(state);
        }

        @Override
        public synchronized void onPaused() {
            paused++;
        }

        @Override
        public void onDestroy() {
            destroyed++;
        }

        @Override
        public boolean onBackPressed() {
            return true;
        }
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void startFromPsdkJsonReachesPsdkReady() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> activity.mPsdkReady);
        assertNotNull(ServiceManager.instance().getAppLifeCycleMgr());
        waitForTheSplashTimers(ServiceManager.instance().getAppLifeCycleMgr());
    }

    @Test
    public void globalSectionWithoutStoreLanguageOrOrientationGivesNull() throws Exception {
        for (String missing : new String[]{"store", "language", "orientation"}) {
            // A fresh copy on each pass, so only one key is missing for each setup call.
            JSONObject config = new JSONObject("{" + GLOBAL + "}");
            config.getJSONObject("global").remove(missing);
            assertNull(missing, ServiceManager.setup(config.toString(), activity(), new Recorder().as(StartupDelegate.class), null));
        }
    }

    @Test
    public void unityStartFromJsonString() {
        Activity activity = activity();
        Recorder recorder = new Recorder();
        ServiceManager[] started = new ServiceManager[1];
        // unityStart runs off the main thread, and the array hands its result back from the lambda
        // while waitUntil keeps the main looper running.
        Thread unity = new Thread(() -> started[0] = ServiceManager.unityStart("{" + GLOBAL + "}", activity, null, recorder.as(StartupDelegate.class)));
        unity.start();
        waitUntil(() -> !unity.isAlive());
        assertSame(ServiceManager.instance(), started[0]);
        started[0].getAppLifeCycleMgr().onResume();
        waitUntil(() -> recorder.has("onPSDKReady"));
    }

    @Test
    public void pausesGiveResumeNewSessionOrRestartAndPauseEachDelegateOnce() throws Exception {
        Recorder recorder = new Recorder();
        // With the sleeps of 2.1 s below, a pause outlasts sessionTime 1 but not restartTime 60,
        // which gives a new session. After setConfigParams(1, 1) the same pause outlasts both
        // limits and gives a restart.
        ServiceManager serviceManager = ServiceManager.setup("{\"global\": {\"store\": \"google\", \"language\": \"en\", \"orientation\": \"portrait\", \"sessionTime\": 1, \"restartTime\": 60}}",
                activity(), recorder.as(StartupDelegate.class), null);
        AppLifeCycleMgr mgr = serviceManager.getAppLifeCycleMgr();
        Delegate first = new Delegate(), second = new Delegate();
        mgr.register(first);
        mgr.register(second);
        // The first resume after setup reports a restart; a second one with no pause between
        // reports none.
        assertEquals(AppLifeCycleResumeState.ALCRS_RESTART_APP, mgr.onResume());
        assertEquals(AppLifeCycleResumeState.ALCRS_NONE, mgr.onResume());
        long session = mgr.getSessionNumber();

        mgr.onPaused();
        // Pause callbacks are awaited, since the test expects them to reach the delegates later.
        waitUntil(() -> first.paused == 1 && second.paused == 1);
        // A resume right after a pause, before sessionTime runs out, is a plain resume.
        assertEquals(AppLifeCycleResumeState.ALCRS_RESUME, mgr.onResume());
        mgr.onPaused();
        Thread.sleep(2100);
        assertEquals(AppLifeCycleResumeState.ALCRS_NEW_SESSION, mgr.onResume());
        assertEquals(session + 1, mgr.getSessionNumber());

        mgr.onPaused();
        mgr.setConfigParams(1, 1);
        Thread.sleep(2100);
        assertEquals(AppLifeCycleResumeState.ALCRS_RESTART_APP, mgr.onResume());
        // Only four states reach each delegate, because the ALCRS_NONE resume is not delivered;
        // each of the three pauses is counted once.
        waitUntil(() -> first.resumes.size() == 4 && second.resumes.size() == 4);
        assertEquals(Arrays.asList(AppLifeCycleResumeState.ALCRS_RESTART_APP, AppLifeCycleResumeState.ALCRS_RESUME,
                AppLifeCycleResumeState.ALCRS_NEW_SESSION, AppLifeCycleResumeState.ALCRS_RESTART_APP), first.resumes);
        assertEquals(3, first.paused);
        assertEquals(3, second.paused);
    }

    @Test
    public void backPressAndDestroyReachTheDelegates() {
        Recorder recorder = new Recorder();
        ServiceManager serviceManager = start("", activity(), recorder.as(StartupDelegate.class));
        waitUntil(() -> recorder.has("onPSDKReady"));
        Delegate delegate = new Delegate();
        serviceManager.getAppLifeCycleMgr().register(delegate);
        // The delegate returns true, so the manager is expected to report the press as handled.
        assertTrue(serviceManager.getAppLifeCycleMgr().onBackPressed());
        serviceManager.getAppLifeCycleMgr().onDestroy();
        assertEquals(1, delegate.destroyed);
        // onDestroy is expected both to notify the delegate and to clear the singleton.
        assertNull(ServiceManager.instance());
    }
}
