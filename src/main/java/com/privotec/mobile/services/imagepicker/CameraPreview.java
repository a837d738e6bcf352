/*
 * A SurfaceView that shows a camera's live preview: setCamera keeps the camera, binds it to this
 * view's surface holder and starts the preview, and reset stops that preview and drops the camera.
 */
package com.privotec.mobile.services.imagepicker;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera's preview surface.
 */
public class CameraPreview extends SurfaceView {
    private static final String TAG = CameraPreview.class.getSimpleName();
    private Camera mCamera;

    public CameraPreview(Context context) {
        super(context);
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
        // A null camera is stored but nothing starts, so a later reset has nothing to stop.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            } catch (IOException e) {
                // The failure is only logged; the camera stays held, so reset still calls
                // stopPreview on it.
                Log.e(TAG, "failed to start the preview: " + e.getMessage());
            }
        }
    }

    public void reset() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera = null;
        }
    }
}
