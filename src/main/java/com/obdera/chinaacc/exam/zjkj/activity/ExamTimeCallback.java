package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;

import com.obdera.chinaacc.exam.zjkj.task.ExamTimeLoader;
import com.obdera.chinaacc.exam.zjkj.util.ExamTimeScheduler;
import com.obdera.frame.request.RequestGate;

/**
 * End of the main screen's exam time request: a fresh date is marked as requested now; either
 * way the stored exam date of the course is shown as the countdown.
 */
class ExamTimeCallback implements ExamTimeLoader.Callback {

	private final MainActivity act;
	private final String courseId;

	ExamTimeCallback(MainActivity act, String courseId) {
		this.act = act;
		this.courseId = courseId;
	}

	@Override
	public void onLoaded() {
		// The request time is recorded only after a successful load.
		RequestGate.saveRequestTime("getCourseExamTime.shtm");
		showStoredExamTime();
	}

	@Override
	public void onFailed() {
		showStoredExamTime();
	}

	private void showStoredExamTime() {
		act.examTimeInfo = act.courseDao.getExamTime(courseId);
		// When no date is stored, the countdown layout is left as it was.
		if (act.examTimeInfo != null) {
			ExamTimeScheduler.setExamTime(act.examTimeInfo.getExamTime());
			act.countDownLayout.setVisibility(View.VISIBLE);
			// Message 2 draws the countdown at once instead of waiting for the next timer tick.
			act.handler.sendEmptyMessage(2);
		}
	}
}
