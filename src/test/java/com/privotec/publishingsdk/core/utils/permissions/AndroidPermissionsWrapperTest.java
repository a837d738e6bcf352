/*
 * Robolectric tests of AndroidPermissionsWrapper on the test app's MainActivity, which is created
 * but not started, with a Recorder as the wrapper's delegate. They check permission queries
 * against the permissions Robolectric has granted. They also check that a request goes to Android
 * with PERMISSION_ID and that its result reaches the delegate. tearDown lets timers run out and
 * stops any running SDK.
 */
package com.privotec.publishingsdk.core.utils.permissions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.privotec.publishingsdk.core.PsdkTestSupport;
import com.privotec.publishingsdk.core.PsdkTestSupport.Recorder;
import com.privotec.publishingtestapp.MainActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AndroidPermissionsWrapperTest {
    private final Recorder recorder = new Recorder();
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
    private final AndroidPermissionsWrapper wrapper = new AndroidPermissionsWrapper(activity, recorder.as(AndroidPermissionsWrapperDelegate.class));

    @After
    public void tearDown() {
        PsdkTestSupport.settle();
        PsdkTestSupport.stop();
    }

    @Test
    public void grantedAndDeniedPermissionsAreToldApart() {
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(wrapper.checkSelfPermission(Manifest.permission.CAMERA));
        assertFalse(wrapper.checkSelfPermission(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void aRequestAsksAndroidAndItsResultReachesTheDelegate() {
        // The permissions go in as one semicolon-separated string and are expected to reach
        // Android split into an array.
        wrapper.requestPermissions("a;b");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(AndroidPermissionsWrapper.PERMISSION_ID, request.requestCode);
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(request.requestedPermissions));

        // A result with another request code is ignored, and the delegate hears nothing.
        activity.onRequestPermissionsResult(7, new String[]{"a"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(recorder.calls.isEmpty());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // One delegate call whose single argument pairs each permission with True or False for its
        // grant, all joined by semicolons.
        assertEquals(Collections.singletonList("onRequestPermissionsResult:a;True;b;False"), recorder.calls);
    }
}
