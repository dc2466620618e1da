package com.obdera.chinaacc.exam.zjkj.activity;

/** Sends the intelligent exam's handler a tick each second while the exam runs. */
class ExamCountdownTask extends Thread {

	private final IntelligentExamActivity activity;

	ExamCountdownTask(IntelligentExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The loop ends once the exam stops or the screen finishes. An interrupt ends it at once.
		while (activity.isExamStarted && !activity.isFinishing()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			// The handler decides whether a tick counts.
			activity.handler.sendEmptyMessage(ExamHandler.MSG_TICK);
		}
	}
}
