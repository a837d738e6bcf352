/*
 * Two callbacks, for the splash being added and removed.
 */
package com.privotec.publishingsdk.services;

public interface SplashDelegate {
    void onSplashAdded();
    void onSplashRemoved();
}
