package com.obdera.chinaacc.exam.zjkj.setting;

import android.view.View;
import android.widget.Toast;

/**
 * The feedback screen's submit button: checks the message and the QQ contact, then sends the
 * feedback.
 */
public class FeedbackClickListener implements View.OnClickListener {

	private final FeedbackActivity activity;

	public FeedbackClickListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	/**
	 * The message is checked before the contact, and both are trimmed first. The first failed
	 * check shows its toast and nothing is sent.
	 */
	@Override
	public void onClick(View v) {
		String msg = activity.messageInput.getText().toString().trim();
		String contact = activity.contactInput.getText().toString().trim();
		if (msg.length() == 0) {
			Toast.makeText(activity, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!activity.isValidQq(contact)) {
			Toast.makeText(activity, "请输入正确的QQ号码", Toast.LENGTH_SHORT).show();
			return;
		}
		activity.submitFeedback(msg, contact);
	}
}
