/*
 * Stand-in for the maker's shared library class com.obdera.frame.activity.BaseApplication
 * (not available from any registry), written from its callers in this tree. It replaces the
 * library's Application base: the app instance, the Volley request queue, the activity stack,
 * and the init()/loadConfig() hooks run from onCreate.
 */
package com.obdera.frame.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Stack;

public class BaseApplication extends Application {

	private static BaseApplication instance;

	/** The application context, set before the hooks run. */
	protected Context appContext;

	private RequestQueue requestQueue;

	private final ActivityStack activityStack = new ActivityStack();

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		loadConfig();
		init();
	}

	/** Hook: the app's own start-up work. */
	protected void init() {
	}

	/** Hook: loads the app's settings file (through ConfigManager). */
	protected void loadConfig() {
	}

	public synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public ActivityStack getActivityStack() {
		return activityStack;
	}

	/** The activities that are open, oldest first. */
	public static class ActivityStack {
		private final Stack<Activity> activities = new Stack<Activity>();

		public void addActivity(Activity activity) {
			activities.remove(activity);
			activities.push(activity);
		}

		public void removeActivity(Activity activity) {
			activities.remove(activity);
		}

		/** Finishes every open activity and empties the stack. */
		public void finishAll() {
			while (!activities.isEmpty()) {
				Activity activity = activities.pop();
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}
}
