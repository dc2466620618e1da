package com.obdera.chinaacc.exam.zjkj.widget;

import android.app.Dialog;
import android.content.Context;

/** A menu over the exam screens (the screens only close it). */
public class MenuDialog extends Dialog {

	/**
	 * Nothing is set here, so it shows whatever content the caller gives it.
	 */
	public MenuDialog(Context context) {
		super(context);
	}
}
