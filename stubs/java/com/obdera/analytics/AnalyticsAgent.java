/*
 * Stand-in for the maker's analytics library class com.obdera.analytics.AnalyticsAgent (not
 * available from any registry), written from its callers in this tree. The real agent tags the
 * usage statistics with the logged-in user; this one keeps the user and writes it to the log,
 * and sends nothing anywhere.
 */
package com.obdera.analytics;

import android.util.Log;

public class AnalyticsAgent {

	private static String uid;

	/** The user the following statistics belong to. */
	public static void setUser(String userId, String pkey) {
		uid = userId;
		Log.i("AnalyticsAgent", "user " + uid);
	}
}
