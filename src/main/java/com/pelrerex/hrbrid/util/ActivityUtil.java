package com.pelrerex.hrbrid.util;

import android.app.Activity;

public class ActivityUtil {

    /**
     * False for null, finishing or destroyed activities.
     */
    public static boolean isActivityAlive(Activity activity) {
        // Check this before touching the UI from a callback that may outlive the activity.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
