package com.obdera.chinaacc.exam.zjkj.widget;

import android.app.AlertDialog;
import android.content.Context;

/** A short tip shown over the exam screen, closed with its button. */
public class TipDialog extends AlertDialog {

	public TipDialog(Context context, CharSequence tip) {
		super(context);
		setMessage(tip);
		setButton(BUTTON_POSITIVE, "知道了", (OnClickListener) null);
	}
}
