/*
 * Shows a screen for choosing a feedback kind. onCreate reads the kind list, an int "where" and a
 * title from the starting intent, looks up the list, title and back button, sets the title and
 * wires the back button. It also reports resume and pause to Umeng analytics.
 */
package com.obdera.chinaacc.exam.zjkj.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 反馈种类选择页面
 */
public class FeedbackKindActivity extends Activity {
	private FeedbackKindActivity activity;
	private List<String> kindList;
	private ListView kindListView;
	private int where;

	private TextView titleTextView;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_kind);
		// readIntent must come before bindListeners, because it sets activity, which is then
		// passed to the back listener; in the other order the listener would get null.
		readIntent();
		bindViews();
		bindListeners();
	}

	private void readIntent() {
		// getStringArrayListExtra returns null when the intent has no "kindList" extra.
		kindList = getIntent().getStringArrayListExtra("kindList");
		where = getIntent().getIntExtra("where", 0);
		activity = this;
	}

	private void bindViews() {
		kindListView = (ListView) this.findViewById(R.id.feecKindListView);
		titleTextView = (TextView) findViewById(R.id.titlebarTextView);
		backButton = (Button) findViewById(R.id.backButton);

		titleTextView.setText(getIntent().getStringExtra("titleText"));
	}

	private void bindListeners() {
		backButton.setOnClickListener(new BackClickListener(activity));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
