package com.pelrerex.sdk.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class StringUtil {
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * A UTC time in seconds as local date and time.
	 */
	public static String getDate(int utcSec) {
		// Multiplying by 1000L keeps the product a long; int arithmetic would overflow past
		// 2147483 seconds.
		return DATE_FORMAT.format(new Date(utcSec * 1000L));
	}

	/**
	 * A "type-material" code such as "22-4".
	 */
	public static boolean checkDeviceCode(String deviceCode) {
		return deviceCode != null && Pattern.matches("^\\d{1,4}-\\d{1,9}$", deviceCode);
	}

	/**
	 * A dotted IPv4 address such as "192.168.1.10".
	 */
	public static boolean checkIP(String ip) {
		return ip != null && Pattern.matches("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$", ip);
	}

	/**
	 * The last path segment of a URL, without query: "http://h/a/fw.bin?x=1" gives "fw.bin".
	 */
	public static String getFileNameFromUrl(String url) {
		// The URL is cut at the first ? or #. A URL ending in / gives "", and one with no / gives
		// the whole path.
		String path = url.split("[?#]")[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
