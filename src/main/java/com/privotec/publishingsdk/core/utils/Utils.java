/*
 * Static helpers for the SDK: the time in seconds, the connection state from the active network,
 * banner sizes from the screen's size in dp, comparison of JSON arrays, and bucketing of numbers
 * into milestones.
 */
package com.privotec.publishingsdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Pair;

import org.json.JSONArray;

public class Utils {
    /**
     * @return the time now, in seconds
     */
    public static long now() {
        // Integer division drops the milliseconds. For example, 1500 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both give null, which
        // the checks below read as not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public enum BannerSize {
        BannerSizeSmall, BannerSizeMedium, BannerSizeLarge
    }

    /**
     * @return the banner that fits the screen's width: 728x90, 468x60 or 320x50 dp
     */
    public static BannerSize calculateBannerSize(Activity activity, String orientation) {
        // Only the width is compared. For example, a screen 800 dp wide gives Large, 600 gives
        // Medium and 360 gives Small.
        int width = calculateBannerDimension(activity, orientation).first;
        if (width >= 728) {
            return BannerSize.BannerSizeLarge;
        }
        return width >= 468 ? BannerSize.BannerSizeMedium : BannerSize.BannerSizeSmall;
    }

    /**
     * @return a smart banner's width and height in dp: the screen's width, and 32, 50 or 90 by the screen's height
     */
    public static Pair<Integer, Integer> calculateBannerDimension(Activity activity, String orientation) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Pixels divided by density give dp, truncated. For example, 1080 px at density 3.0 gives
        // 360.
        int width = (int) (metrics.widthPixels / metrics.density);
        int height = (int) (metrics.heightPixels / metrics.density);
        // Height picks the banner height: up to 400 dp gives 32, up to 720 gives 50, and anything
        // taller gives 90. For example, a screen 640 dp high gives 50.
        return new Pair<Integer, Integer>(width, height <= 400 ? 32 : height <= 720 ? 50 : 90);
    }

    public static boolean compareJsonArrays(JSONArray first, JSONArray second) {
        // Arrays are equal only when both serialize to identical text, so order matters: [1,2] and
        // [2,1] differ.
        return first.toString().equals(second.toString());
    }

    /**
     * @return the first milestone the value does not pass, or the last one and "+"
     */
    public static String roundTo(int value, int[] milestones) {
        for (int milestone : milestones) {
            // For example, milestones {5,10,20} give "10" for the value 7, "20" for the value 20
            // and "20+" for the value 25. This reads as rounding up only when the milestones
            // ascend.
            if (value <= milestone) {
                return Integer.toString(milestone);
            }
        }
        return milestones[milestones.length - 1] + "+";
    }
}
