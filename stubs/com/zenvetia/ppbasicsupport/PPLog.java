/*
 * Stand-in for the maker's basic-support library (com.zenvetia.ppbasicsupport), which can't be had:
 * its log calls, written to Android's Log.
 */
package com.zenvetia.ppbasicsupport;

import android.util.Log;

public class PPLog {
	public static void debugLog(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void debugLog(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void releaseLog(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void releaseLog(String tag, String msg, Throwable tr) {
		Log.i(tag, String.valueOf(msg), tr);
	}
}
