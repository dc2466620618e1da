package com.obdera.chinaacc.exam.zjkj.setting;

import android.content.Context;
import android.os.PowerManager;

/**
 * Applies the keep-screen-on setting: init holds a screen wake lock for the app, release lets it
 * go (the screen may dim again).
 */
public class SettingManager {

	private static PowerManager.WakeLock wakeLock;

	/** Keeps the screen on until release() is called. */
	public static synchronized void init(Context context) {
		if (wakeLock == null) {
			// Uses the application context, so the lock keeps no activity alive.
			PowerManager pm = (PowerManager) context.getApplicationContext()
					.getSystemService(Context.POWER_SERVICE);
			// ON_AFTER_RELEASE keeps the screen lit a little longer after release.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, "zjkj:screenlight");
			// Not reference counted, so several init calls are undone by one release.
			wakeLock.setReferenceCounted(false);
		}
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	/** Lets the screen turn off again. */
	public static synchronized void release() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
