package com.obdera.chinaacc.exam.zjkj.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the exam date that the main screen counts down to (set from the stored or freshly loaded
 * CourseExamTime) and tells how long is left until it.
 */
public class ExamTimeScheduler {

	private static Date examDate;

	/** Sets the exam date, given as "yyyy-MM-dd" (the exam day's start); an unreadable date clears it. */
	public static synchronized void setExamTime(String examTime) {
		if (examTime == null) {
			examDate = null;
			return;
		}
		try {
			// A new formatter per call, since SimpleDateFormat keeps state while it parses.
			// parse(String) reads only the leading date, so text after it is ignored; the lenient
			// default rolls "02-30" into March.
			examDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(examTime);
		} catch (ParseException e) {
			examDate = null;
		}
	}

	/** Milliseconds from now until the exam day starts, or -1 when no date is set or it has come. */
	public static synchronized long getRemainingMillis() {
		if (examDate == null) {
			return -1;
		}
		long remaining = examDate.getTime() - System.currentTimeMillis();
		// Zero counts as already come, so callers never get 0.
		return remaining > 0 ? remaining : -1;
	}
}
