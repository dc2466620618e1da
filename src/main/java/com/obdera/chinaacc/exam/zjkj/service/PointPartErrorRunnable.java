package com.obdera.chinaacc.exam.zjkj.service;

import android.widget.Toast;

/**
 * The network went away during the knowledge-point download: tells the user.
 */
public class PointPartErrorRunnable implements Runnable {

	private final PointDownloadService service;

	public PointPartErrorRunnable(PointDownloadService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Shown with the application context. Toast.makeText needs a thread that has a looper.
		Toast.makeText(service.getApplicationContext(), "网络已断开，知识点下载中断", Toast.LENGTH_SHORT).show();
	}
}
