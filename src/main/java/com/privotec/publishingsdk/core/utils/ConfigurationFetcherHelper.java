/*
 * Holds one service's configuration as a map copied at construction. When a ConfigurationFetcher
 * is running, it subscribes so that each fetch merges the fetched section for its key over the
 * current values before calling the owner's delegate. Every read goes through get, which locks the
 * map and turns JSONObject.NULL into null. The typed getters convert loosely: strings parse as
 * numbers or booleans, maps and JSON objects convert both ways, and values of the wrong type give
 * the default or null.
 */
package com.privotec.publishingsdk.core.utils;

import android.util.Log;

import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read access to a service's configuration, given as a JSONObject or a Map. Built with a service key and a
 * delegate, it registers with the running ConfigurationFetcher: each fetch overlays the fetched section of that
 * key on the local values, then tells the delegate.
 */
public class ConfigurationFetcherHelper implements ConfigurationFetcherDelegate {
    private static final String TAG = ConfigurationFetcherHelper.class.getSimpleName();
    /**
     * Every read and merge locks this map, so merges from fetch callbacks do not interleave with
     * reads.
     */
    private final HashMap<String, Object> mValues = new HashMap<String, Object>();
    private final String mKey;
    private final ConfigurationFetcherDelegate mDelegate;

    public ConfigurationFetcherHelper(JSONObject json, String key, ConfigurationFetcherDelegate delegate) {
        this(toMap(json), key, delegate);
    }

    public ConfigurationFetcherHelper(Map<String, Object> values, String key, ConfigurationFetcherDelegate delegate) {
        if (values != null) {
            // Entries are copied shallowly, so nested maps stay shared with the caller.
            mValues.putAll(values);
        }
        mKey = key;
        mDelegate = delegate;
        ConfigurationFetcher fetcher = ServiceManager.instance() == null ? null : ServiceManager.instance().getConfigurationFetcher();
        // Registering needs a key, a delegate and a running fetcher. Without any of them the
        // helper keeps its local values and never refreshes.
        if (key != null && delegate != null && fetcher != null) {
            fetcher.addConfigurationFetcherDelegate(this);
        }
    }

    @Override
    public void onConfigurationFetched(boolean fetched) {
        // Fetched keys replace local keys with the same name, and keys absent from the section
        // keep their old values. A null section leaves everything as it was.
        Map<String, Object> section = ServiceManager.instance().getConfigurationFetcher().getDictionary(mKey);
        if (section != null) {
            synchronized (mValues) {
                mValues.putAll(section);
            }
        }
        // The delegate is called even when nothing was merged, and it receives the fetcher's flag.
        mDelegate.onConfigurationFetched(fetched);
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> rc = new HashMap<String, Object>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                rc.put(key, json.opt(key));
            }
        }
        return rc;
    }

    private Object get(String key) {
        Object value;
        synchronized (mValues) {
            value = mValues.get(key);
        }
        // JSONObject.NULL, which is stored for a JSON null, reads as missing, so the getters
        // return their default.
        return value == JSONObject.NULL ? null : value;
    }

    public Map<String, Object> getMap() {
        synchronized (mValues) {
            // Returns a copy, so callers cannot change the helper's values and do not see later
            // merges.
            return new HashMap<String, Object>(mValues);
        }
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getMap(String key) {
        Object value = get(key);
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    @SuppressWarnings("unchecked")
    public JSONObject getJSONObject(String key) {
        Object value = get(key);
        if (value instanceof Map) {
            // For example, a Map value {"a":1} becomes a JSONObject. A String value is parsed as
            // JSON, and bad JSON is logged and yields null.
            return new JSONObject((Map<String, Object>) value);
        }
        if (value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                Log.e(TAG, "getJSONObject " + key + ": " + e.getMessage());
            }
        }
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray getJSONArray(String key) {
        Object value = get(key);
        if (value instanceof Collection) {
            return new JSONArray((Collection<?>) value);
        }
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public String getString(String key) {
        Object value = get(key);
        // Any non-null value is rendered with toString, so the number 5 reads as "5".
        return value == null ? null : value.toString();
    }

    public String getString(String key, String defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : value;
    }

    public boolean getBool(String key, boolean defaultValue) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Strings parse case-insensitively, and only "true" is true. So "yes" gives false rather
        // than the default, while other types give the default.
        return value instanceof String ? Boolean.parseBoolean((String) value) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        // The narrowing cast wraps a long outside the int range. For example, 4294967297 gives 1.
        return (int) getLong(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        Object value = get(key);
        if (value instanceof Number) {
            // A Number truncates toward zero, so 2.9 gives 2. A string must be a whole number, so
            // "2.9" or "" falls back to the default.
            return ((Number) value).longValue();
        }
        try {
            return value instanceof String ? Long.parseLong((String) value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
