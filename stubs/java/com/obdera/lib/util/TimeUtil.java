/*
 * Stand-in for the maker's shared library class com.obdera.lib.util.TimeUtil (not available from
 * any registry), written from its callers in this tree. It replaces the library's duration
 * formatting: a number of seconds as "HH:mm:ss".
 */
package com.obdera.lib.util;

import java.util.Locale;

public class TimeUtil {

	/** The seconds as hours, minutes and seconds, e.g. 3725 → "01:02:05". */
	public static String formatSeconds(int seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60,
				seconds % 60);
	}
}
