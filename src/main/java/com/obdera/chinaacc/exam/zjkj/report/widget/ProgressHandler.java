package com.obdera.chinaacc.exam.zjkj.report.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Applies the animation steps of a ProgressCycle on the main thread: msg.obj is the new progress.
 */
public class ProgressHandler extends Handler {

	private final ProgressCycle cycle;

	public ProgressHandler(ProgressCycle cycle) {
		// Bound to the main looper, so invalidate runs on the UI thread even though the animator
		// thread sends the messages.
		super(Looper.getMainLooper());
		this.cycle = cycle;
	}

	@Override
	public void handleMessage(Message msg) {
		// The animator boxes its float into msg.obj, so the cast to Float holds.
		cycle.progress = (Float) msg.obj;
		cycle.invalidate();
	}
}
