package com.obdera.chinaacc.exam.zjkj.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdera.chinaacc.exam.zjkj.adapter.ExamQuestionAdapter;
import com.obdera.chinaacc.exam.zjkj.util.ExamDataManager;
import com.obdera.lib.util.TimeUtil;

/**
 * The question screen's main-thread side: 600 shows the loaded questions (and starts the clock),
 * 601 is a clock tick (an exam counts timeRemaining down, a practice counts the seconds spent into
 * timeLimit), 200 the question type of the page shown, 300 an option pick.
 */
class ExamActivityHandler extends Handler {

	static final int MSG_LOADED = 600;
	static final int MSG_TICK = 601;

	private final ExamActivity activity;

	ExamActivityHandler(ExamActivity activity) {
		// The handler is bound to the main looper, so every case touches views on the UI thread
		// whichever thread sends.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOADED:
			activity.buildPages();
			activity.viewPager.setAdapter(activity.pagerAdapter);
			activity.viewPager.setCurrentItem(activity.currentPosition);
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}
			activity.loaded = true;
			activity.isExercise = true;
			activity.timerStart = System.currentTimeMillis();
			if ("exam".equals(activity.center)) {
				activity.timerView.setText(TimeUtil.formatSeconds((int) activity.timeRemaining));
			}
			// The first tick comes a second after the pages appear. Each tick schedules the next,
			// so a single chain runs.
			sendEmptyMessageDelayed(MSG_TICK, 1000);
			break;
		case MSG_TICK:
			// Once the screen is finishing or the exercise has stopped, no further tick is
			// scheduled and the chain ends.
			if (activity.isFinishing() || !activity.isExercise) {
				break;
			}
			// In the background the chain keeps running, but no second is counted.
			if (activity.isForeground) {
				if (!"exam".equals(activity.center)) {
					activity.timeLimit++;
				} else {
					activity.timeRemaining--;
					// The value is clamped so the label never shows negative time, for example -1
					// is shown as 0.
					activity.timerView.setText(TimeUtil.formatSeconds((int) Math.max(0, activity.timeRemaining)));
					if (activity.timeRemaining <= 0) {
						activity.onTimeUp();
						// Time up ends the chain, because no next tick is scheduled.
						break;
					}
				}
			}
			sendEmptyMessageDelayed(MSG_TICK, 1000);
			break;
		case ExamDataManager.MSG_QUESTION_TYPE:
			activity.queTypeView.setText((String) msg.obj);
			break;
		case ExamQuestionAdapter.MSG_OPTION_PICKED:
			activity.refreshAdapters();
			break;
		default:
			break;
		}
	}
}
