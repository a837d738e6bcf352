/*
 * Declares the contract for an analytics agent: start and stop it with an API key and an activity,
 * log events with zero to three named parameters or with lists of names and values, end timed
 * events and record screen views. Because it also implements AnalyticsService, an agent serves
 * that interface's single-parameter logging as well.
 */
package com.privotec.mobile.acs.services;

import android.app.Activity;

import java.util.List;

/**
 * An analytics agent of the game framework (AnalyticsFlurryService is the Flurry one).
 */
public abstract class IAnalyticsInterface implements AnalyticsService {
    public abstract void start(String apiKey, Activity context);

    public abstract void stop(Activity context);

    public abstract void logEvent(String eventName, boolean timed);

    public abstract void logEventWithParam2(String eventName, String param1, String value1, String param2, String value2, boolean timed);

    public abstract void logEventWithParam3(String eventName, String param1, String value1, String param2, String value2, String param3, String value3, boolean timed);

    public abstract void logEventWithParams(String eventName, List<String> params, List<String> values, boolean timed);

    public abstract void endTimedEvent(String eventName);

    public abstract void sendView(String screenName);
}
