/*
 * Parses the referrer extra of an incoming broadcast and saves selected values as JSON in the
 * app's external cache. The referrer string is split into key=value pairs. af_sub1 is copied as a
 * string, and af_sub2 is URL-decoded and parsed as a JSON object. The file is written only when at
 * least one of the two keys was added.
 */
package com.privotec.publishingsdk.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * A broadcast receiver that will get the referral information from Google Play when installing an application.
 *
 */
public class IRBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = IRBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        JSONObject outputJson = new JSONObject();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Log.e(TAG, "Extras:");
            // Every extra and its value is logged before parsing.
            for (String s : extras.keySet()) {
                Log.e(TAG, s + " -> " + extras.get(s));
            }
            String referrerString = extras.getString("referrer");
            if (referrerString != null && !referrerString.isEmpty()) {
                // Pairs are split on & and then on =, and only pieces with exactly two parts are
                // kept. So a=b=c is dropped, and so is a=, since split drops the trailing empty
                // string. A repeated key keeps its last value.
                String[] referrerSplit = referrerString.split("&");
                HashMap<String, String> referrerMap = new HashMap<>();
                for (String keyAndValue : referrerSplit) {
                    if (keyAndValue.contains("=")) {
                        String[] kvStrings = keyAndValue.split("=");
                        if (kvStrings.length == 2) {
                            referrerMap.put(kvStrings[0], kvStrings[1]);
                        }
                    }
                }

                // add af_sub1 to json if exists
                if (referrerMap.containsKey("af_sub1")) {
                    try {
                        outputJson.put("af_sub1", referrerMap.get("af_sub1"));
                    } catch (JSONException e) {
                        Log.w(TAG, "referrer did not contain 'af_sub1'. will not add it. exception - " +
                                e.getMessage());
                    }
                } else {
                    Log.w(TAG, "referrer did not contain 'af_sub1'. will not add it.");
                }

                // add af_sub2 to json if exists
                if (referrerMap.containsKey("af_sub2")) {
                    String afSub2DataString = referrerMap.get("af_sub2");
                    if (!afSub2DataString.isEmpty()) {
                        try {
                            // The value is URL-decoded as UTF-8 before parsing; for example
                            // %7B%22x%22%3A1%7D becomes {"x":1} and is stored as a nested object,
                            // not as a string.
                            outputJson.put("af_sub2", new JSONObject(URLDecoder.decode(afSub2DataString, "UTF-8")));
                        } catch (JSONException e) {
                            // An af_sub2 value that is not valid JSON is logged and left out,
                            // while af_sub1 can still be saved.
                            Log.e(TAG, "failed to parse appsFlyer data - " +
                                    afSub2DataString + ". exception - " + e.getMessage());
                        } catch (UnsupportedEncodingException e) {
                            Log.e(TAG, "failed to parse appsFlyer data - " +
                                    afSub2DataString + ". exception - " + e.getMessage());
                        }
                    } else {
                        Log.w(TAG, "referrer did not contain 'af_sub2'. will not add it.");
                    }
                }
            }
        } else {
            Log.e(TAG, "Extras are null");
        }

        // length() counts keys, so ir.json is written only when af_sub1 or af_sub2 was added;
        // otherwise nothing is written.
        if (outputJson.length() > 0) {
            PublishingSDKFileUtils fileUtils = new PublishingSDKFileUtils();
            // Targets a ttpsdk folder under the external cache directory, creating the folder
            // before writing ir.json into it.
            String cacheDir = context.getExternalCacheDir() + "/ttpsdk";
            fileUtils.makeDir(cacheDir);
            fileUtils.saveStringToFile(cacheDir + "/ir.json", outputJson.toString());
        } else {
            Log.v(TAG, "intent received, but no data was recorded, will not send event.");
        }
    }
}
