/*
 * Shows a fixed help page of three question-and-answer pairs. onCreate looks up the views, then
 * fills them: the title is a literal and each pair comes from string resources. The back button
 * finishes the activity, and resume and pause are reported to Umeng analytics.
 */
package com.obdera.chinaacc.exam.zjkj.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleTextView; 
	private Button backButton;	
	private TextView question1TextView,answer1TextView,question2TextView,answer2TextView,question3TextView,answer3TextView;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_question);
		bindViews();
		
		fillTexts();
	}

	/**
	 * This also registers the activity as the back button's click listener, so onClick below
	 * receives its taps.
	 */
	protected void bindViews() {
		titleTextView = (TextView) findViewById(R.id.titlebarTextView);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		question1TextView = (TextView)findViewById(R.id.question_text1);
		answer1TextView = (TextView)findViewById(R.id.answer_text1);
		question2TextView = (TextView)findViewById(R.id.question_text2);
		answer2TextView = (TextView)findViewById(R.id.answer_text2);
		question3TextView = (TextView)findViewById(R.id.question_text3);
		answer3TextView = (TextView)findViewById(R.id.answer_text3);
	}
	
	/**
	 * This must run after bindViews, since every TextView field is null until it has been looked
	 * up there.
	 */
	private void fillTexts() {
		titleTextView.setText("常见问题");
		question1TextView.setText(getString(R.string.question_1));
		answer1TextView.setText(getString(R.string.awaser_1));
		question2TextView.setText(getString(R.string.question_2));
		answer2TextView.setText(getString(R.string.awaser_2));
		question3TextView.setText(getString(R.string.question_3));
		answer3TextView.setText(getString(R.string.awaser_3));
	}


	@Override
	public void onClick(View v) { 
		// Only the back button is registered with this listener, so every other id falls through
		// to the empty default.
		switch (v.getId()) {
		case R.id.backButton:
			finish();			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The onResume and onPause calls to MobclickAgent are made in pairs, so the analytics
		// session opens and closes with the activity.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
