package com.obdera.chinaacc.exam.zjkj.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;

/** The dialog shown while a paper is handed in: a spinner with a message. */
public class WaitingDialog extends Dialog {

	public WaitingDialog(Context context, CharSequence message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_loading_dialog);
		// An outside tap does not close it during a hand-in; Back still does, since it stays
		// cancelable.
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.tv_loading_message)).setText(message);
	}
}
