package com.obdera.chinaacc.exam.zjkj.widget;

import android.os.Handler;
import android.os.Message;

/**
 * Re-tries the content pushes an ExamView got before its page had loaded: what 1 is the question
 * content, what 2 the parent material (obj is the HTML).
 */
class ExamViewHandler extends Handler {

	private final ExamView view;

	ExamViewHandler(ExamView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other what values are ignored. obj must be a String, or the cast throws.
		if (msg.what == 1) {
			view.loadContent((String) msg.obj);
		} else if (msg.what == 2) {
			view.loadParent((String) msg.obj);
		}
	}
}
