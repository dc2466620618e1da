package com.obdera.chinaacc.exam.zjkj.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A list of choices shown over the exam screen; the listener gets the chosen index. */
public class MenuDialog extends AlertDialog {

	public MenuDialog(Context context, final CharSequence[] items,
			final DialogInterface.OnClickListener listener) {
		super(context);
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
		android.widget.ListView list = new android.widget.ListView(context);
		list.setAdapter(new android.widget.ArrayAdapter<CharSequence>(context,
				android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view,
					int position, long id) {
				dismiss();
				listener.onClick(MenuDialog.this, position);
			}
		});
		setView(list);
	}
}
