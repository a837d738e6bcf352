/*
 * Robolectric tests of the image-picker screen, driven the way the game drives it: an Intent opens
 * ImagePickerActivityBase and its back, gallery, take and switch buttons are clicked. setUp
 * registers back and front camera info with ShadowCamera, loads the injected CameraService with an
 * overlay bitmap and clears the recorded FlurryAgent log. The tests check which camera opened,
 * what CameraService holds afterwards, the activity's result and finishing,
 * ImagePickerWrapperJni's picked and cancelled fields, and the logged events.
 */
package com.privotec.mobile.services.imagepicker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.privotec.mobile.acs.services.di.DI;
import com.privotec.mobile.services.CameraService;
import com.privotec.mobile.services.di.DIModule;
import com.privotec.mpandroid.GalleryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityBaseTest {
    private CameraService cameraService;
    private final Bitmap overlay = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() {
        // Robolectric has no cameras until they are registered; adding both facings lets the
        // screen open the back one and switch to the front one.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // DI keeps the first injector it builds, so later calls get that same injector and the
        // module passed here is then ignored.
        cameraService = DI.createInjector(new DIModule(RuntimeEnvironment.getApplication())).getInstance(CameraService.class);
        cameraService.setBitmapToTransfer(overlay);
        FlurryAgent.log.clear();
    }

    /** Opens the screen as the game does, with an Intent. */
    private ImagePickerActivityBase open(Intent intent) {
        // setup drives create, start and resume; windowFocusChanged(true) then gives the window
        // focus as well.
        return Robolectric.buildActivity(ImagePickerActivityBase.class, intent).setup().windowFocusChanged(true).get();
    }

    /** The screen's buttons in their order: back, gallery, take, switch. */
    private static List<Button> buttons() {
        List<Button> buttons = new ArrayList<Button>();
        // relativeLayout is a static field, read from the class rather than from a given picker.
        for (int i = 0; i < ImagePickerActivityBase.relativeLayout.getChildCount(); i++) {
            if (ImagePickerActivityBase.relativeLayout.getChildAt(i) instanceof Button) {
                buttons.add((Button) ImagePickerActivityBase.relativeLayout.getChildAt(i));
            }
        }
        // Only the last four buttons are kept, so buttons added earlier to the layout are skipped;
        // with fewer than four, subList throws.
        return buttons.subList(buttons.size() - 4, buttons.size());
    }

    @Test
    public void theScreenOpensTheBackCameraWithTheOverlayAndTakeHandsThePictureOn() {
        ImagePickerActivityBase picker = open(new Intent());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        assertSame(overlay, ((BitmapDrawable) picker.mOverlayImageView.getDrawable()).getBitmap());

        // Cleared first, so the assertNotNull below proves this click set it.
        ImagePickerWrapperJni.picked = null;
        // Index 2 is the take button.
        buttons().get(2).performClick();
        assertNotNull(ImagePickerWrapperJni.picked);
        // After taking, CameraService holds a new bitmap, the picture, in place of the overlay.
        assertNotSame(overlay, cameraService.getTransferredBitmap());
        assertNotNull(cameraService.getTransferredBitmap());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        assertTrue(FlurryAgent.log.contains("logEvent ImagePickerTake {Action=Take}"));
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Every open fails, so the screen never gets a camera.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void takeDoesNothingWhenTheCameraCannotBeOpened() {
        ImagePickerActivityBase picker = open(new Intent());
        buttons().get(2).performClick();
        // The take button stays enabled and the screen stays open: without a camera the click
        // changes nothing.
        assertTrue(buttons().get(2).isEnabled());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void backReportsTheCancelAndSwitchMovesToTheFrontCamera() {
        ImagePickerActivityBase picker = open(new Intent());
        buttons().get(3).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());

        // Read before the click, so the check holds whatever earlier tests added to the counter.
        int cancelled = ImagePickerWrapperJni.cancelled;
        buttons().get(0).performClick();
        assertEquals(cancelled + 1, ImagePickerWrapperJni.cancelled);
        assertTrue(picker.isFinishing());
        // After back, CameraService holds null rather than the overlay.
        assertNull(cameraService.getTransferredBitmap());
        assertTrue(FlurryAgent.log.contains("logEvent ImagePickerTake {Action=Rotate}"));
        assertTrue(FlurryAgent.log.contains("logEvent ImagePickerTake {Action=Back}"));
    }

    @Test
    public void theGalleryButtonAppearsOnlyWhenAskedAndOpensTheGallery() {
        // With the extra set to false the gallery button is invisible; the second open, without
        // the extra, shows it, so visible is the default.
        open(new Intent().putExtra(ImagePickerActivityBase.EXTRA_SHOW_GALLERY_BUTTON, false));
        assertEquals(View.INVISIBLE, buttons().get(1).getVisibility());

        ImagePickerActivityBase picker = open(new Intent());
        assertEquals(View.VISIBLE, buttons().get(1).getVisibility());
        buttons().get(1).performClick();
        // The click starts GalleryActivity, seen as the next activity that the shadow recorded.
        assertEquals(GalleryActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
