package com.obdera.chinaacc.exam.zjkj.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obdera.chinaacc.exam.zjkj.R;

/**
 * Asks before leaving an exam. Its buttons go to the given listener: btn_exit_save (save and
 * leave), btn_exit_quit (leave without saving), btn_exit_cancel (go on answering).
 */
public class ExitConfirmPopup extends PopupWindow {

	public ExitConfirmPopup(Context context, View.OnClickListener listener) {
		// Focusable (the last argument), so while shown the popup takes the keys and touches.
		super(View.inflate(context, R.layout.popup_exit_confirm, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		// One listener serves all three buttons and tells them apart by view id.
		view.findViewById(R.id.btn_exit_save).setOnClickListener(listener);
		view.findViewById(R.id.btn_exit_quit).setOnClickListener(listener);
		view.findViewById(R.id.btn_exit_cancel).setOnClickListener(listener);
		// On older platform releases a PopupWindow needs a background before an outside touch or
		// Back dismisses it; a transparent one keeps the layout's look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
