package com.privotec.publishingsdk.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Starts the SDK as the game does and records what reaches the game's delegates.
 */
public class PsdkTestSupport {
    /**
     * ServiceManagerTest shows that setup returns null if any one of store, language or
     * orientation is missing.
     */
    public static final String GLOBAL = "\"global\": {\"store\": \"google\", \"language\": \"en\", \"orientation\": \"portrait\"}";

    /** Records every call made on the delegate interfaces it is asked for, as "method" or "method:arg,arg". */
    public static class Recorder {
        public final List<String> calls = new CopyOnWriteArrayList<String>();

        @SuppressWarnings("unchecked")
        public <T> T as(Class<T> type) {
            // A call with no arguments gets a null args array, hence the null check. Example:
            // show("moreGames") is recorded as "show:moreGames".
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                StringBuilder call = new StringBuilder(method.getName());
                for (int i = 0; args != null && i < args.length; i++) {
                    call.append(i == 0 ? ":" : ",").append(args[i]);
                }
                calls.add(call.toString());
                // Returning null for a boolean method would fail on unboxing, so those get false.
                // A method returning another primitive type would still fail.
                return method.getReturnType() == boolean.class ? false : null;
            });
        }

        public boolean has(String call) {
            return calls.contains(call);
        }
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the SDK with the given psdk.json sections (the global section is added) and resumes it. */
    public static ServiceManager start(String sections, Activity activity, StartupDelegate startupDelegate) {
        // Empty sections give {"global": {...}} with no trailing comma.
        ServiceManager serviceManager = setup("{" + GLOBAL + (sections.isEmpty() ? "" : ", " + sections) + "}", activity, startupDelegate);
        // setup alone does not resume. start resumes as the activity would.
        serviceManager.getAppLifeCycleMgr().onResume();
        return serviceManager;
    }

    /** Sets the SDK up from a whole psdk.json, as start does. */
    public static ServiceManager setup(String psdkJson, Activity activity, StartupDelegate startupDelegate) {
        return ServiceManager.setup(psdkJson, activity, startupDelegate, null);
    }

    /** Lets the banners' house ads load timers (500 ms) of this start run out. */
    public static void settle() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        waitUntil(() -> true);
    }

    /** Runs the main looper until the condition holds; fails after twenty seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Checked before each idle, so a condition that never holds fails after twenty
            // seconds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moves the main looper's clock on by 50 ms and runs what is due; the real sleep gives
            // background threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits until the splash's timers have run out: its last image's timer has called onSplashScreenTimerDone, which,
     * the session start being done, sends the PSDK-ready analytics and clears mSessionStartAndRuntimeConfigReady.
     * Call it once PSDK-ready has come, so that no splash timer of this test reaches a later one.
     */
    public static void waitForTheSplashTimers(AppLifeCycleMgr mgr) {
        waitUntil(() -> !mgr.mSessionStartAndRuntimeConfigReady);
    }

    /** Lets the life cycle's resume and pause tasks run out, then destroys the running SDK and forgets the game's delegates. */
    public static void stop() {
        CountDownLatch tasksDone = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so the latch is counted down only
        // after every task queued before it has run.
        AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
        waitUntil(() -> tasksDone.getCount() == 0);
        // Null when the test never started the SDK or has already destroyed it.
        if (ServiceManager.instance() != null) {
            ServiceManager.instance().getAppLifeCycleMgr().onDestroy();
        }
        // These delegates are static and outlive the instance; clearing them keeps one test's
        // recorders from the next.
        ServiceManager.setSplashDelegate(null);
        ServiceManager.setConfigurationDelegate(null);
        ServiceManager.setBannersDelegateAndLayout(null, null);
        ServiceManager.setLocationMgrDelegate(null);
        ServiceManager.setRewardedAdsDelegate(null);
        ServiceManager.setSocialGameDelegate(null);
        ServiceManager.setAppshelfDelegate(null);
    }
}
