package com.obdera.chinaacc.exam.zjkj.setting;

import com.obdera.chinaacc.exam.zjkj.entity.DownloadCache;

/**
 * Runs the settings screen's check for new downloads off the main thread and hands the result to
 * its UpdateHandler (also when the screen was paused meanwhile, so that the waiting dialog goes
 * away; the next resume checks again).
 */
public class SyncThread extends Thread {

	private final SettingMainActivity activity;

	public SyncThread(SettingMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The stop flag is cleared first. Left set, hasPending would return false at once.
		DownloadCache.getInstance().setStopped(false);
		boolean pending = activity.checkDownloads();
		// arg1 is 1 when something is pending and 0 otherwise.
		activity.updateHandler.obtainMessage(UpdateHandler.CHECK_DONE, pending ? 1 : 0, 0)
				.sendToTarget();
	}
}
