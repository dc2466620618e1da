package com.obdera.chinaacc.exam.zjkj.widget;

import android.content.Context;
import android.widget.LinearLayout;

/** The side-menu area of the question screens (a plain container). */
public class ExamOptionWidget extends LinearLayout {

	/**
	 * Code-only constructor; with no (Context, AttributeSet) one, the view cannot be inflated from
	 * XML.
	 */
	public ExamOptionWidget(Context context) {
		super(context);
	}
}
