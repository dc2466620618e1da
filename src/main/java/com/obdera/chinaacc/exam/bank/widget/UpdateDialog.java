/*
 * A title-less dialog built from dialog_bank_update, made through create and set up by chained
 * setters that attach click listeners to its two buttons and decide whether it can be cancelled.
 */
package com.obdera.chinaacc.exam.bank.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obdera.chinaacc.exam.bank.R;

/**
 * The app-update prompt: an "update" and a "cancel" button, whose listeners the caller sets.
 */
public class UpdateDialog extends Dialog {

	private final Button updateButton;
	private final Button cancelButton;

	private UpdateDialog(Context context) {
		super(context);
		// Must come before setContentView, as window features cannot be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_bank_update);
		updateButton = (Button) findViewById(R.id.btn_bank_update);
		cancelButton = (Button) findViewById(R.id.btn_bank_update_cancel);
	}

	public static UpdateDialog create(Context context) {
		return new UpdateDialog(context);
	}

	/**
	 * Each setter returns the dialog, so calls can be chained before show.
	 */
	public UpdateDialog setUpdateListener(View.OnClickListener listener) {
		updateButton.setOnClickListener(listener);
		return this;
	}

	public UpdateDialog setCancelListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
		return this;
	}

	/** Whether BACK and a touch outside close the dialog. */
	public UpdateDialog setClosable(boolean closable) {
		setCancelable(closable);
		setCanceledOnTouchOutside(closable);
		return this;
	}
}
