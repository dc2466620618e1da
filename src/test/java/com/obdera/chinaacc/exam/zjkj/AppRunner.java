package com.obdera.chinaacc.exam.zjkj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obdera.frame.config.ConfigManager;
import com.obdera.memberapi.MemberApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would inside Robolectric, against the member-API server replacement:
 * starts the server on a free loopback port, points "memberapi" at it, launches activities and follows
 * each activity that the shown one starts.
 */
public class AppRunner {

	public final Application app = RuntimeEnvironment.getApplication();
	public final MemberApiServer server;

	/**
	 * The server checks pkey with the same personalkey the app signs with. Port 0 takes a free
	 * port, and the base URL start returns replaces "memberapi" for every later request.
	 */
	public AppRunner() throws Exception {
		String key = ConfigManager.getInstance().getProperties().getProperty("personalkey");
		server = new MemberApiServer(key);
		ConfigManager.getInstance().getProperties().setProperty("memberapi", server.start(0));
	}

	public void stop() {
		server.stop();
	}

	/** The intent Android's launcher sends: the manifest's MAIN/LAUNCHER activity. */
	public Intent launchIntent() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Creates, starts and shows the activity of the intent. */
	@SuppressWarnings("unchecked")
	public Activity show(Intent intent) throws ClassNotFoundException {
		// The intent must name its component; an implicit intent has none and fails here.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and makes the window visible.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	/** Runs the main looper for up to the given simulated time, returning the next activity started, or null. */
	public Intent nextStarted(long millis) {
		// Checks before each 100 ms step, so a start already queued returns at once.
		// nextStarted(3000) makes up to 30 steps; for millis of 0, only the final check runs.
		for (long t = 0; t < millis; t += 100) {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// A real pause lets Volley's threads post their replies to the looper.
			pause();
		}
		return shadowOf(app).getNextStartedActivity();
	}

	/** Idles the main looper until the condition holds (Volley answers on its own threads), at most ~10 s. */
	public boolean waitFor(BooleanSupplier condition) {
		// 200 rounds with a 20 ms pause each is 4 s of sleep, plus the idling.
		for (int i = 0; i < 200; i++) {
			// idle() runs only what is due now without moving the clock, so delayed posts wait for
			// nextStarted.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			pause();
		}
		return false;
	}

	/** Follows the screens from the intent on until one starts no other; returns the screens shown, in order. */
	public List<Activity> follow(Intent intent) throws ClassNotFoundException {
		List<Activity> shown = new ArrayList<Activity>();
		// At most 10 screens, so screens that keep starting one another still end.
		while (intent != null && shown.size() < 10) {
			Activity activity = show(intent);
			shown.add(activity);
			intent = nextStarted(3000);
		}
		return shown;
	}

	/** The texts a person sees on the activity's screen, in layout order, one per line. */
	public static String visibleText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Both INVISIBLE and GONE subtrees are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				sb.append(text.toString().trim()).append('\n');
			}
		}
		// Checked before ViewGroup. An AdapterView's attached children are only its laid-out rows,
		// so every adapter row is built fresh instead, headers and footers included.
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, list), sb);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	private static void pause() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag for the caller.
			Thread.currentThread().interrupt();
		}
	}
}
