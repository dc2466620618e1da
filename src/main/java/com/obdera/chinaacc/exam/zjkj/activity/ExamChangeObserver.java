package com.obdera.chinaacc.exam.zjkj.activity;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches content://observer/change (exam data changed) and refreshes the main screen's status
 * and report.
 */
class ExamChangeObserver extends ContentObserver {

	private final MainActivity act;

	ExamChangeObserver(MainActivity act, Handler handler) {
		// Change notifications are delivered through the given handler.
		super(handler);
		this.act = act;
	}

	@Override
	public void onChange(boolean selfChange) {
		act.updateUi();
	}
}
