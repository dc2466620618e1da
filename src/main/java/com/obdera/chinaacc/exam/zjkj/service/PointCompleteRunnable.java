/*
 * Shows a short toast that the knowledge-point download has finished, using the service's
 * application context; it must run on a Looper thread.
 */
package com.obdera.chinaacc.exam.zjkj.service;

import android.widget.Toast;

/**
 * The knowledge-point questions are downloaded: tells the user.
 */
public class PointCompleteRunnable implements Runnable {

	private final PointDownloadService service;

	public PointCompleteRunnable(PointDownloadService service) {
		this.service = service;
	}

	@Override
	public void run() {
		Toast.makeText(service.getApplicationContext(), "知识点下载完成", Toast.LENGTH_SHORT).show();
	}
}
