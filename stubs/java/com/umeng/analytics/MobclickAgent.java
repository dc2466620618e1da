/*
 * Plain stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent (not
 * served by Maven Central), with the members the code calls. The SDK counts page visits and
 * reports crashes to Umeng; this one only writes the visits to the log and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context.getClass().getName());
	}
}
