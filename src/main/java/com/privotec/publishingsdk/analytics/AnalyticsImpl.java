/*
 * Sends analytics events to Flurry, taking the Flurry key and crash-report flag from the
 * "analytics" configuration section, with local values built from the constructor arguments. The
 * constructor registers for app life-cycle calls and starts a session on the UI thread. Events are
 * forwarded only after that session has started and a non-empty key is configured. When fetched
 * configuration brings a different key, a new session starts with it, and onStart and onStop
 * resume and end the session following the app's life-cycle calls.
 */
package com.privotec.publishingsdk.analytics;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsImpl extends AppLifeCycleDelegate implements Analytics, ConfigurationFetcherDelegate {


	protected ConfigurationFetcherHelper mConfigurationFetcher;

	public static final String TAG = AnalyticsImpl.class.getSimpleName();
	public static final int MAX_PARAMS = 10;
	public static final int MAX_STRING_LENGTH = 256;
	/**
	 * Allows letters, digits, '-', '_', '.' and space, with at least one character required:
	 * "level_2" matches, while "a!" and "" do not.
	 */
	public static final String VALID_CHARACTERS = "^[a-zA-Z0-9-_\\. ]+$";
	
	public static final String CONFIG_ANALYTICS = "analytics";
	public static final String ANALYTICS_FLURRY_KEY = "flurryKey";
	public static final String ANALYTICS_ENABLE_FLURRY_CRASH_REPORTS = "enableFlurryCrashReports";

	String mKey;

	PublishingSDKAppInfo mAppInfo;
	


  	private AnalyticsImpl(PublishingSDKAppInfo appInfo, String key, boolean enableFlurryCrashReports, AppLifeCycleMgr appLifeCycleMgr) {
  		appLifeCycleMgr.register(this);
    	
    	Map<String,Object> localConfig = new HashMap<String, Object>();
    	localConfig.put(ANALYTICS_FLURRY_KEY, key);
    	localConfig.put(ANALYTICS_ENABLE_FLURRY_CRASH_REPORTS, enableFlurryCrashReports);
    
    	mConfigurationFetcher = new ConfigurationFetcherHelper(localConfig, CONFIG_ANALYTICS, this);
    	// mKey is read right away so startSession can check it. A null or empty key leaves
    	// analytics disabled until configuration supplies one.
    	mKey = mConfigurationFetcher.getString(ANALYTICS_FLURRY_KEY);
 
        mAppInfo = appInfo;
        startSession();
    }
	/**
	 * Formats entries as "key: value" joined by ", ", skipping entries with a null key or value;
	 * {a=1, b=null} gives "a: 1". The order follows the map's iteration.
	 */
	final  void logParams(StringBuilder result, Map<String, String> params)
	{
		boolean appended = false;
		if (params != null)
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null)
					continue;
				
				result
					.append(entry.getKey())
					.append(": ")
					.append(entry.getValue())
					.append(", ");
				appended = true;
			}
		// drop the trailing ", "
		if (appended)
			result.setLength(result.length()-2);
	}

  	/**
  	 * Both flags start false and are set true together on the UI thread in startSession. Every
  	 * event and life-cycle method checks both, so calls made before that runnable runs are
  	 * dropped; mEnabled is also recomputed on each configuration fetch.
  	 */
  	Boolean	mInitialized = false;
  	Boolean	mEnabled = false;

	private void startSession()
	{
		mAppInfo.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The key is checked inside the runnable, so the key in effect when it runs is the
				// one used.
				if (mKey == null || mKey.isEmpty())
					return;
				mEnabled = true;
				mInitialized = true;
				// Crash capture defaults to on when the configuration lacks the flag.
				FlurryAgent.setCaptureUncaughtExceptions(mConfigurationFetcher.getBool(ANALYTICS_ENABLE_FLURRY_CRASH_REPORTS, true));
				FlurryAgent.init(mAppInfo.getActivity(), mKey);
				FlurryAgent.onStartSession(mAppInfo.getActivity(), mKey);
				
			}
		} );	
	}
	
	/**
	 * Only logs warnings: oversized, invalid or null keys and values are still sent, so 12 entries
	 * log one count warning and all 12 are forwarded. Exceptions are caught per entry, so one bad
	 * entry does not stop the others from being checked.
	 */
	private void validateParams(Map<String, String> params) {
		if(params == null) {
			return;
		}
		
		if(MAX_PARAMS < params.size()) {
			Log.w(TAG, "number of parameters ("+ params.size() + ") exceeds the maximum allowed (" + MAX_PARAMS + ")");
		}
		
		for(Map.Entry<String, String> p : params.entrySet()) {
			try{
				
				// The instanceof test is false for null, so these lines act as null checks.
				String key = p.getKey() instanceof String ? p.getKey() : null;
				String value = p.getValue() instanceof String ? p.getValue() : null;
				
				if(key != null && MAX_STRING_LENGTH < key.length()) {
					Log.w(TAG, "At least one parameter's length (" + key.length() + ") exceeds the maximum allowed (" + MAX_STRING_LENGTH + ")");
				}
				
				if(key == null || !key.matches(VALID_CHARACTERS)) {
					Log.w(TAG, "The parameter name: " + key + " contain invalid character");
				}
				
				if(value != null && MAX_STRING_LENGTH < value.length()) {
					Log.w(TAG, "At least one value's length (" + value.length() + ") exceeds the maximum allowed (" + MAX_STRING_LENGTH + ")");
				}
				
				if(value == null || !value.matches(VALID_CHARACTERS)) {
					Log.w(TAG, "The parameter value: " + value + " contain invalid caracter");
				}
			} catch (RuntimeException re) {
				Log.e(TAG, "RuntimeException: " + re.getLocalizedMessage());
			} catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getLocalizedMessage());
            }
		}
	}

	@Override
	public void endLogEvent(final String eventName, final Map<String, String> params) {
		if (mInitialized && mEnabled) {
			validateParams(params);
			mAppInfo.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (params == null) {
						FlurryAgent.endTimedEvent(eventName);
					}
					else
					{
						// The copy is taken when the runnable runs, so changes made to the
						// caller's map before then are still sent.
						Map<String, String> flurryParams = new HashMap<String, String>(params);
						
						FlurryAgent.endTimedEvent(eventName, flurryParams);
					}
						
				}
			} );	
		}

	}

	@Override
	public void logEvent(final String eventName, final Map<String, String> params, final boolean timed) { 
		if (mInitialized && mEnabled) {
			validateParams(params);
			mAppInfo.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (params == null) {
						if (timed)
							FlurryAgent.logEvent(eventName, true);
						else
							FlurryAgent.logEvent(eventName);
						return;
					}
					else
					{
						// As in endLogEvent, the copy is made on the UI thread rather than at call
						// time.
						Map<String, String> flurryParams = new HashMap<String, String>(params);
						
						if (timed)
							FlurryAgent.logEvent(eventName, flurryParams, true);
						else
							FlurryAgent.logEvent(eventName, flurryParams);
					}
						
				}

			} );	
		}
	}

	@Override
	public void logEvent(long targets, String eventName, JSONObject params, boolean timed) {
		Map<String, String> flurryParams = null;
		if (params != null) {
			flurryParams = new HashMap<String, String>();
			// Each value is converted with optString, so {"level":3} becomes "level" -> "3". A
			// null JSONObject stays null and selects the parameterless Flurry calls.
			Iterator<String> keys = params.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				flurryParams.put(key, params.optString(key));
			}
		}
		logEvent(eventName, flurryParams, timed);
	}

	@Override
	public void onConfigurationFetched(boolean fetched) {
		
		String key = mConfigurationFetcher.getString(ANALYTICS_FLURRY_KEY);
		// An empty or missing key disables event logging but does not end a session already
		// running.
		mEnabled = ((key != null) && !key.isEmpty()); 
				
		if (!((key == null) || key.isEmpty())) {
			// The comparison ignores case, so a key that differs only in case does not restart the
			// session.
			if (!key.equalsIgnoreCase(mKey)) {
				mKey = key;
				startSession();
			}
		}
	}
	
	@Override
	public void onStart() {
		if (mInitialized && mEnabled) {
			// Called directly rather than posted to the UI thread, unlike startSession.
			FlurryAgent.onStartSession(mAppInfo.getActivity(), mKey);
		}
	}

	@Override
	public void onStop() {
		if (mInitialized && mEnabled) {
			FlurryAgent.onEndSession(mAppInfo.getActivity() );
		}	
	}
}
