package com.privotec.publishingtestapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the publishing test app under Robolectric: create, start, resume, runs the main looper until
 * PSDK-ready (or 20 seconds) and twelve seconds more, then pauses and destroys it. The callbacks are printed as they come, then
 * the configuration fetcher's warnings and errors (such as the offline path).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        // Lets the launcher run as a plain program. The exit code is 0 only if the test passed.
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // Android's connectivity broadcast: the device is online
        controller.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        controller.start().resume();
        long end = System.currentTimeMillis() + 20000;
        // Each pass moves the main looper 100 ms ahead of time. The real sleep lets background
        // work progress. The wait is bounded by 20 seconds of wall time.
        while (!controller.get().mPsdkReady && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // then twelve seconds more, for what comes later (rewarded ads are first requested after ten)
        for (int i = 0; i < 120; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        controller.pause().stop().destroy();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only warnings and errors from the configuration fetcher are printed.
            if (item.type >= Log.WARN && item.tag.startsWith("ConfigurationFetcher")) {
                System.out.println("PSDK log: " + item.tag + ": " + item.msg);
            }
        }
        // Read after destroy, so it reports whether PSDK-ready came at any point during the run.
        System.out.println("PSDK launcher: " + (controller.get().mPsdkReady ? "PSDK ready" : "PSDK not ready"));
    }
}
