package com.obdera.chinaacc.exam.zjkj.activity;

/**
 * Loads a new intelligent exam: the pages hold views (ExamView is a WebView), so the handler
 * builds and shows them on the main thread.
 */
class ExamLoadTask implements Runnable {

	private final IntelligentExamActivity activity;

	ExamLoadTask(IntelligentExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// This only posts the message. The handler makes the views on the main thread.
		activity.handler.sendEmptyMessage(ExamHandler.MSG_LOAD);
	}
}
