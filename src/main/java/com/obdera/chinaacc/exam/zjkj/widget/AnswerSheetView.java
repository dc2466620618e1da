package com.obdera.chinaacc.exam.zjkj.widget;

import android.content.Context;
import android.widget.LinearLayout;

/** The answer-sheet area of the exam screen (a plain container). */
public class AnswerSheetView extends LinearLayout {

	/**
	 * Code-only constructor; with no (Context, AttributeSet) one, the view cannot be inflated from
	 * XML.
	 */
	public AnswerSheetView(Context context) {
		super(context);
	}
}
