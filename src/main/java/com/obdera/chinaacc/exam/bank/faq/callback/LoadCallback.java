package com.obdera.chinaacc.exam.bank.faq.callback;

import android.os.Message;

/**
 * Result of a QuestionLoader request, on the main thread: what 0 = success (arg1 2 = replace the list with the
 * Bundle's "myque", 1 = "myque" plus "noanswer", 3 = "noanswer" only); what 1 = bad reply, -2 = network error.
 */
public interface LoadCallback {

	/**
	 * Called once per request; check what before reading the Bundle, since only success carries
	 * one.
	 */
	void onResult(Message message);
}
