/*
 * Stand-in for the maker's shared library class com.obdera.lib.util.AppUtil (not available from
 * any registry), written from its callers in this tree. It replaces the library's app-info
 * helper: the installed version name of the app.
 */
package com.obdera.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

	/** The app's versionName from its package info, or "" if it cannot be read. */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
