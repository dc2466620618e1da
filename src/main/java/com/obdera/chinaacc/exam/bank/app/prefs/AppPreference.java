/*
 * Wraps one private SharedPreferences file, named by NAME: it reads the chosen major position,
 * major id and entry type, writes the major position, subject tag and subject id, and reads and
 * writes plain string keys. Each setter writes with commit, which stores the change before
 * returning. getInstance keeps one wrapper but rebuilds it when the running application hands back
 * a different preferences object.
 */
package com.obdera.chinaacc.exam.bank.app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * The bank screens' preferences: the chosen major and subject, plus plain string values.
 */
public class AppPreference {

	private static final String NAME = "bank_preference";
	private static final String KEY_MAJOR_POSITION = "majorPosition";
	private static final String KEY_MAJOR_ID = "majorId";
	private static final String KEY_ENTRY_TYPE = "entryType";
	private static final String KEY_SUBJECT_TAG = "subjectTag";
	private static final String KEY_SUBJECT_ID = "subjectId";

	private static AppPreference instance;
	private final SharedPreferences preferences;

	private AppPreference(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	/** The store of the running application (a new application opens its own preferences). */
	public static synchronized AppPreference getInstance() {
		SharedPreferences current = BaseApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// Compared by reference: a new wrapper is made only when none is cached or the cached one
		// wraps another object than the one just fetched.
		if (instance == null || instance.preferences != current) {
			instance = new AppPreference(current);
		}
		return instance;
	}

	public String getString(String key, String def) {
		return preferences.getString(key, def);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/** The list position of the chosen major, -1 when none was chosen. */
	public int getMajorPosition() {
		return preferences.getInt(KEY_MAJOR_POSITION, -1);
	}

	public void saveMajorPosition(int position) {
		preferences.edit().putInt(KEY_MAJOR_POSITION, position).commit();
	}

	public String getMajorId() {
		// Returns "" when no major id is stored.
		return preferences.getString(KEY_MAJOR_ID, "");
	}

	public int getEntryType() {
		// Returns 0 when no entry type is stored.
		return preferences.getInt(KEY_ENTRY_TYPE, 0);
	}

	public void saveSubjectTag(String subjectTag) {
		preferences.edit().putString(KEY_SUBJECT_TAG, subjectTag).commit();
	}

	public void saveSubjectId(String subjectId) {
		preferences.edit().putString(KEY_SUBJECT_ID, subjectId).commit();
	}
}
