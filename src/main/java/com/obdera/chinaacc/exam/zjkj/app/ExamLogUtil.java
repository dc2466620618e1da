package com.obdera.chinaacc.exam.zjkj.app;

import android.content.Context;

import com.obdera.frame.log.Logger;

/** Logs that a screen opens the answer card. */
public class ExamLogUtil {

	public static void log(Context context) {
		// Only the screen's simple class name is logged, without its package.
		Logger.info("exam", context.getClass().getSimpleName() + " opens the answer card");
	}
}
