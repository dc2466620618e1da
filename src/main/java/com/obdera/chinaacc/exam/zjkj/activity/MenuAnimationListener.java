/*
 * Finishes the main screen's menu slide by turning the animation's final offset into a real left
 * margin on the content layout.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.animation.Animation;

/** Ends the main screen's menu slide: the content keeps the slide's final left margin. */
class MenuAnimationListener implements Animation.AnimationListener {

	private final MainActivity act;
	private final int targetMargin;

	MenuAnimationListener(MainActivity act, int targetMargin) {
		this.act = act;
		this.targetMargin = targetMargin;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The animation only shifts where the view is drawn. The animation is cleared so its
		// offset is not applied on top of the new margin.
		act.contentLayout.clearAnimation();
		// The shared params object is changed in place and then set again, which makes the layout
		// use the new margin.
		act.contentLayoutParams.leftMargin = targetMargin;
		act.contentLayout.setLayoutParams(act.contentLayoutParams);
	}
}
