/*
 * Shows a short toast that the model-paper download has finished, using the service's application
 * context; it must run on a thread with a Looper.
 */
package com.obdera.chinaacc.exam.zjkj.service;

import android.widget.Toast;

/**
 * The model papers are downloaded: tells the user.
 */
public class ModelPaperCompleteRunnable implements Runnable {

	private final ModelPaperDownloadService service;

	public ModelPaperCompleteRunnable(ModelPaperDownloadService service) {
		this.service = service;
	}

	@Override
	public void run() {
		Toast.makeText(service.getApplicationContext(), "口袋卷下载完成", Toast.LENGTH_SHORT).show();
	}
}
