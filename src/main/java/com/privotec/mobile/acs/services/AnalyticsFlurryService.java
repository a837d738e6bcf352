/*
 * Sends the app's analytics calls to the static Flurry agent, writing a debug log line before each
 * event. The one-, two- and three-parameter overloads and the plain event call build parallel name
 * and value lists and pass them to logEventWithParams, which does the actual send. start opens a
 * Flurry session on the application context and stop closes it. Every public method except stop
 * catches any exception and prints its stack trace, so a Flurry failure never reaches the caller.
 */
package com.privotec.mobile.acs.services;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsFlurryService extends IAnalyticsInterface {

	
	/**
	 * Builds the parameter part of the debug log line, e.g. params [a, b] and values [1, 2] give "
	 * 'a'='1'; 'b'='2';". It returns an empty string when the two lists differ in length.
	 */
	private String paramsToString(List<String> params, List<String> values) {
		String out = "";
		if (!(params.size() == values.size())) {
			return out;
		}
		StringBuilder strB = new StringBuilder();
		if (params.size() > 0) {
			for (int i = 0; i < params.size(); i++) {
				strB.append(" '").append(params.get(i)).append("'='").append(values.get(i)).append("';");
			}
		}
		return strB.toString();
	}

	@Override
	public void endTimedEvent(String eventName) {
		try {
			StringBuilder strB = new StringBuilder();
			strB.append("Analytics end timed event: '").append(eventName).append("'");
			Log.d("Analytics", strB.toString());

			FlurryAgent.endTimedEvent(eventName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logEvent(String eventName, boolean timed) {
		try {
			logEventWithParams(eventName, new ArrayList<String>(), new ArrayList<String>(), timed);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logEventWithParam(String eventName, String param1, String value1, boolean timed) {
		try {
			List<String> paramList = new ArrayList<String>();
			paramList.add(param1);
			List<String> valueList = new ArrayList<String>();
			valueList.add(value1);

			logEventWithParams(eventName, paramList, valueList, timed);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logEventWithParam2(String eventName, String param1, String value1, String param2, String value2, boolean timed) {
		try {
			List<String> paramList = new ArrayList<String>();
			paramList.add(param1);
			paramList.add(param2);
			List<String> valueList = new ArrayList<String>();
			valueList.add(value1);
			valueList.add(value2);
			logEventWithParams(eventName, paramList, valueList, timed);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logEventWithParam3(String eventName, String param1, String value1, String param2, String value2, String param3, String value3, boolean timed) {
		try {
			List<String> paramList = new ArrayList<String>();
			paramList.add(param1);
			paramList.add(param2);
			paramList.add(param3);
			List<String> valueList = new ArrayList<String>();
			valueList.add(value1);
			valueList.add(value2);
			valueList.add(value3);
			logEventWithParams(eventName, paramList, valueList, timed);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logEventWithParams(String eventName, List<String> params, List<String> values, boolean timed) {
		try {
			Map<String, String> flurryParams = new HashMap<String, String>();
			// At most 10 parameters are passed on
			for (int i = 0; i < params.size() && i < 10; i++) {
				flurryParams.put(params.get(i), values.get(i));
			}

			StringBuilder strB = new StringBuilder();
			strB.append("Analytics event: '").append(eventName).append("'; Timed: ").append(timed);
			// With no parameters the log line ends after the timed flag.
			if (params.size() > 0) {
				strB.append("; Params: ").append(paramsToString(params, values));
			}

			Log.d("Analytics", strB.toString());

			// When timed is true, Flurry keeps the event open until endTimedEvent is called with
			// the same name.
			FlurryAgent.logEvent(eventName, flurryParams, timed);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendView(String screenName) {
		try {
			FlurryAgent.onPageView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void start(String apiKey, Activity context) {
		try {
			FlurryAgent.setLogEvents(true);
			// The session is opened on the application context rather than on the activity passed
			// in.
			FlurryAgent.onStartSession(context.getApplicationContext(), apiKey);
			FlurryAgent.setLogEvents(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stop(Activity context) {
		// This call has no try/catch, so any exception from Flurry propagates to the caller.
		FlurryAgent.onEndSession(context.getApplicationContext());
	}
}
