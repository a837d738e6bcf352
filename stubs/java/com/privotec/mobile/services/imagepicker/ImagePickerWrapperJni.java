// Stand-in for the game's native bridge of the image picker (a JNI class of the cocos2dx game): it keeps what it
// is handed (picked, cancelled).
package com.privotec.mobile.services.imagepicker;

public class ImagePickerWrapperJni {
    public static volatile byte[] picked;
    public static volatile int cancelled;

    public void notifyPicturePicked(byte[] jpeg) {
        picked = jpeg;
    }

    public void notifyPickingCancelled() {
        cancelled++;
    }
}
