package com.obdera.chinaacc.exam.zjkj.service;

import android.widget.Toast;

/**
 * No network when the model-paper download was to start: tells the user.
 */
public class ModelPaperStartErrorRunnable implements Runnable {

	private final ModelPaperDownloadService service;

	public ModelPaperStartErrorRunnable(ModelPaperDownloadService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Uses the application context. Toast.makeText must be called on a thread that has a
		// looper.
		Toast.makeText(service.getApplicationContext(), "网络不可用，无法开始下载口袋卷", Toast.LENGTH_SHORT).show();
	}
}
