/*
 * Stand-in for the maker's shared library class com.obdera.frame.log.Logger (not available from
 * any registry), written from its callers in this tree. It replaces the library's logger: it
 * writes to the Android log under the given tag.
 */
package com.obdera.frame.log;

import android.util.Log;

public class Logger {

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
