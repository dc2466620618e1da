package com.obdera.chinaacc.exam.zjkj.service;

import android.widget.Toast;

/**
 * The network went away during the past-paper download: tells the user.
 */
public class RealPaperPartErrorRunnable implements Runnable {

	private final RealPaperDownloadService service;

	public RealPaperPartErrorRunnable(RealPaperDownloadService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Shown with the application context rather than the service. It needs a thread that has a
		// looper.
		Toast.makeText(service.getApplicationContext(), "网络已断开，历年真题下载中断", Toast.LENGTH_SHORT).show();
	}
}
