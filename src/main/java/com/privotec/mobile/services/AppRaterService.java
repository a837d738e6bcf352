package com.privotec.mobile.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.privotec.mobile.acs.services.ActionUtilsWrapperJni;
import com.privotec.mobile.acs.services.AnalyticsService;
import com.privotec.mobile.acs.services.AppLauncherService;
import com.privotec.mobile.acs.services.ApplicationService;
import com.privotec.mobile.acs.services.ConfigurationService;
import com.privotec.mobile.acs.services.di.DI;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Decides when to offer a rate-the-app dialog, using counters in the "apprater" shared
 * preferences. Timing, text and package settings are static, so they are shared across instances.
 */
@Singleton
public class AppRaterService {

    // Default values
    private static double mDaysUntilPrompt = 3;
    private static int mLaunchesUntilPrompt = 3;
    private static double mDaysBeforeReminding = 3;
    private static boolean mRateAlways = false;

    private static Handler mMainThreadHandler = null;

    // Dialog text values - can be changed
    private static String mAppTitle;
    private static String mAppMessage;
    private static String mAppRateButton;
    private static String mAppLaterButton;

    static String mAppPackageName = "";
    Activity mainActivity;

    @Inject
    private ApplicationService mApplicationService;

    @Inject
    ConfigurationService mConfigurationService;

    /**
     * With showDialog false, the && skips the condition check entirely, so nothing is counted or
     * written. That is the case when called from setMainActivity.
     */
    public void app_launched(boolean showDialog) {

        SharedPreferences prefs = mainActivity.getSharedPreferences("apprater", 0);
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        if (showDialog && ratingConditionsHaveBeenMetImpl(prefs, editor, false)) {
            // The check above already stored the incremented count in this same editor. This later
            // put overrides it when the editor commits.
            editor.putLong("launch_count", 0);

            // remind me
            editor.putLong("remaind_me_date", System.currentTimeMillis());
            if (showDialog) {
                Message msg = new Message();
                msg.what = 4;

                // Requires setMainActivity to have set the handler; otherwise this throws a
                // NullPointerException.
                mMainThreadHandler.sendMessage(msg);
            }
        }
        editor.commit();

    }

    /**
     * Read-only check. The current launch is counted in the comparison, but nothing is committed.
     */
    public boolean ratingConditionsHaveBeenMet() {
        SharedPreferences prefs = mainActivity.getSharedPreferences("apprater", 0);
        return ratingConditionsHaveBeenMetImpl(prefs, prefs.edit(), true);
    }

    /**
     * Returns true only with an active network and either mRateAlways, or all of these: a
     * first-launch date stored on an earlier call, mDaysUntilPrompt days since then, a launch
     * count including this one of at least mLaunchesUntilPrompt, no rating yet, and either no
     * reminder date or mDaysBeforeReminding days since it.
     */
    public boolean ratingConditionsHaveBeenMetImpl(SharedPreferences prefs, SharedPreferences.Editor editor, boolean dontWriteParams) {
        long launch_count = prefs.getLong("launch_count", 0);
        launch_count++;

        if (!dontWriteParams)
            editor.putLong("launch_count", launch_count);

        boolean result = false;

        // Get connectivity manager and test to see if it's possible to access the network or wifi.

        ConnectivityManager conMgr = (ConnectivityManager) mApplicationService.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, nothing else runs, so the first-launch date is not recorded either.
        if (conMgr.getActiveNetworkInfo() == null) {
        } else {

            if (mRateAlways) {
                result = true;
            } else {

                Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
                // The first call that has a network only records the date and returns false.
                if (date_firstLaunch == 0) {
                    date_firstLaunch = System.currentTimeMillis();

                    if (!dontWriteParams)
                        editor.putLong("date_firstlaunch", date_firstLaunch);
                } else {
                    // Wait at least n days before opening
                    if (System.currentTimeMillis() >= date_firstLaunch +
                            (mDaysUntilPrompt * 24 * 60 * 60 * 1000))
                        if (launch_count >= mLaunchesUntilPrompt)
                            if (!prefs.getBoolean("already_rated_this_app", false)) {

                                Long date_remindMe = prefs.getLong("remaind_me_date", 0);


                                if (date_remindMe == 0) {
                                    result = true;
                                } else if (System.currentTimeMillis() >= date_remindMe + (mDaysBeforeReminding * 24 * 60 * 60 * 1000)) {
                                    result = true;
                                }
                            }

                }
            }
        }
        return result;
    }

    public void setMainActivity(Activity activity, Handler mainThreadHandler) {
        mainActivity = activity;
        mMainThreadHandler = mainThreadHandler;

        app_launched(false);
    }

    /**
     * -1 for any numeric argument keeps the current value. The package name is always replaced.
     */
    public void setParams(String appPackageName, double days_until_prompt, int launches_until_prompt, double days_before_reminding) {
        mAppPackageName = appPackageName;
        if (days_until_prompt != -1)
            mDaysUntilPrompt = days_until_prompt;
        if (launches_until_prompt != -1)
            mLaunchesUntilPrompt = launches_until_prompt;
        if (days_before_reminding != -1) {
            mDaysBeforeReminding = days_before_reminding;
        }
    }

    public void setRateAlways(boolean rate_always) {
        mRateAlways = rate_always;
    }

    public void setTextParams(String app_message, String app_title, String app_rateButton, String app_laterButton) {
        mAppTitle = app_title;
        mAppMessage = app_message;
        mAppRateButton = app_rateButton;
        mAppLaterButton = app_laterButton;
    }

    public void showRateDialog(final Context context, final AppLauncherService appLauncherService) {

        // mAppPackageName starts as "", so the dialog is skipped only if setParams was given null.
        if (mAppPackageName != null) {

            final Dialog dialog = new Dialog(context);
            dialog.setTitle(mAppTitle);

            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);

            TextView tv = new TextView(context);
            tv.setText(mAppMessage);
            tv.setWidth(240);
            tv.setPadding(4, 0, 4, 10);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            ll.addView(tv);

            Button b1 = new Button(context);
            b1.setText(mAppRateButton);
            b1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the app as rated before the store is checked, so the conditions stay
                    // false afterwards even if no store page opens.
                    SharedPreferences prefs = context.getSharedPreferences("apprater", 0);

                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        editor.putBoolean("already_rated_this_app", true);
                        editor.commit();
                    }

                    String appUrl = null;
                    String eventName = null;

                    String sstore = mConfigurationService.get("store");

                    if (sstore != null) {

                        AnalyticsService analyticsService = DI.getRootInjector().getInstance(AnalyticsService.class);

                        // Only "google" and "amazon" lead to a store page. Any other value just
                        // closes the dialog.
                        if (sstore.equals("google")) {
                            appUrl = "https://play.google.com/store/apps/details?id=";
                            appUrl += mAppPackageName;
                            eventName = AnalyticsService.FLURRY_EVENT_APP_RATER_GOOGLE;
                        } else if (sstore.equals("amazon")) {
                            appUrl = "http://www.amazon.com/gp/mas/dl/android?p=";// Amazon Android
                            appUrl += mAppPackageName;
                            eventName = AnalyticsService.FLURRY_EVENT_APP_RATER_AMAZON;
                        }

                        if (appUrl != null && eventName != null) {

                            ActionUtilsWrapperJni bw = new ActionUtilsWrapperJni();
                            boolean disableRun = bw.displayGateBeforeRateUs(appUrl);
                            // The store page opens and the event is logged only when
                            // displayGateBeforeRateUs returns true.
                            if (disableRun) {
                                appLauncherService.OpenAppImpl(" ", appUrl);

                                analyticsService.logEventWithParam(eventName, AnalyticsService.FLURRY_PARAM_APP_NAME, mAppPackageName, false);
                            }

                        }

                    }
                    dialog.dismiss();
                }
            });
            ll.addView(b1);

            Button b2 = new Button(context);
            b2.setText(mAppLaterButton);
            b2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ll.addView(b2);

            dialog.setContentView(ll);
            dialog.show();
        }

    }

    public void start() {
        if (Cocos2dxActivity.LOG_ENABLE)
            System.out.println("In start of App Rater");
        // Counts this launch and may show the dialog.
        app_launched(true);
    }
}
