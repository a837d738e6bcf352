/*
 * Banner controls: show and hide, state queries, and the ad height as a float.
 */
package com.privotec.publishingsdk.services;

public interface Banners {
    boolean show();
    void hide();
    boolean isShown();
    boolean isActive();
    boolean shouldScaleScene();
    boolean isBlockingViewNeeded();
    float getAdHeight();
}
