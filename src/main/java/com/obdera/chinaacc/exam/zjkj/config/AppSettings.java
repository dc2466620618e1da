package com.obdera.chinaacc.exam.zjkj.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * The app's stored preferences (SharedPreferences "zjkj_settings"): the logged-in user, the
 * chosen subject, the switches of the settings screen, and the last update times of the
 * downloads.
 */
public class AppSettings {

	private static final String PREFS_NAME = "zjkj_settings";

	private static final String KEY_UID = "uid";
	private static final String KEY_PKEY = "pkey";
	private static final String KEY_LOGIN_NAME = "loginName";
	private static final String KEY_USER_NAME = "userName";
	/** "0" until the guide was shown once. */
	private static final String KEY_GUIDE_FLAG = "guideFlag";
	/** The chosen subject's site-course id; "" when none was chosen. */
	private static final String KEY_SUBJECT_ID = "currentSubjectId";
	/** The keep-screen-on switch. */
	private static final String KEY_SCREEN_LIGHT = "screenLight";
	private static final String KEY_WIFI_ONLY = "wifiOnly";
	/** Set when the favourites or wrong questions changed, so that the history lists reload. */
	private static final String KEY_REFRESH_NEEDED = "refreshNeeded";
	private static final String KEY_ONLINE_MODE = "onlineMode";
	/** The total time the app was used, in seconds. */
	private static final String KEY_USE_TIME = "useTime";
	private static final String KEY_UPDATE_TIME = "updateTime_";
	private static final String KEY_POINT_UPDATE_TIME = "pointUpdateTime_";
	private static final String KEY_PAPER_UPDATE_TIME = "paperUpdateTime_";

	/** The preferences themselves (also read directly for the "RegisterAgreement" flag). */
	public static SharedPreferences preferences = open();

	private static AppSettings instance;

	private final SharedPreferences prefs;

	private AppSettings(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	private static SharedPreferences open() {
		return BaseApplication.getInstance().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	public static synchronized AppSettings getInstance() {
		// Looked up on every call. A different SharedPreferences object (another application
		// instance) rebuilds the singleton and the public field.
		SharedPreferences current = open();
		if (instance == null || instance.prefs != current) {
			preferences = current;
			instance = new AppSettings(current);
		}
		return instance;
	}

	// ---- user ----

	public String getUid() {
		return prefs.getString(KEY_UID, "");
	}

	public void setUid(String uid) {
		// All setters use commit, which writes on the calling thread before returning.
		prefs.edit().putString(KEY_UID, uid).commit();
	}

	public String getPkey() {
		return prefs.getString(KEY_PKEY, "");
	}

	public void setPkey(String pkey) {
		prefs.edit().putString(KEY_PKEY, pkey).commit();
	}

	public String getLoginName() {
		return prefs.getString(KEY_LOGIN_NAME, "");
	}

	public void setLoginName(String loginName) {
		prefs.edit().putString(KEY_LOGIN_NAME, loginName).commit();
	}

	public String getUserName() {
		return prefs.getString(KEY_USER_NAME, "");
	}

	public void setUserName(String userName) {
		prefs.edit().putString(KEY_USER_NAME, userName).commit();
	}

	// ---- launch and subject ----

	/** "0" on the first launch (the guide was never shown). */
	public String getFirstLaunchFlag() {
		// Reads the guide flag. It is "0" until setGuideFlag stores something else.
		return prefs.getString(KEY_GUIDE_FLAG, "0");
	}

	public void setGuideFlag(String flag) {
		prefs.edit().putString(KEY_GUIDE_FLAG, flag).commit();
	}

	public String getCurrentSubjectId() {
		return prefs.getString(KEY_SUBJECT_ID, "");
	}

	public void setCurrentSubjectId(String siteCourseId) {
		prefs.edit().putString(KEY_SUBJECT_ID, siteCourseId).commit();
	}

	/** The chosen subject's site-course id (the same value as getCurrentSubjectId). */
	public String getSiteCourseId() {
		return getCurrentSubjectId();
	}

	/** Adds the seconds of one session to the stored total use time. */
	public void saveUseTime(long seconds) {
		// Adds to the stored total: a stored 120 plus 30 seconds stores 150.
		prefs.edit().putLong(KEY_USE_TIME, prefs.getLong(KEY_USE_TIME, 0) + seconds).commit();
	}

	// ---- switches ----

	/** Whether the keep-screen-on setting is on (the splash starts the setting manager then). */
	public boolean isSettingEnabled() {
		return isScreenLightOn();
	}

	public boolean isScreenLightOn() {
		return prefs.getBoolean(KEY_SCREEN_LIGHT, false);
	}

	public void setScreenLightOn(boolean on) {
		prefs.edit().putBoolean(KEY_SCREEN_LIGHT, on).commit();
	}

	public boolean isWifiOnly() {
		return prefs.getBoolean(KEY_WIFI_ONLY, false);
	}

	public void setWifiOnly(boolean wifiOnly) {
		prefs.edit().putBoolean(KEY_WIFI_ONLY, wifiOnly).commit();
	}

	// ---- flags ----

	public boolean isRefreshNeeded() {
		return prefs.getBoolean(KEY_REFRESH_NEEDED, false);
	}

	public void setRefreshNeeded(boolean needed) {
		prefs.edit().putBoolean(KEY_REFRESH_NEEDED, needed).commit();
	}

	/** Marks the favourites as changed, so that the history lists reload. */
	public void setFavoritesChanged(boolean changed) {
		setRefreshNeeded(changed);
	}

	public boolean isOnlineMode() {
		// Defaults to true, and this class has no setter for the key.
		return prefs.getBoolean(KEY_ONLINE_MODE, true);
	}

	// ---- generic values ----

	public void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	/** The stored value, or null when none was stored. */
	public String getString(String key) {
		return prefs.getString(key, null);
	}

	// ---- update times ("" when never updated) ----

	/** The update time of the course's chapters and points (getCenterInfo4CTA). */
	public String getUpdateTime(String courseId) {
		// The key is the prefix plus the id, e.g. "updateTime_42" for course "42".
		return prefs.getString(KEY_UPDATE_TIME + courseId, "");
	}

	public void setUpdateTime(String courseId, String time) {
		prefs.edit().putString(KEY_UPDATE_TIME + courseId, time).commit();
	}

	public String getPointUpdateTime(String courseId) {
		return prefs.getString(KEY_POINT_UPDATE_TIME + courseId, "");
	}

	/**
	 * Arguments are (time, courseId), the reverse of setUpdateTime and setPaperUpdateTime.
	 */
	public void setPointUpdateTime(String time, String courseId) {
		prefs.edit().putString(KEY_POINT_UPDATE_TIME + courseId, time).commit();
	}

	/** type 0: model papers, 1: real papers. */
	public void setPaperUpdateTime(String courseId, int type, String time) {
		// For type 1 and course "42" the key is "paperUpdateTime_1_42".
		prefs.edit().putString(KEY_PAPER_UPDATE_TIME + type + "_" + courseId, time).commit();
	}

	/** type 0: model papers, 1: real papers ("" when never downloaded). */
	public String getPaperUpdateTime(String courseId, int type) {
		return prefs.getString(KEY_PAPER_UPDATE_TIME + type + "_" + courseId, "");
	}
}
