package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.entity.ExamSnapshot;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/**
 * The buttons of the exit popup of an exam: save the exam in paperFile and leave (it is restored
 * the next time the paper is opened), leave without saving, or go on answering.
 */
class ExitClickHandler implements View.OnClickListener {

	private final ExamActivity activity;

	ExitClickHandler(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The popup is dismissed for every button, including going on.
		activity.exitDialog.dismiss();
		int id = v.getId();
		if (id == R.id.btn_exit_save) {
			ExamSnapshot snapshot = new ExamSnapshot();
			snapshot.setAnswerMap(activity.answerMap);
			snapshot.setQuestionMap(activity.questionMap);
			snapshot.setQuestionIds(activity.questionIds);
			snapshot.setCurrentItem(activity.viewPager.getCurrentItem());
			// The stored value is the limit minus the seconds remaining. For example, a limit of
			// 3600 with 3000 remaining gives 600.
			snapshot.setUsedTime(activity.timeLimit - activity.timeRemaining);
			snapshot.setTotalTime(activity.timeLimit);
			try {
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(activity.paperFile));
				try {
					out.writeObject(snapshot);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				// A failed write is only logged, and the screen still closes.
				e.printStackTrace();
			}
			activity.finish();
		} else if (id == R.id.btn_exit_quit) {
			// Without the file, the next opening of the paper starts afresh.
			activity.paperFile.delete();
			activity.finish();
		} else {
			// Going on lets the clock count again, since ticks only count while isForeground is
			// true.
			activity.isForeground = true;
		}
	}
}
