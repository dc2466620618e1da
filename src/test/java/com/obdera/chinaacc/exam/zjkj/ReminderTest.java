/*
 * Drives the reminder, push-history and push web screens under Robolectric, and checks the results
 * through the shadows of the alarm, notification, vibrator and toast services. The first test
 * follows one reminder all the way through. It is saved from SetAlarmActivity and read back with
 * AlarmController.getAlarm. Its time is the alarm the shadow AlarmManager has queued next. Firing
 * that alarm gives a notification and a started ring service, and snoozing on the alert screen
 * stops the service and queues a new alarm. JUnit builds a fresh instance for each test, so the
 * fields are fetched once per test. The tests expect the first reminder stored in a test to get id
 * 1.
 */
package com.obdera.chinaacc.exam.zjkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.obdera.chinaacc.exam.zjkj.alarm.Alarm;
import com.obdera.chinaacc.exam.zjkj.alarm.AlarmAlertFullScreen;
import com.obdera.chinaacc.exam.zjkj.alarm.AlarmController;
import com.obdera.chinaacc.exam.zjkj.alarm.AlarmReceiver;
import com.obdera.chinaacc.exam.zjkj.alarm.AlarmRingService;
import com.obdera.chinaacc.exam.zjkj.alarm.SetAlarmActivity;
import com.obdera.chinaacc.exam.zjkj.jpush.JPushHistoryContentProvider;
import com.obdera.chinaacc.exam.zjkj.jpush.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Study reminders (set, alert, ring), the push-message history and the push web page. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The service is shadowed, so queued alarms can be inspected and fired by hand instead of
	 * waiting for their time.
	 */
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void savedReminderIsScheduledRingsAndSnoozes() throws Exception {
		// As from the settings' reminder row: a new reminder opens its time picker.
		Activity set = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
		// The newest dialog must be the time picker that a new reminder opens during setup; the
		// cast fails the test if another dialog came up last.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 30);
		// The positive button hands 7:30 back to the screen before save is pressed.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		set.findViewById(R.id.alarm_save).performClick();
		Alarm saved = AlarmController.getAlarm(app.getContentResolver(), 1);
		// Hour and minute are packed into one number, so 7:30 gives 7 * 100 + 30 = 730; a 19:30
		// would give 1930 and fail.
		assertEquals(730, saved.hour * 100 + saved.minute);
		assertTrue(saved.enabled);
		// Only the opening words of the toast are compared; the test does not fix the rest of its
		// text.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提醒将在"));
		ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
		// The queued trigger time must equal the stored time to the millisecond.
		assertEquals(saved.time, next.triggerAtTime);

		// It fires: AlarmManager sends the ALARM_ALERT broadcast to AlarmReceiver.
		shadowOf(alarms).fireAlarm(next);
		// Runs whatever the broadcast posted to the main looper before the notification is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		// The notification is looked up under the reminder's own id.
		Notification shown = shadowOf(notes).getNotification(saved.id);
		assertEquals("学习提醒", shadowOf(shown).getContentTitle());
		Intent ring = shadowOf(app).getNextStartedService();
		// Resolving through the package manager checks that the started intent reaches
		// AlarmRingService, however that intent was built.
		assertEquals(AlarmRingService.class.getName(),
				app.getPackageManager().resolveService(ring, 0).serviceInfo.name);
		// Robolectric only records startService, so the service is created and started by hand
		// with flags 0 and start id 1.
		Robolectric.buildService(AlarmRingService.class, ring).create().startCommand(0, 1);
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// The alert the notification opens: snooze stops the ringing, rings again later.
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		// The screen to build is read from the notification's pending intent, so the test opens
		// whatever the notification would open.
		Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open)
				.setup().get().findViewById(R.id.alert_snooze).performClick();
		assertEquals(AlarmRingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("5分钟后再次提醒", ShadowToast.getTextOfLatestToast());
		// The refreshed notification and the newly queued alarm must carry the same time, which
		// checks the snooze moment without reading the clock.
		assertEquals(shadowOf(notes).getNotification(saved.id).when, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void remindersStoredAsTheirScreensChangeAreScheduledAndSnoozeByWhatTheirScreenShows() throws Exception {
		// reminder 1, its snooze never chosen, shown while the list's last choice is 10 minutes
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("snooze_duration", "10").commit();
		Alarm first = new Alarm();
		first.enabled = true;
		// addAlarm stores the reminder with no screen involved and fills in first.id, which the
		// intents below pass on.
		AlarmController.addAlarm(app, first);
		Robolectric.buildActivity(SetAlarmActivity.class, new Intent(app, SetAlarmActivity.class)
				.putExtra("alarm_id", first.id)).setup();
		// a new reminder at 04:00 set to snooze 15 minutes, left with 返回: the screen stores as it goes
		SetAlarmActivity set = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(4, 0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListPreference snooze = (ListPreference) set.findPreference("snooze_duration");
		// Calling the listener and then setValue repeats what a tap in the list does; the listener
		// must accept 15 by returning true.
		assertTrue(snooze.getOnPreferenceChangeListener().onPreferenceChange(snooze, "15")); // picked in its list
		snooze.setValue("15");
		shadowOf(Looper.getMainLooper()).idle();
		// The back button is used instead of save; the reminder must still end up stored as id 2.
		set.findViewById(R.id.backButton).performClick();
		Alarm second = AlarmController.getAlarm(app.getContentResolver(), 2);
		assertEquals(400, second.hour * 100 + second.minute);
		// Only the earliest of the stored times is queued next, so the smaller of the two must be
		// at the head.
		assertEquals(Math.min(first.time, second.time), shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
		// The alert gets the Alarm object as an extra rather than coming from a notification, so
		// only its snooze length is checked here.
		Robolectric.buildActivity(AlarmAlertFullScreen.class, new Intent(app, AlarmAlertFullScreen.class)
				.putExtra("intent.extra.alarm", first)).setup().get().findViewById(R.id.alert_snooze).performClick();
		// Reminder 1 snoozes 10 minutes, even though the list was last set to 15 on reminder 2's
		// screen.
		assertEquals("10分钟后再次提醒", ShadowToast.getTextOfLatestToast());
		// reminder 1's screen shown again puts its 10 minutes back in the list; reminder 2 keeps its 15
		Robolectric.buildActivity(SetAlarmActivity.class, new Intent(app, SetAlarmActivity.class)
				.putExtra("alarm_id", first.id)).setup();
		Robolectric.buildActivity(AlarmAlertFullScreen.class, new Intent(app, AlarmAlertFullScreen.class)
				.putExtra("intent.extra.alarm", second)).setup().get().findViewById(R.id.alert_snooze).performClick();
		// Reminder 2 keeps its own 15 after reminder 1's screen has put 10 back in the list.
		assertEquals("15分钟后再次提醒", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDailyReminderArrivingAnHourLateIsNotShownButSetAgain() {
		Alarm daily = new Alarm();
		daily.enabled = true;
		// 0x7f sets the seven low bits, one per weekday, so the reminder repeats every day.
		daily.repeatDays = new Alarm.DaysOfWeek(0x7f);
		AlarmController.addAlarm(app, daily);
		// the device was off when it was due
		daily.time = System.currentTimeMillis() - 60 * 60 * 1000L;
		// The reminder goes as marshalled parcel bytes under the raw extra instead of as a
		// Parcelable object.
		Parcel raw = Parcel.obtain();
		daily.writeToParcel(raw, 0);
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class)
				.setAction("com.obdera.chinaacc.exam.zjkj.alarm.ALARM_ALERT").putExtra("intent.extra.alarm_raw", raw.marshall()));
		raw.recycle();
		// Arriving an hour late, the reminder posts no notification.
		assertNull(shadowOf(notes).getNotification(daily.id));
		ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
		// The queued time is compared with the row read back after the broadcast, so the alarm
		// must match whatever time was stored there.
		assertEquals(AlarmController.getAlarm(app.getContentResolver(), daily.id).time, next.triggerAtTime);
	}

	@Test
	public void deletingASavedReminderRemovesItAndItsAlarm() {
		Activity set = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		set.findViewById(R.id.alarm_save).performClick();
		// A queued alarm proves that save scheduled one before the delete.
		assertTrue(shadowOf(alarms).peekNextScheduledAlarm() != null);
		// the reminder as the silenced-alarm notice opens it
		Activity edit = Robolectric.buildActivity(SetAlarmActivity.class,
				new Intent(app, SetAlarmActivity.class).putExtra("alarm_id", 1)).setup().get();
		edit.findViewById(R.id.alarm_delete).performClick();
		// Delete asks for confirmation in an alert dialog, and its positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(AlarmController.getAlarm(app.getContentResolver(), 1));
		// Null means no alarm remains queued.
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void pushHistoryIsInsertedAndReadThroughTheResolver() {
		ContentValues values = new ContentValues();
		// Only the title is given; the package, state and date checked below must be filled in by
		// the provider.
		values.put("title", "考试报名提醒");
		assertTrue(app.getContentResolver().insert(JPushHistoryContentProvider.CONTENT_URI, values) != null);
		Cursor c = app.getContentResolver().query(JPushHistoryContentProvider.CONTENT_URI,
				new String[] { "title", "url", "package", "state", "date" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("考试报名提醒", c.getString(0));
		assertEquals(app.getPackageName(), c.getString(2));
		assertEquals(0, c.getInt(3));
		assertTrue(c.getLong(4) > 0);
		// One insert must yield exactly one row.
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void webPageLoadsOnlyAnHttpUrlExtra() {
		// One https address and one file-scheme address go through the same screen.
		for (String url : new String[] { "https://exam.example/news/1", "file:///data/local/secret.html" }) {
			Activity web = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)
					.putExtra("Url", url).putExtra("Title", "考试动态")).setup().get();
			String loaded = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
			// The https address must be the last one loaded; the file address must not be loaded,
			// so the shadow reports null.
			assertEquals(url.startsWith("https") ? url : null, loaded);
			// The Title extra is shown whether or not the page loads.
			assertTrue(AppRunner.visibleText(web).contains("考试动态"));
		}
	}
}
