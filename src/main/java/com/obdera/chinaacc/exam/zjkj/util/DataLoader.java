package com.obdera.chinaacc.exam.zjkj.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a load in two steps: doInBackground() on a worker thread, then onPostExecute() on the main
 * thread, unless stop() was called meanwhile.
 */
public class DataLoader {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because execute and stop write it, possibly from other threads, and the posted step
	 * reads it on the main thread.
	 */
	private volatile boolean stopped;

	/** Starts the load. */
	public void execute() {
		// execute resets the flag, so a stop from an earlier load does not cancel this one.
		stopped = false;
		new Thread() {
			@Override
			public void run() {
				// Lets the work create handlers and toasts (a toast made here is not shown).
				Looper.prepare();
				doInBackground();
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						// stop does not interrupt doInBackground; it only skips this main-thread
						// step.
						if (!stopped) {
							onPostExecute();
						}
					}
				});
			}
		}.start();
	}

	/** Cancels the load: onPostExecute() will not run. */
	public void stop() {
		stopped = true;
	}

	/** The work off the main thread. */
	protected void doInBackground() {
	}

	/** The work on the main thread after doInBackground(). */
	protected void onPostExecute() {
	}
}
