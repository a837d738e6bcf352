package com.privotec.mobile.services;

import android.graphics.Bitmap;

/**
 * Hands a bitmap between the game and the image picker: the overlay in, the picture out.
 */
public class CameraService {
    /**
     * Holds one bitmap at a time; each set replaces it, and get does not clear it.
     */
    private Bitmap mBitmap;

    public synchronized void setBitmapToTransfer(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public synchronized Bitmap getTransferredBitmap() {
        return mBitmap;
    }
}
