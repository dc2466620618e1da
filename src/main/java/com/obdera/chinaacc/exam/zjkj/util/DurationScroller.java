package com.obdera.chinaacc.exam.zjkj.util;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The Scroller that MyViewPager puts into its ViewPager: every scroll lasts the requested
 * duration times the factor set with setScrollDurationFactor (1.0 keeps the pager's own speed).
 */
public class DurationScroller extends Scroller {

	private double scrollFactor = 1.0;

	public DurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setScrollDurationFactor(double scrollFactor) {
		this.scrollFactor = scrollFactor;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// For example, duration 250 with factor 4.0 gives 1000 ms. The cast truncates, so 5 × 0.1
		// gives 0.
		super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
	}
}
