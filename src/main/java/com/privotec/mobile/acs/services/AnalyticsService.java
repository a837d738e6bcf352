package com.privotec.mobile.acs.services;

/**
 * The game framework's analytics, as its screens log to it.
 */
public interface AnalyticsService {
    void logEventWithParam(String eventName, String param, String value, boolean timed);
}
