package com.obdera.chinaacc.exam.zjkj.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The side menu of the question screens: the collect, answer, answer-card and hand-in items and
 * their hint area. In an exam ("exam") the items stay shown; otherwise show() slides them in and
 * hide() takes them away.
 */
public class MenuController {

	private View[] items;
	private LinearLayout toastLayout;

	/**
	 * init must run before show() or hide(), since items is set only here. Any center other than
	 * "exam", null included, starts the items gone.
	 */
	public void init(View collectionLayout, View answerLayout, View answerCardLayout,
			View overLayout, ImageView showMenuButton, LinearLayout toastLayout, String center) {
		this.items = new View[] { collectionLayout, answerLayout, answerCardLayout, overLayout };
		this.toastLayout = toastLayout;
		if ("exam".equals(center)) {
			setVisible(View.VISIBLE);
		} else {
			setVisible(View.GONE);
		}
	}

	public void show() {
		setVisible(View.VISIBLE);
		for (View item : items) {
			// Each item starts one own width to the right and slides to its place in 200 ms.
			Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			slide.setDuration(200);
			item.startAnimation(slide);
		}
	}

	public void hide() {
		setVisible(View.GONE);
	}

	private void setVisible(int visibility) {
		for (View item : items) {
			item.setVisibility(visibility);
		}
		// toastLayout may be null; the four items may not.
		if (toastLayout != null) {
			toastLayout.setVisibility(visibility);
		}
	}
}
