package com.privotec.mobile.acs.services;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsFlurryService extends IAnalyticsInterface {

	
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
	public void logEvent(String eventName, boolean async) {
		try {
			logEventWithParams(eventName, new ArrayList<String>(), new ArrayList<String>(), async);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logEventWithParam(String eventName, String string, String string2, boolean async) {
		try {
			List<String> _params = new ArrayList<String>();
			_params.add(string);
			List<String> _values = new ArrayList<String>();
			_values.add(string2);

			logEventWithParams(eventName, _params, _values, async);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logEventWithParam2(String eventName, String string, String string2, String string3, String string4, boolean async) {
		try {
			List<String> _params = new ArrayList<String>();
			_params.add(string);
			_params.add(string3);
			List<String> _values = new ArrayList<String>();
			_values.add(string2);
			_values.add(string4);
			logEventWithParams(eventName, _params, _values, async);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logEventWithParam3(String eventName, String string, String string2, String string3, String string4, String string5, String string6, boolean async) {
		try {
			List<String> _params = new ArrayList<String>();
			_params.add(string);
			_params.add(string3);
			_params.add(string5);
			List<String> _values = new ArrayList<String>();
			_values.add(string2);
			_values.add(string4);
			_values.add(string6);
			logEventWithParams(eventName, _params, _values, async);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logEventWithParams(String eventName, List<String> params, List<String> values, boolean async) {
		try {
			Map<String, String> _params = new HashMap<String, String>();
			// At most 10 parameters are passed on
			for (int i = 0; i < params.size() && i < 10; i++) {
				_params.put(params.get(i), values.get(i));
			}

			StringBuilder strB = new StringBuilder();
			strB.append("Analytics event: '").append(eventName).append("'; Timed: ").append(async);
			if (params.size() > 0) {
				strB.append("; Params: ").append(paramsToString(params, values));
			}

			Log.d("Analytics", strB.toString());

			FlurryAgent.logEvent(eventName, _params, async);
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
			FlurryAgent.onStartSession(context.getApplicationContext(), apiKey);
			FlurryAgent.setLogEvents(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stop(Activity context) {
		FlurryAgent.onEndSession(context.getApplicationContext());
	}
}
