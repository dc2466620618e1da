package com.obdera.chinaacc.exam.bank.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;

/**
 * Base of the bank screens: onCreate runs setContentLayout, initSubViews, bindViews, bindListeners and loadData in
 * that order; each is a hook a screen overrides. Also offers the loading dialog.
 */
public class AppBaseActivity extends Activity implements View.OnClickListener {

	protected Context mContext;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the hooks run, so any of them can use mContext.
		mContext = this;
		// Runs first, because the later hooks look up views in the content it sets.
		setContentLayout();
		initSubViews();
		bindViews();
		bindListeners();
		// Runs last, once the views and listeners are bound, so the data can go straight into
		// them.
		loadData();
	}

	protected void setContentLayout() {
	}

	protected void initSubViews() {
	}

	protected void bindViews() {
	}

	protected void bindListeners() {
	}

	protected void loadData() {
	}

	@Override
	public void onClick(View view) {
	}

	protected void showLoadingDialog(String message) {
		// Created on the first call and reused after that; each call only updates the message.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(this);
		}
		loadingDialog.setMessage(message);
		loadingDialog.show();
	}

	protected void hideLoadingDialog() {
		// Does nothing when the dialog was never created or is not showing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
