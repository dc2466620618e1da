package com.obdera.chinaacc.exam.zjkj.service;

import android.widget.Toast;

/**
 * The network went away during the model-paper download: tells the user.
 */
public class ModelPaperPartErrorRunnable implements Runnable {

	private final ModelPaperDownloadService service;

	public ModelPaperPartErrorRunnable(ModelPaperDownloadService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Shown with the application context rather than the service. It must run on a thread with
		// a looper.
		Toast.makeText(service.getApplicationContext(), "网络已断开，口袋卷下载中断", Toast.LENGTH_SHORT).show();
	}
}
