/*
 * A TextView that reports itself as focused at all times, so TextView behaviour that checks focus,
 * such as marquee scrolling, runs as though it had focus.
 */
package com.obdera.chinaacc.exam.zjkj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 
 * 始终处于焦点状态的TextView
 *  
 */
public class FocusedTextView extends TextView {
	public FocusedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FocusedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusedTextView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

}
