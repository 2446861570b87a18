package com.pelrerex.sdk.util;

import java.util.TimeZone;

public class TimeUtil {

	/**
	 * The local offset from UTC now, in seconds: +8:00 gives 28800.
	 */
	public static int getTimeZoneSecond() {
		// The offset is taken at the current instant, so daylight saving time is included.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
	}
}
