package com.privotec.mobile.acs.services;

import android.app.Activity;
import android.graphics.PointF;
import android.util.DisplayMetrics;

/**
 * Helpers of the game framework.
 */
public class UtilsService {
    /**
     * @return the scale from the cocos2dx design resolution (768x1024, or 1024x768 in landscape) to the screen
     */
    public PointF getFactorFromCocosToAndroid(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        boolean landscape = metrics.widthPixels > metrics.heightPixels;
        return new PointF(metrics.widthPixels / (landscape ? 1024f : 768f), metrics.heightPixels / (landscape ? 768f : 1024f));
    }
}
