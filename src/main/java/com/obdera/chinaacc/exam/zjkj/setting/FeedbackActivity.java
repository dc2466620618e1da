/*
 * Shows the feedback form, binding the message and contact inputs and giving the back and submit
 * buttons to separate listener classes. onCreate binds the views, stores the activity reference,
 * sets the title and attaches the listeners. submitFeedback sends through FeedbackService using
 * the stored reference, so storeActivity must have run first.
 */
package com.obdera.chinaacc.exam.zjkj.setting;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.activity.BaseActivity;
import com.obdera.frame.feedback.FeedbackService;
import com.obdera.lib.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

	FeedbackActivity activity;

	/** 标题 */
	private TextView titleText;
	private Button backButton;

	/** 反馈内容，用户联系方式 */
	EditText messageInput, contactInput;
    private Button submitButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_feedback);
        bindFeedbackViews();
		this.storeActivity();
		this.setTitle();
        this.setListeners();
	}
	private void setTitle() {
		this.titleText.setText("问题反馈");
	}

    private void bindFeedbackViews() {
        this.titleText = (TextView) this.findViewById(R.id.titlebarTextView);
        this.backButton = (Button) this.findViewById(R.id.backButton);
        this.messageInput = (EditText) this.findViewById(R.id.feedbackMsgText);
        this.contactInput = (EditText) this.findViewById(R.id.user_content);
        this.submitButton = (Button) this.findViewById(R.id.qtsubmit_button);
    }
	private void storeActivity() {
		this.activity = this;
	}
    protected void setListeners() {
        this.backButton.setOnClickListener(new BackClickListener(this));
        this.submitButton.setOnClickListener(new FeedbackClickListener(this));
    }

	/**
	 * Accepts 5 to 10 digits without a leading zero: "12345" passes, while "01234" and "1234"
	 * fail.
	 */
	final boolean isValidQq(String qq) {
		return StringUtil.isNotEmpty(qq)&&qq.length()>=5&&qq.length()<=10&&!qq.startsWith("0")&&isDigits(qq);
	}
    public boolean isDigits(String content){
    	// The pattern also matches an empty string, so isValidQq relies on its own empty check.
    	Pattern pattern = Pattern.compile("[0-9]*");
    	return pattern.matcher(content).matches();
    }
	final void submitFeedback(String msg, String userInfo) {
		// FeedbackService.submit receives the contact first and the message second, the reverse of
		// this method's parameter order.
		new FeedbackService(activity).submit(userInfo, msg);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
