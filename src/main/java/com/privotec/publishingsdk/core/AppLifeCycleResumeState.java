/*
 * Four resume states; PSDKTimeManager resets session time on all but ALCRS_RESUME.
 */
package com.privotec.publishingsdk.core;

public enum AppLifeCycleResumeState {
    ALCRS_NONE, ALCRS_RESUME, ALCRS_NEW_SESSION, ALCRS_RESTART_APP
}
