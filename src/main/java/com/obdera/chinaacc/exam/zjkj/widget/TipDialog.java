package com.obdera.chinaacc.exam.zjkj.widget;

import android.app.Dialog;
import android.content.Context;

/** A tip over the exam screens (the screens only close it). */
public class TipDialog extends Dialog {

	/**
	 * Nothing is set here, so it shows whatever content the caller gives it.
	 */
	public TipDialog(Context context) {
		super(context);
	}
}
