/*
 * Connects the Fyber rewarded-video SDK to the SDK's ad-provider interface. init starts Fyber with
 * configured keys, builds a FyberDelegate that receives Fyber's request callbacks and activity
 * results, and schedules a first ad request. showAd takes the offer Intent held by that delegate
 * and launches it for a result on the UI thread. The delegate then reports the reward and the
 * close, and calls requestAd again. Every request is posted to the activity's UI thread and
 * guarded by a shared in-progress flag.
 */
package com.privotec.publishingsdk.rewardedads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.user.User;
import com.fyber.utils.FyberLogger;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.GlobalData;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;

import java.util.Timer;
import java.util.TimerTask;

public class FyberBridge extends AdsProviderBridgeImpl {

    @SuppressWarnings("FieldCanBeLocal")
    private AdsProviderDelegate mAdsProviderDelegate;
    /**
     * Holds the current offer Intent and drives reward reporting and re-requests; it is also
     * handed to the base class through mProviderDelegate.
     */
    private FyberDelegate mFyberDelegate;
    private Fyber.Settings mFyberService;

    private static final int DEFAULT_REQUEST_CODE = 1000;
    private Activity mActivity;
    /**
     * Passed to startActivityForResult; FyberDelegate matches activity results against this same
     * value.
     */
    private int mRequestCode;
    /**
     * Set while a request is being scheduled or run; it is read by requestAd() from any thread and
     * cleared on the UI thread.
     */
    private Boolean mRequestInProgress;

    @Override
    public void init(final AdsProviderDelegate delegate, final ConfigurationFetcherHelper keys, Activity activity) {
        mRequestInProgress = false;
        String appId = keys.getString("fyberAppId");
        String fyberSecurityToken = keys.getString("fyberClientSecurityToken");
        mActivity = activity;

        GlobalData.Audience audience = ServiceManager.instance().getGlobalData().getAudience();
        // Age goes to Fyber only when the audience mode is known; MIXED_UNKNOWN leaves the user's
        // age unset.
        if (audience.getAudienceMode() != GlobalData.AudienceMode.MIXED_UNKNOWN) {
            User.setAge(audience.getAge());
        }

        FyberLogger.enableLogging(true);
        Fyber fyber = Fyber.with(appId, mActivity);

        // An empty configured token becomes null, so Fyber starts without a security token rather
        // than with an empty one.
        if (fyberSecurityToken == null || fyberSecurityToken.isEmpty()) {
            fyberSecurityToken = null;
        }

        mFyberService = fyber.withSecurityToken(fyberSecurityToken).start();

        // Stays 1000 unless the requestCode key is set; a non-numeric value makes Integer.parseInt
        // throw, and init does not finish.
        mRequestCode = DEFAULT_REQUEST_CODE;
        String requestCode = keys.getString("requestCode");
        if (requestCode != null && !requestCode.isEmpty()) {
            mRequestCode = Integer.parseInt(requestCode);
        }

        mAdsProviderDelegate = delegate;
        mFyberDelegate = new FyberDelegate(delegate, mRequestCode, this);
        mProviderDelegate = mFyberDelegate;

        // The first request waits 10000 ms and starts from a Timer thread, so isAdReady is false
        // right after init.
        requestAd(10000);
    }

    @Override
    public boolean isAdReady() {
        return mFyberDelegate.isReady();
    }

    @Override
    public boolean showAd() {
        // Taking the Intent also clears it, so an offer is shown at most once and isAdReady turns
        // false at once.
        final Intent intent = mFyberDelegate.getAndResetIntent();
        if (intent == null) {
            return false;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("fyber, showAd");

                mAdsProviderDelegate.adWillShow(getName());
                //start an Activity passing the intent provided by the SDK
                try {
                    // The request code lets FyberDelegate's lifecycle listener catch this
                    // activity's result and report the reward.
                    mActivity.startActivityForResult(intent, mRequestCode);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // If no activity can handle the Intent, nothing was shown, so there is no
                    // reward, the ad is reported closed and a new offer is requested immediately.
                    mAdsProviderDelegate.adShouldNotReward(getName());
                    mAdsProviderDelegate.adDidClose(getName());
                    requestAd(0);
                }
            }
        });

        // True only means the launch was posted to the UI thread; failures there are reported
        // through the delegate instead.
        return true;
    }

    @Override
    public void onResume(AppLifeCycleResumeState state) {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public String getName() {
        return "Fyber";
    }

    /**
     * A delay of 0 starts the request on the calling thread at once; any other delay starts it
     * after that many milliseconds from a new Timer's background thread.
     */
    public void requestAd(int delay) {
        if (delay == 0)
            requestAd();
        else {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    requestAd();
                }
            }, delay);
        }
    }

    private void requestAd() {
        // The unlocked check skips the lock in the common case; the second check under the lock
        // lets only one caller set the flag.
        if (mRequestInProgress) return;
        synchronized(this) {
            if (mRequestInProgress) return;
            mRequestInProgress = true;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("fyber, request ad");
                // Results arrive through FyberDelegate's RequestCallback methods, which either
                // store the offer or schedule a retry.
                RewardedVideoRequester.create(mFyberDelegate).notifyUserOnCompletion(false).request(mActivity);
                System.out.println("fyber, request ad done");
                // The flag is cleared as soon as request returns, so it covers scheduling and the
                // call itself, not the wait for Fyber's callback.
                mRequestInProgress = false;
            }
        });
    }

    @Override
    public boolean internalIsAdReady() {
        return isAdReady();
    }
}
