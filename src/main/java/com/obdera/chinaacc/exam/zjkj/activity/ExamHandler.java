package com.obdera.chinaacc.exam.zjkj.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.adapter.ExamQuestionAdapter;
import com.obdera.chinaacc.exam.zjkj.entity.ExamSnapshot;
import com.obdera.chinaacc.exam.zjkj.util.ExamDataManager;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * The intelligent exam's main-thread side: 400 builds and shows a new exam, 600 restores the
 * saved one, 700 is a countdown tick, 200 the question type of the page shown, 300 an option
 * pick. usedTime holds the seconds left: a new exam starts with the sum of its questions' times
 * (totalTime keeps that limit), and each tick while the screen is in front takes one second off.
 */
class ExamHandler extends Handler {

	static final int MSG_LOAD = 400;
	static final int MSG_RESTORE = 600;
	static final int MSG_TICK = 700;

	private final IntelligentExamActivity activity;

	ExamHandler(IntelligentExamActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD:
			activity.loadQuestions();
			// totalTime is taken right after loadQuestions, so it captures the starting seconds
			// left. Later ticks change only usedTime.
			activity.totalTime = activity.usedTime;
			showExam();
			break;
		case MSG_RESTORE:
			ExamSnapshot snapshot;
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(activity.examFile));
				try {
					snapshot = (ExamSnapshot) in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// An unreadable save is deleted, so the next entry requests a new paper instead of
				// failing on the same file.
				activity.examFile.delete();
				Toast.makeText(activity, "考试记录读取失败，请重新进入", Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			}
			activity.answerMap = snapshot.getPickedOptions();
			activity.questionMap = snapshot.getQuestionMap();
			// A new list is made from the snapshot's ids, so the exam edits its own list.
			activity.questionIds = new ArrayList<String>(snapshot.getQuestionIds());
			activity.usedTime = snapshot.getUsedTime();
			activity.totalTime = snapshot.getTotalTime();
			activity.loadQuestions();
			showExam();
			// The page is set after showExam, which sets up question 0. A move to another page
			// goes through the page listener.
			activity.viewPager.setCurrentItem(snapshot.getCurrentItem());
			break;
		case MSG_TICK:
			// Nothing counts while the screen is hidden, the exam is not running or the screen is
			// closing.
			if (activity.isFinishing() || !activity.isExamStarted || !activity.isVisible) {
				break;
			}
			activity.usedTime--;
			// The label is clamped at 0: a usedTime of -1 displays as 0.
			activity.tvTimer.setText(activity.formatMinutes(Math.max(0, activity.usedTime)));
			if (activity.usedTime <= 0) {
				activity.onExamTimeUp();
			}
			break;
		case ExamDataManager.MSG_QUESTION_TYPE:
			activity.tvQueType.setText((String) msg.obj);
			break;
		case ExamQuestionAdapter.MSG_OPTION_PICKED:
			activity.refreshPages();
			break;
		default:
			break;
		}
	}

	/** Shows the built pages from the first question on and starts the countdown. */
	private void showExam() {
		activity.viewPager.setAdapter(activity.pageAdapter);
		activity.rlProgress.setVisibility(View.GONE);
		// With an empty paper there is no current question, and the favourite icon keeps its
		// previous state.
		if (activity.questionIds != null && activity.questionIds.size() > 0) {
			String id = activity.questionIds.get(0);
			activity.currentQuestion = activity.questionMap.get(id);
			activity.isCollected = activity.collectedIds != null && activity.collectedIds.contains(id);
			activity.ivCollection.setBackgroundResource(activity.isCollected
					? R.drawable.shoucang_btn_selector01 : R.drawable.shoucang_btn_selector00);
		}
		activity.isExamStarted = true;
		activity.startTime = System.currentTimeMillis();
		// The timer shows usedTime, the seconds left. For example, a paper whose questions total
		// 1800 seconds starts at 1800 and drops to 1799 on the first counted tick.
		activity.tvTimer.setText(activity.formatMinutes(activity.usedTime));
		activity.startCountdown(activity.usedTime + "");
	}
}
