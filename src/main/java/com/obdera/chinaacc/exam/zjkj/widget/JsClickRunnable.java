package com.obdera.chinaacc.exam.zjkj.widget;

import android.view.View;
import android.view.ViewParent;

/**
 * A tap in the page (js.clickOnAndroid()): the WebView takes the touches itself, so the tap is
 * passed to the nearest enclosing view that listens for clicks (e.g. the question header).
 */
class JsClickRunnable implements Runnable {

	private final ExamView.JavaScriptInterface jsInterface;

	JsClickRunnable(ExamView.JavaScriptInterface jsInterface) {
		this.jsInterface = jsInterface;
	}

	@Override
	public void run() {
		// The climb starts at the WebView's parent and stops at the first view with a click
		// listener. If none has one, it stops at the root and the tap is dropped.
		ViewParent parent = jsInterface.getView().getParent();
		while (parent instanceof View) {
			View view = (View) parent;
			if (view.hasOnClickListeners()) {
				view.performClick();
				return;
			}
			parent = view.getParent();
		}
	}
}
