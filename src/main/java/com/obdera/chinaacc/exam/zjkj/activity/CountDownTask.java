package com.obdera.chinaacc.exam.zjkj.activity;

import java.util.TimerTask;

/** Ticks the main screen's exam countdown once a second while the screen is in front. */
class CountDownTask extends TimerTask {

	private final MainActivity act;

	CountDownTask(MainActivity act) {
		this.act = act;
	}

	@Override
	public void run() {
		// Ticks are dropped while the screen is paused. Message 2 is the same countdown redraw
		// that ExamTimeCallback sends.
		if (act.resumed) {
			act.handler.sendEmptyMessage(2);
		}
	}
}
