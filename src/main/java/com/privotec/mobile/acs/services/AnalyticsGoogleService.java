/*
 * Reports to a Google Analytics Tracker, sending untimed events at once as one sendEvent per name
 * and value pair. Timed events are only recorded locally: hashMap keeps, per event name, one entry
 * per pair with its start time. endTimedEvent turns each entry into a sendTiming and drops the
 * name. mTracker is set only in start, so start must run before sendView, any untimed event, or
 * ending a stored timed event.
 */
package com.privotec.mobile.acs.services;

import android.app.Activity;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnalyticsGoogleService extends IAnalyticsInterface {
	
	private GoogleAnalytics mInstance;
	private Tracker mTracker;
	/**
	 * Maps an event name to its pending timed entries. An event with no parameters is stored as a
	 * single entry with null key and value.
	 */
	private HashMap<String, List<eventData>> hashMap;
	
	public AnalyticsGoogleService(){
		hashMap = new HashMap<String, List<eventData>>();
	}

	@Override
	public void endTimedEvent(String eventName) {
		long endTime = System.currentTimeMillis();
		List<eventData> data = hashMap.get(eventName);

		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				long time = endTime - data.get(i).m_startTime;
				// Example: started at 1000 and ended at 4500 gives 3500 ms, which is sent.
				// Durations of zero or less, or of one hour or more, are dropped.
				if (( time > 0)
						&& (time < (3600*1000))) {
					mTracker.sendTiming(eventName, time, data.get(i).m_key, data.get(i).m_value);
				}
			}
		}

		// The entry is removed even when nothing was sent, so a second end call for the same name
		// does nothing.
		hashMap.remove(eventName);
	}

	@Override
	public void logEvent(String eventName, boolean timed) {

		if (timed) {

			// Starting the same timed event again discards the earlier pending entries and resets
			// the start time.
			hashMap.remove(eventName);

			List<eventData> eventsList = new ArrayList<eventData>();
			eventsList.add(new eventData(null, null, System.currentTimeMillis()));
			hashMap.put(eventName, eventsList);

		} else {
			mTracker.sendEvent(eventName, null, null, 1l);
		}
	}

	@Override
	public void logEventWithParam(String eventName, String param1, String value1, boolean timed) {
		if (timed) {
			hashMap.remove(eventName);

			List<eventData> eventsList = new ArrayList<eventData>();
			eventsList.add(new eventData(param1, value1, System.currentTimeMillis()));

			hashMap.put(eventName, eventsList);
		} else {

			mTracker.sendEvent(eventName, param1, value1, 1l);
		}
	}

	@Override
	public void logEventWithParam2(String eventName, String param1, String value1, String param2, String value2, boolean timed) {
		if (timed) {
			hashMap.remove(eventName);

			List<eventData> eventsList = new ArrayList<eventData>();
			eventsList.add(new eventData(param1, value1, System.currentTimeMillis()));
			eventsList.add(new eventData(param2, value2, System.currentTimeMillis()));

			hashMap.put(eventName, eventsList);
		} else {

			mTracker.sendEvent(eventName, param1, value1, 1l);
			// Only the first pair carries value 1 and the rest carry 0, so the values of the hits
			// sum to 1.
			mTracker.sendEvent(eventName, param2, value2, 0l);
		}
	}

	@Override
	public void logEventWithParam3(String eventName, String param1, String value1, String param2, String value2, String param3, String value3, boolean timed) {
		if (timed) {
			hashMap.remove(eventName);

			List<eventData> eventsList = new ArrayList<eventData>();
			eventsList.add(new eventData(param1, value1, System.currentTimeMillis()));
			eventsList.add(new eventData(param2, value2, System.currentTimeMillis()));
			eventsList.add(new eventData(param3, value3, System.currentTimeMillis()));

			hashMap.put(eventName, eventsList);
		} else {

			mTracker.sendEvent(eventName, param1, value1, 1l);
			mTracker.sendEvent(eventName, param2, value2, 0l);
			mTracker.sendEvent(eventName, param3, value3, 0l);
		}
	}

	@Override
	public void logEventWithParams(String eventName, List<String> params, List<String> values, boolean timed) {
		if (timed) {
			hashMap.remove(eventName);

			List<eventData> eventsList = new ArrayList<eventData>();

			// With an empty params list a timed call stores an empty list and an untimed call
			// sends nothing. If values is shorter than params, get throws to the caller, since
			// there is no catch here.
			for (int i = 0; i < params.size(); i++) {
				eventsList.add(new eventData(params.get(i), values.get(i), System.currentTimeMillis()));
			}

			hashMap.put(eventName, eventsList);
		} else {

			for (int i = 0; i < params.size(); i++) {
				// Here every pair carries value 1, unlike the fixed-count overloads above.
				mTracker.sendEvent(eventName, params.get(i), values.get(i), 1l);
			}
		}
	}

	@Override
	public void sendView(String screenName) {
		mTracker.sendView(screenName);
	}

	@Override
	public void start(String trackingId, Activity context) {
		mInstance = GoogleAnalytics.getInstance(context);
		mTracker = mInstance.getTracker(trackingId);
	}

	@Override
	public void stop(Activity context) {
		// NOP - it is not supposed to do anything.
	}
}
