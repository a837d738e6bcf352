package com.privotec.publishingsdk.core.utils;

import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;

/**
 * The SDK's own log: a message is written when its level is within mLogLevel (0 writes nothing).
 */
public class PublishingSDKAppLogger extends AppLifeCycleDelegate {
    private static final String TAG = PublishingSDKAppLogger.class.getSimpleName();
    public int mLogLevel = 0;
    private final String mStore;

    public PublishingSDKAppLogger(String store, PublishingSDKAppInfo appInfo) {
        mStore = store;
    }

    public void log(String tag, String message, int level) {
        if (level > 0 && level <= mLogLevel) {
            Log.println(Log.INFO, TAG, "[" + mStore + "] " + tag + ": " + message);
        }
    }
}
