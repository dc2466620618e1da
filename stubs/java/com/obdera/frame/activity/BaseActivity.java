/*
 * Stand-in for the maker's shared library class com.obdera.frame.activity.BaseActivity (not
 * available from any registry), written from its callers in this tree. It replaces the
 * library's Activity base: the activity context, the activity stack, and the page hooks.
 * onCreate runs only initData(); the hooks that need views are run by the subclasses after their
 * own setContentView.
 */
package com.obdera.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

	/** This activity, as a Context. */
	protected Context activityContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
		BaseApplication app = BaseApplication.getInstance();
		if (app != null) {
			app.getActivityStack().addActivity(this);
		}
		initData();
	}

	@Override
	protected void onDestroy() {
		release();
		BaseApplication app = BaseApplication.getInstance();
		if (app != null) {
			app.getActivityStack().removeActivity(this);
		}
		super.onDestroy();
	}

	/** Looks up the views (run by the subclass after setContentView). */
	protected abstract void findViews();

	/** Prepares the page's data; run from onCreate. */
	protected abstract void initData();

	/** Attaches the listeners. */
	protected void setListeners() {
	}

	/** Handles the page's messages. */
	protected void handleMessage() {
	}

	/** Frees what the page holds; run from onDestroy. */
	protected abstract void release();

	/** Reloads the page. */
	protected abstract void refresh();

	/** Sets the content view. */
	protected void initContentView() {
	}

	/** Binds the page's events. */
	protected void bindEvents() {
	}

	@Override
	public void onClick(View v) {
	}
}
