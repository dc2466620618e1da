package com.obdera.chinaacc.exam.zjkj;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README: mvn -B test -Dtest=AppStart): starts the member-API server replacement, launches the
 * manifest's launcher activity as Android would, follows each screen it starts until one stays, and prints
 * each screen's class and visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppRunner runner = new AppRunner();
		try {
			// A package with no launcher activity gives a null intent, and nothing is shown.
			for (Activity screen : runner.follow(runner.launchIntent())) {
				System.out.println("== " + screen.getClass().getName());
				System.out.print(AppRunner.visibleText(screen));
			}
		} finally {
			// The server stops even when a screen throws.
			runner.stop();
		}
	}
}
