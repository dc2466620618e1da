package com.obdera.chinaacc.exam.zjkj.service;

import android.widget.Toast;

/**
 * No network when the knowledge-point download was to start: tells the user.
 */
public class PointStartErrorRunnable implements Runnable {

	private final PointDownloadService service;

	public PointStartErrorRunnable(PointDownloadService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Uses the application context. It must be called on a thread that has a looper.
		Toast.makeText(service.getApplicationContext(), "网络不可用，无法开始下载知识点", Toast.LENGTH_SHORT).show();
	}
}
