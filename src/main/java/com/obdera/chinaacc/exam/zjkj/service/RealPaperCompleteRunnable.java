/*
 * Shows a short toast that the past-paper download has finished, using the service's application
 * context; it must run on a Looper thread.
 */
package com.obdera.chinaacc.exam.zjkj.service;

import android.widget.Toast;

/**
 * The past papers are downloaded: tells the user.
 */
public class RealPaperCompleteRunnable implements Runnable {

	private final RealPaperDownloadService service;

	public RealPaperCompleteRunnable(RealPaperDownloadService service) {
		this.service = service;
	}

	@Override
	public void run() {
		Toast.makeText(service.getApplicationContext(), "历年真题下载完成", Toast.LENGTH_SHORT).show();
	}
}
