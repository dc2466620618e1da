/*
 * Stand-in for the maker's shared library class com.obdera.frame.request.RequestGate (not
 * available from any registry), written from its callers in this tree. It replaces the
 * library's request-expiry cache: it stores when a request (by key) last succeeded, and says
 * whether the given number of days has passed since.
 */
package com.obdera.frame.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

public class RequestGate {

	private static final String PREFS_NAME = "request_time";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/** True when the request was never saved or was saved at least {@code days} days ago. */
	public static boolean needsRequest(int days, String key) {
		long last = prefs().getLong(key, 0);
		return last == 0 || System.currentTimeMillis() - last >= days * DAY_MILLIS;
	}

	/** Records that the request named by key has just succeeded. */
	public static void saveRequestTime(String key) {
		prefs().edit().putLong(key, System.currentTimeMillis()).commit();
	}

	private static SharedPreferences prefs() {
		return BaseApplication.getInstance().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}
}
