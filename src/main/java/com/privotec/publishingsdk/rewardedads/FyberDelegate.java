/*
 * Receives Fyber's request callbacks and the results of launched offers, and keeps the single
 * offer Intent that FyberBridge shows. An available offer is stored, reported ready and expires
 * after 300000 ms through a Timer. No offer or a request error clears it and asks FyberBridge to
 * retry in 60000 ms. When a launched offer returns, its engagement status decides between reward
 * and no reward, then the offer is cleared and a new one is requested at once. mIntent is shared
 * between the UI thread, Timer threads and FyberBridge.
 */
package com.privotec.publishingsdk.rewardedads;

import android.content.Intent;
import android.util.Log;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.ServiceManager;

import java.util.Timer;
import java.util.TimerTask;

public class FyberDelegate extends ProvidersDelegate implements RequestCallback{

    private static final String TAG = FyberDelegate.class.getSimpleName();
    private static final int RESULT_OK = -1;
    private Intent mIntent;
    private int mRequestCode;
    /**
     * Expiry timer for the held offer; null when none is pending.
     */
    private Timer mTimer;
    private FyberBridge mFyberBridge;


    public FyberDelegate(AdsProviderDelegate delegate, int requestCode, FyberBridge fyberBridge) {
        assert delegate != null;
        mRequestCode = requestCode;
        mDelegate = delegate;
        mFyberBridge = fyberBridge;
        mEnabled = true;
        mTimer = null;
        // Registers under the name Fyber, the same name passed with every delegate call in this
        // class.
        mDelegate.registerProvider("Fyber");

        // Listens for activity results through the app lifecycle manager and forwards only those
        // with the bridge's request code; any other code returns false.
        ServiceManager.instance().getAppLifeCycleMgr().register(new AppLifeCycleDelegate() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

                //check if notification is ours
                if (requestCode == mRequestCode)
                    return FyberDelegate.this.onActivityResult(requestCode, resultCode, data);

                return false;
            }
        });
    }

    public Intent getAndResetIntent() {
        // Reads and clears in one step, so a second call returns null until a new offer arrives.
        Intent out = mIntent; mIntent = null; return out;
    }

    public boolean isReady() {
        return mIntent != null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data){

        //instead of checking the request code we need to check the result
        if (data  == null) {
            Log.e(TAG, "Fyber, onActivityResult called with null data !");
            mDelegate.adShouldNotReward("Fyber");
            mDelegate.adDidClose("Fyber");
            mIntent = null;
            mFyberBridge.requestAd(0);
            return true;
        }

        String engagementResult = data.getStringExtra("ENGAGEMENT_STATUS");

        // Only a status of exactly CLOSE_FINISHED gives a reward; a missing status or any other
        // value reports no reward.
        if (engagementResult != null && engagementResult.compareTo("CLOSE_FINISHED") == 0) {
            mDelegate.adShouldReward("Fyber");
        } else {
            mDelegate.adShouldNotReward("Fyber");
        }
        mDelegate.adDidClose("Fyber");
        mDelegate.adIsNotReady("Fyber");
        mIntent = null;
        mFyberBridge.requestAd(0);

        return true;

    }

    @Override
    public void onAdAvailable(Intent intent) {
        Log.d(TAG, "Fyber, ad is ready");
        mIntent = intent;
        mDelegate.adIsReady("Fyber");
        // 300000 ms: a stored offer that is not shown is dropped and replaced after five minutes.
        reScheduleTimer(300000);
    }

    void reScheduleTimer(long time) {
        // Cancelling the previous timer leaves only the latest offer's expiry pending.
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer=null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread: the held offer is discarded, reported not ready and
                // replaced by a fresh request.
                mIntent = null;
                mDelegate.adIsNotReady("Fyber");
                mFyberBridge.requestAd(0);
            }
        }, time);
    }

    @Override
    public void onAdNotAvailable(AdFormat adFormat) {
        Log.d(TAG, "Fyber, brand engage offers not available");
        mIntent = null;
        mDelegate.adIsNotReady("Fyber");
        // Cancelling the expiry timer stops it from firing an extra request on top of the retry
        // below.
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer=null;
        }
        // 60000 ms: retries after one minute when no offer was available.
        mFyberBridge.requestAd(60000);
    }

    @Override
    public void onRequestError(RequestError requestError) {
        Log.d(TAG, "Fyber, failed to get add, error: " + requestError.toString());
        mIntent = null;
        mDelegate.adIsNotReady("Fyber");
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer=null;
        }
        mFyberBridge.requestAd(60000);
    }
}
