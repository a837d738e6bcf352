/*
 * Sends an install-referrer broadcast to the app's own package and checks the ir.json file written
 * under ttpsdk in the external cache. AppsFlyer sub-parameters are kept, and a URL-encoded JSON
 * value is stored as a nested object. A referrer without any of them leaves no file.
 */
package com.privotec.publishingsdk.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IRBroadcastReceiverTest {
    private File receive(String referrer) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName()).putExtra("referrer", referrer));
        // Idling the main looper delivers the broadcast, so the receiver has run before the file
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return new File(context.getExternalCacheDir(), "ttpsdk/ir.json");
    }

    @Test
    public void theAppsFlyerSubParametersAreWrittenToIrJson() throws Exception {
        File file = receive("utm_source=play&af_sub1=abc&af_sub2=" + URLEncoder.encode("{\"level\":\"7\"}", "UTF-8"));
        JSONObject written = new JSONObject(new PublishingSDKFileUtils().getStringFromFile(file.getPath()));
        assertEquals("abc", written.getString("af_sub1"));
        // af_sub2 arrives URL-encoded; its JSON text is stored as an object, so level is read from
        // it as 7.
        assertEquals("7", written.getJSONObject("af_sub2").getString("level"));
    }

    @Test
    public void aReferrerWithoutThemWritesNothing() {
        assertFalse(receive("utm_source=play").exists());
    }
}
