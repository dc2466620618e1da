package com.obdera.chinaacc.exam.zjkj.activity;

import android.os.SystemClock;

/** Sends the intelligent exam's handler a tick each second while the exam runs. */
class ExamCountdownTask extends Thread {

	private final IntelligentExamActivity activity;

	ExamCountdownTask(IntelligentExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		while (activity.isExamStarted && !activity.isFinishing()) {
			SystemClock.sleep(1000);
			activity.handler.sendEmptyMessage(ExamHandler.MSG_TICK);
		}
	}
}
