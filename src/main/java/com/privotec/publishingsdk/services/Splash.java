/*
 * Declares one callback, appIsReady, with no arguments and no result.
 */
package com.privotec.publishingsdk.services;

public interface Splash {
    void appIsReady();
}
