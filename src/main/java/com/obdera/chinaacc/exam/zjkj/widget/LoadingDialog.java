/*
 * A titleless dialog showing one message: create() builds it, and setMessage() writes into the
 * tv_loading_message view that the constructor finds once, so the text can change while it shows.
 */
package com.obdera.chinaacc.exam.zjkj.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;

/**
 * The "please wait" dialog: a spinner with a message.
 */
public class LoadingDialog extends Dialog {

	private final TextView messageText;

	private LoadingDialog(Context context) {
		super(context);
		// The window feature is requested before setContentView, since Android accepts it only
		// then.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_loading_dialog);
		messageText = (TextView) findViewById(R.id.tv_loading_message);
	}

	public static LoadingDialog create(Context context) {
		return new LoadingDialog(context);
	}

	public void setMessage(CharSequence message) {
		messageText.setText(message);
	}
}
