package com.obdera.chinaacc.exam.zjkj.service;

import android.widget.Toast;

/**
 * No network when the past-paper download was to start: tells the user.
 */
public class RealPaperStartErrorRunnable implements Runnable {

	private final RealPaperDownloadService service;

	public RealPaperStartErrorRunnable(RealPaperDownloadService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Uses the application context. Toast.makeText must run on a thread that has a looper.
		Toast.makeText(service.getApplicationContext(), "网络不可用，无法开始下载历年真题", Toast.LENGTH_SHORT).show();
	}
}
