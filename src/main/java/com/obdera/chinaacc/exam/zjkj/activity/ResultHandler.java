package com.obdera.chinaacc.exam.zjkj.activity;

import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.exam.zjkj.util.ExamDataManager;

/**
 * The wrong-question practice's messages: MSG_LOADED (the questions are loaded: build the pages,
 * show the first and start the clock) and ExamDataManager's question-type name of the page shown.
 * Option picks (ExamQuestionAdapter) are already in the activity's answers.
 */
class ResultHandler extends Handler {

	/**
	 * This must differ from ExamDataManager.MSG_QUESTION_TYPE, because both arrive at this
	 * handler.
	 */
	static final int MSG_LOADED = 100;

	private final DoErrorQuestionActivity activity;

	ResultHandler(DoErrorQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOADED:
			activity.refreshPages();
			// The pages are built before the adapter is set, so the pager's first layout already
			// sees them.
			activity.viewPager.setAdapter(activity.pageAdapter);
			activity.reload();
			activity.updateCollectState(0);
			// The clock starts only once the first page shows; SubmitPositiveListener skips the
			// time while this is still 0.
			activity.startTime = System.currentTimeMillis();
			break;
		case ExamDataManager.MSG_QUESTION_TYPE:
			activity.queTypeText.setText((String) msg.obj);
			break;
		default:
			break;
		}
	}
}
