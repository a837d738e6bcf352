/*
 * Declares the string names used for analytics events and their parameter keys across the SDK,
 * grouped by feature, and the contract for sending events. One logEvent form takes a string map
 * and a flag for pairing with a start time, and endLogEvent takes the same event name and map. The
 * other form takes a bit mask of target agents and a JSON object.
 */
package com.privotec.publishingsdk.core;

import java.util.Map;

import org.json.JSONObject;

public interface Analytics {
	public static final String ANALYTICS_DEVICE_MODEL =  "Device model";
	/**
	 * AppLifeCycleMgr logs this event name on app ready and on PSDK ready, each time with one
	 * parameter whose key is the launch case and whose value is a seconds bucket such as "1-5".
	 */
	public static final String ANALYTICS_APPLICATION_LAUNCH_TIME = "Application Launch Time";
	public static final String ANALYTICS_OS =  "OS";
	/**
	 * The keys for the configuration fetch report: a connection value and a time value.
	 */
	public static final String ANALYTICS_CONFIGURATION_FETCHER_REPORT = "ConfigurationFetcher time to report";
    public static final String ANALYTICS_CONFIGURATION_FETCHER_CONNECTION = "Connection";
    public static final String ANALYTICS_CONFIGURATION_FETCHER_TIME = "Time";

    // House Ads
    public static final String ANALYTICS_HOUSEADS_EVENT_HOUSE_ADS = "House ads";
	/**
	 * The view event for house ads, with the bundle id as its parameter key.
	 */
	public static final String ANALYTICS_HOUSEADS_EVENT_HOUSE_ADS_VIEW = "House ads View";
	public static final String ANALYTICS_HOUSEADS_PARAM_BUNDLE_ID = "Bundle Id";

    // Run time Configuration
    public static final String ANALYTICS_RTC_EVENT_RUNTIME_CONFIG = "Run Time Config";
	/**
	 * These four strings are parameter names for the run time config event, one for each outcome.
	 */
	public static final String ANALYTICS_RTC_PARAM_SUCCESS = "Success";
	public static final String ANALYTICS_RTC_PARAM_FAILED = "Failed";
	public static final String ANALYTICS_RTC_PARAM_ABORT = "Abort";
	public static final String ANALYTICS_RTC_PARAM_UPTODATE = "UpToDate";

    // Location Manager
	public static final String ANALYTICS_LOCATION_MGR_EVENT_CLICK = "Location Manager Pop Ups - Click";
	public static final String ANALYTICS_LOCATION_MGR_EVENT_IMPRESSION = "Location Manager Pop Ups - Impression";
	public static final String ANALYTICS_LOCATION_MGR_EVENT_LOCATION_SESSION_START_CACHE_TIME = "start session pop up cache - post launch";

	/**
	 * These are parameter values for the location manager click and impression events, naming what
	 * was shown at a location; the abbreviated values are kept exactly as the receiving side
	 * expects them.
	 */
	public static final String ANALYTICS_LOCATION_MGR_PARAM_VIEW = "View";
	public static final String ANALYTICS_LOCATION_MGR_PARAM_REQUEST = "Request";
	public static final String ANALYTICS_LOCATION_MGR_PARAM_INTERSTITIAL = "inter";
	public static final String ANALYTICS_LOCATION_MGR_PARAM_CAMPAIGN = "TT campaign";
	public static final String ANALYTICS_LOCATION_MGR_PARAM_CHARTBOOST = "CB";
	public static final String ANALYTICS_LOCATION_MGR_PARAM_APPSHELF = "app shelf";

	// Application Shelf
	public static final String ANALYTICS_APPSHELF_EVENT_OPEN = "Application Shelf - Open App";
	/**
	 * The app shelf events; the names that follow are their parameter keys, grouped by the event
	 * they belong to.
	 */
	public static final String ANALYTICS_APPSHELF_EVENT_USAGE = "Application Shelf Usage / Duration";
	public static final String ANALYTICS_APPSHELF_EVENT_CLOSED = "AppShelf Closed";
	public static final String ANALYTICS_APPSHELF_EVENT_INSTALLED_APPS_NUM = "Number Of Installed Apps";

	/**
	 * Sent with the shelf events to tell which skin was shown.
	 */
	public static final String ANALYTICS_APPSHELF_PARAM_APPSHELF_SKIN_TYPE = "App Shelf Skin Type";

	public static final String ANALYTICS_APPSHELF_PARAM_OPEN_APP_NAME = "App Name";
	public static final String ANALYTICS_APPSHELF_PARAM_OPEN_APP_NUMBER = "App Number";
	public static final String ANALYTICS_APPSHELF_PARAM_OPEN_PROMO_BOX_TYPE = "Promo Box Type";
	public static final String ANALYTICS_APPSHELF_PARAM_OPEN_TOTAL_APPS_COUNT = "Total Apps Count";

	/**
	 * The key for how far the user scrolled before the shelf closed.
	 */
	public static final String ANALYTICS_APPSHELF_PARAM_CLOSED_SCROLL = "Scroll";

	/**
	 * The installed apps count event reports the number of apps and the location where it was
	 * counted.
	 */
	public static final String ANALYTICS_APPSHELF_PARAM_INSTALLED_APPS_NUM = "Apps Num";
	public static final String ANALYTICS_APPSHELF_PARAM_INSTALLED_LOCATION = "Location";

    // Mediation
	public static final String ANALYTICS_MEDIATION_PARAM_AD_REQUEST = "Ad Request";
	/**
	 * These are the funnel steps for a mediated ad, reported under the banner or the interstitial
	 * event name below.
	 */
	public static final String ANALYTICS_MEDIATION_PARAM_AD_RECEIVED = "Ad Received";
	public static final String ANALYTICS_MEDIATION_PARAM_AD_IMPRESSION = "Ad Impression";
	public static final String ANALYTICS_MEDIATION_PARAM_AD_CLICK = "Ad Click";

	public static final String ANALYTICS_MEDIATION_BANNER_EVENT_TT_MEDIATION = "TT Mediation Banner Ads";

	public static final String ANALYTICS_MEDIATION_INTERSTITIAL_EVENT_TT_MEDIATION = "TT Mediation Interstitial Ad";

    // Rewarded Ads
	public static final String ANALYTICS_REWARDEDADS_EVENT_VIEW = "Rewarded Ads View";
	/**
	 * The reward event is separate from the view event, so views and completed rewards can be
	 * counted apart.
	 */
	public static final String ANALYTICS_REWARDEDADS_EVENT_REWARD = "Rewarded Ads Reward Achieved";

	/**
	 * The provider key and the count of times per session go with the rewarded ads events.
	 */
	public static final String ANALYTICS_REWARDEDADS_PARAM_PROVIDER = "Ad Provider";
	public static final String ANALYTICS_REWARDEDADS_PARAM_COUNTER = "Times Per Session";

	/**
	 * Logs a named event with string parameters; when pairWithStartTime is true, the event is
	 * meant to be closed later by endLogEvent with the same name.
	 */
	public void logEvent(String eventName,  Map<String, String> params, boolean pairWithStartTime);
	/**
	 * Ends an event that was started with pairWithStartTime set to true, attaching any final
	 * parameters.
	 */
	public void endLogEvent(String eventName, Map<String, String> params);
	/**
	 * @param targets the analytics agents to log to, a bit each
	 */
	public void logEvent(long targets, String eventName, JSONObject params, boolean timed);
}
