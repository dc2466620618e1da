/*
 * Stand-in for the maker's shared library class com.obdera.frame.activity.BaseSplashActivity
 * (not available from any registry), written from its callers in this tree. It replaces the
 * library's splash screen base: it shows the layout from initLayout() for a moment, then calls
 * routeToNextScreen().
 */
package com.obdera.frame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseSplashActivity extends Activity {

	/** How long the splash stays, in milliseconds. */
	private static final long SPLASH_TIME = 1500;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable route = new Runnable() {
		@Override
		public void run() {
			onSplashHidden();
			routeToNextScreen();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication app = BaseApplication.getInstance();
		if (app != null) {
			app.getActivityStack().addActivity(this);
		}
		initLayout();
		onSplashShown();
		handler.postDelayed(route, SPLASH_TIME);
	}

	@Override
	public void onBackPressed() {
		handler.removeCallbacks(route);
		onSplashSkipped();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(route);
		super.onDestroy();
	}

	/** Called once the splash layout shows. */
	protected abstract void onSplashShown();

	/** Called when the splash time is over, before routeToNextScreen. */
	protected abstract void onSplashHidden();

	/** Opens the next screen. */
	protected abstract void routeToNextScreen();

	/** Called when the user leaves the splash before it ends. */
	protected abstract void onSplashSkipped();

	/** Sets the splash layout. */
	protected abstract void initLayout();
}
