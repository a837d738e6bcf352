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
				if (( time > 0)
						&& (time < (3600*1000))) {
					mTracker.sendTiming(eventName, time, data.get(i).m_key, data.get(i).m_value);
				}
			}
		}

		hashMap.remove(eventName);
	}

	@Override
	public void logEvent(String eventName, boolean async) {

		if (async) {

			hashMap.remove(eventName);

			List<eventData> eventsList = new ArrayList<eventData>();
			eventsList.add(new eventData(null, null, System.currentTimeMillis()));
			hashMap.put(eventName, eventsList);

		} else {
			mTracker.sendEvent(eventName, null, null, 1l);
		}
	}

	@Override
	public void logEventWithParam(String eventName, String string, String string2, boolean async) {
		if (async) {
			hashMap.remove(eventName);

			List<eventData> eventsList = new ArrayList<eventData>();
			eventsList.add(new eventData(string, string2, System.currentTimeMillis()));

			hashMap.put(eventName, eventsList);
		} else {

			mTracker.sendEvent(eventName, string, string2, 1l);
		}
	}

	@Override
	public void logEventWithParam2(String eventName, String string, String string2, String string3, String string4, boolean async) {
		if (async) {
			hashMap.remove(eventName);

			List<eventData> eventsList = new ArrayList<eventData>();
			eventsList.add(new eventData(string, string2, System.currentTimeMillis()));
			eventsList.add(new eventData(string3, string4, System.currentTimeMillis()));

			hashMap.put(eventName, eventsList);
		} else {

			mTracker.sendEvent(eventName, string, string2, 1l);
			mTracker.sendEvent(eventName, string3, string4, 0l);
		}
	}

	@Override
	public void logEventWithParam3(String eventName, String string, String string2, String string3, String string4, String string5, String string6, boolean async) {
		if (async) {
			hashMap.remove(eventName);

			List<eventData> eventsList = new ArrayList<eventData>();
			eventsList.add(new eventData(string, string2, System.currentTimeMillis()));
			eventsList.add(new eventData(string3, string4, System.currentTimeMillis()));
			eventsList.add(new eventData(string5, string6, System.currentTimeMillis()));

			hashMap.put(eventName, eventsList);
		} else {

			mTracker.sendEvent(eventName, string, string2, 1l);
			mTracker.sendEvent(eventName, string3, string4, 0l);
			mTracker.sendEvent(eventName, string5, string6, 0l);
		}
	}

	@Override
	public void logEventWithParams(String eventName, List<String> params, List<String> values, boolean async) {
		if (async) {
			hashMap.remove(eventName);

			List<eventData> eventsList = new ArrayList<eventData>();

			for (int i = 0; i < params.size(); i++) {
				eventsList.add(new eventData(params.get(i), values.get(i), System.currentTimeMillis()));
			}

			hashMap.put(eventName, eventsList);
		} else {

			for (int i = 0; i < params.size(); i++) {
				mTracker.sendEvent(eventName, params.get(i), values.get(i), 1l);
			}
		}
	}

	@Override
	public void sendView(String screenName) {
		mTracker.sendView(screenName);
	}

	@Override
	public void start(String trackingId, Activity _context) {
		mInstance = GoogleAnalytics.getInstance(_context);
		mTracker = mInstance.getTracker(trackingId);
	}

	@Override
	public void stop(Activity context) {
		// NOP - it is not supposed to do anything.
	}
}
