/*
 * Sends the SDK's log messages to the Android log at info level.
 */
package com.pelrerex.sdk.util;

import android.util.Log;

public class SdkLog {
	private static final String TAG = "sdk";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}
}
