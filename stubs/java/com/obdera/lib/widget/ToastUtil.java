/*
 * Stand-in for the maker's shared library class com.obdera.lib.widget.ToastUtil (not available
 * from any registry), written from its callers in this tree. It replaces the library's toast
 * helper: a short Toast with a text or a string resource.
 */
package com.obdera.lib.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
