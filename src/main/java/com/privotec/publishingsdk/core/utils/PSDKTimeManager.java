package com.privotec.publishingsdk.core.utils;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;

/**
 * Keeps the time the app spent in the foreground in this session.
 */
public class PSDKTimeManager extends AppLifeCycleDelegate {
    private long mSessionTime = 0;
    private long mResumedAt = -1;

    @Override
    public synchronized void onResume(AppLifeCycleResumeState state) {
        if (state != AppLifeCycleResumeState.ALCRS_RESUME) {
            mSessionTime = 0;
        }
        mResumedAt = System.currentTimeMillis();
    }

    @Override
    public synchronized void onPaused() {
        if (mResumedAt >= 0) {
            mSessionTime += System.currentTimeMillis() - mResumedAt;
            mResumedAt = -1;
        }
    }

    /**
     * @return the time in the foreground this session, in milliseconds
     */
    public synchronized long getTotalSessionTime() {
        return mSessionTime + (mResumedAt >= 0 ? System.currentTimeMillis() - mResumedAt : 0);
    }
}
