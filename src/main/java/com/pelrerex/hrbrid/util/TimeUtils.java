/*
 * Reports the device's current UTC offset in hours and whether the clock uses 24-hour format.
 */
package com.pelrerex.hrbrid.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtils {

    public static float getTimeZone(){
        TimeZone tz = TimeZone.getDefault();
        Calendar c = Calendar.getInstance();
        int off = tz.getRawOffset() + c.get(Calendar.DST_OFFSET);
        // Truncates toward zero at two decimals: +5:45 is 20,700,000 ms, which gives 5.75.
        return ((int)((off / 1000f / 60f / 60f) * 100)) / 100f;
    }


    public static boolean is24HourMode(Context context) {
        return DateFormat.is24HourFormat(context);
    }



}
