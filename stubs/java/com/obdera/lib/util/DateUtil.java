/*
 * Stand-in for the maker's shared library class com.obdera.lib.util.DateUtil (not available from
 * any registry), written from its callers in this tree. It replaces the library's date
 * formatting: "yyyy-MM-dd HH:mm:ss", the form of the requests' "time" parameter.
 */
package com.obdera.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}
}
