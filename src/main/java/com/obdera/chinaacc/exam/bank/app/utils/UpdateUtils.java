package com.obdera.chinaacc.exam.bank.app.utils;

import com.obdera.chinaacc.exam.bank.app.prefs.AppPreference;

/**
 * The date ("yyyy-MM-dd") of the last app-update prompt that the user dismissed.
 */
public class UpdateUtils {

	/**
	 * Stored through AppPreference's plain string values, in the same file as its fixed keys.
	 */
	private static final String KEY_LAST_UPDATE_DATE = "lastUpdateDate";

	/** The stored date, or null when none was stored. */
	public static String getLastUpdateDate() {
		return AppPreference.getInstance().getString(KEY_LAST_UPDATE_DATE, null);
	}

	/**
	 * Stored as given; nothing checks the "yyyy-MM-dd" form.
	 */
	public static void saveUpdateDate(String date) {
		AppPreference.getInstance().putString(KEY_LAST_UPDATE_DATE, date);
	}
}
