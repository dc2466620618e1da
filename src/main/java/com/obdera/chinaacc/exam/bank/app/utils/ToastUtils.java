/*
 * Shows a short toast whose view is built in code: a horizontal row holding an icon image and a
 * white text label, both given as resource ids, on a translucent dark background.
 */
package com.obdera.chinaacc.exam.bank.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with an icon beside its text.
 */
public class ToastUtils {

	public static void showToast(Context context, int iconRes, int textRes) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(0xCC333333);
		// These padding values, like the text's, are raw pixels, so their size on screen varies
		// with display density.
		layout.setPadding(24, 16, 24, 16);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconRes);
		layout.addView(icon);
		TextView text = new TextView(context);
		text.setText(textRes);
		text.setTextColor(Color.WHITE);
		text.setPadding(16, 0, 0, 0);
		layout.addView(text);
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
