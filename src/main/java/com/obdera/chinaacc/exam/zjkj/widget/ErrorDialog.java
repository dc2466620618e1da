package com.obdera.chinaacc.exam.zjkj.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;

/**
 * An error message with one button (btn_over_question) that the caller wires, e.g. to leave the
 * screen. It cannot be cancelled.
 */
public class ErrorDialog extends Dialog {

	private final TextView messageText;

	private ErrorDialog(Context context) {
		super(context);
		// Must come before setContentView; asking for a window feature after the content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_error);
		// Back does not close it, so the button the caller wires is the only way out.
		setCancelable(false);
		messageText = (TextView) findViewById(R.id.tv_error_message);
	}

	public static ErrorDialog create(Context context) {
		return new ErrorDialog(context);
	}

	public void setMessage(CharSequence message) {
		messageText.setText(message);
	}
}
