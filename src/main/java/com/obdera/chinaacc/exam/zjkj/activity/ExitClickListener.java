package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;

import com.obdera.chinaacc.exam.zjkj.R;

/**
 * The buttons of the intelligent exam's exit popup: save the exam and leave (it is restored the
 * next time), leave without saving (a saved exam is dropped), or go on answering.
 */
class ExitClickListener implements View.OnClickListener {

	private final IntelligentExamActivity activity;

	ExitClickListener(IntelligentExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.exitWindow.dismiss();
		int id = v.getId();
		if (id == R.id.btn_exit_save) {
			activity.saveExamState();
			activity.finish();
		} else if (id == R.id.btn_exit_quit) {
			// Without examFile, the next entry requests a newly composed paper.
			activity.examFile.delete();
			activity.finish();
		} else {
			// Going on resumes the countdown, since ticks are ignored while isVisible is false.
			activity.isVisible = true;
		}
	}
}
