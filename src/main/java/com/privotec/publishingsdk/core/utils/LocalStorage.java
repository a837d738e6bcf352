/*
 * Keeps longs in a private SharedPreferences file named after the app's package plus ".psdk", so
 * the values survive restarts.
 */
package com.privotec.publishingsdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the SDK keeps for the app across runs.
 */
public class LocalStorage {
    private final SharedPreferences mPreferences;

    public LocalStorage(Context context) {
        mPreferences = context.getSharedPreferences(context.getPackageName() + ".psdk", Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public void setLong(String key, long value) {
        // apply writes to disk in the background, but getLong sees the new value at once.
        mPreferences.edit().putLong(key, value).apply();
    }
}
