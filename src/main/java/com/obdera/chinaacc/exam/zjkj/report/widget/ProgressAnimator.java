package com.obdera.chinaacc.exam.zjkj.report.widget;

import android.os.Message;

/**
 * Moves a ProgressCycle's progress to the target one unit at a time, one step every animSpeed
 * milliseconds, through the cycle's handler.
 */
public class ProgressAnimator extends Thread {

	private final ProgressCycle cycle;
	private final float target;

	public ProgressAnimator(ProgressCycle cycle, float target) {
		this.cycle = cycle;
		this.target = target;
	}

	@Override
	public void run() {
		// Starts from the cycle's current progress, so a new target continues from where the ring
		// already is.
		float current = cycle.progress;
		while (current != target) {
			if (current < target) {
				// Clamped to target so a fractional gap ends exactly on it. For example, 40 to
				// 42.5 goes 41, 42, 42.5, and then the != test ends the loop.
				current = Math.min(current + 1, target);
			} else {
				current = Math.max(current - 1, target);
			}
			Message msg = cycle.handler.obtainMessage();
			msg.obj = current;
			msg.sendToTarget();
			try {
				Thread.sleep(cycle.animSpeed);
			} catch (InterruptedException e) {
				// An interrupt stops the animation at the last value sent.
				return;
			}
		}
	}
}
