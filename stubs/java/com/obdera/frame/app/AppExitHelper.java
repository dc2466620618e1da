/*
 * Stand-in for the maker's shared library class com.obdera.frame.app.AppExitHelper (not
 * available from any registry), written from its callers in this tree. It replaces the
 * library's exit helper: it finishes every open activity of the app's activity stack.
 */
package com.obdera.frame.app;

import android.app.Activity;
import android.content.Context;

import com.obdera.frame.activity.BaseApplication;

public class AppExitHelper {

	/** Leaves the app: finishes every activity on the stack, and the calling one. */
	public static void exit(Context context) {
		BaseApplication app = BaseApplication.getInstance();
		if (app != null) {
			app.getActivityStack().finishAll();
		}
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
