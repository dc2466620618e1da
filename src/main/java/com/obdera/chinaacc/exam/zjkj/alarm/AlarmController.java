package com.obdera.chinaacc.exam.zjkj.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * The study reminders: stored through AlarmProvider, the snooze state in the preferences file
 * "alarm_snooze", and time formatting.
 */
public class AlarmController {

    static final String ALARM_ALERT = "com.obdera.chinaacc.exam.zjkj.alarm.ALARM_ALERT";
    private static final String PREFS = "alarm_snooze";
    private static final String SNOOZE_ID = "snooze_id";
    private static final String SNOOZE_TIME = "snooze_time";

    /** Stores a new alarm, sets alarm.id and alarm.time and the next alert, returns the next fire time. */
    public static long addAlarm(Context context, Alarm alarm) {
        // The next fire time is computed before the insert, so the stored alarmtime is already
        // valid when setNextAlert reads the table.
        alarm.time = calculateAlarm(alarm);
        Uri uri = context.getContentResolver().insert(AlarmProvider.CONTENT_URI, createValues(alarm));
        alarm.id = (int) ContentUris.parseId(uri);
        // Runs after the insert so the new row is among the alarms scheduled.
        AlarmScheduler.setNextAlert(context);
        return alarm.time;
    }

    /** Stores the alarm under its id and sets the next alert, returns the next fire time. */
    public static long updateAlarm(Context context, Alarm alarm) {
        alarm.time = calculateAlarm(alarm);
        context.getContentResolver().update(ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, alarm.id),
                createValues(alarm), null, null);
        AlarmScheduler.setNextAlert(context);
        return alarm.time;
    }

    public static void deleteAlarm(Context context, int alarmId) {
        // Id -1 means no stored alarm: nothing is deleted or rescheduled.
        if (alarmId == -1) {
            return;
        }
        // Dropping the snooze first keeps the snooze preferences from naming a row that no longer
        // exists.
        clearSnoozeAlarm(context, alarmId);
        context.getContentResolver().delete(ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, alarmId),
                null, null);
        AlarmScheduler.setNextAlert(context);
    }

    /** The alarm, or null if it was deleted. */
    public static Alarm getAlarm(ContentResolver resolver, int alarmId) {
        Cursor c = resolver.query(ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, alarmId),
                AlarmProvider.COLUMNS, null, null, null);
        Alarm alarm = null;
        if (c != null) {
            if (c.moveToFirst()) {
                alarm = new Alarm(c);
            }
            c.close();
        }
        return alarm;
    }

    public static void setAlarmEnabled(Context context, int alarmId, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("enabled", enabled ? 1 : 0);
        // Enabling recomputes the time from now, so a time that passed while disabled is not used.
        // A missing alarm only gets the flag, whose update then matches no row.
        if (enabled) {
            Alarm alarm = getAlarm(context.getContentResolver(), alarmId);
            if (alarm != null) {
                values.put("alarmtime", calculateAlarm(alarm));
            }
        } else {
            // Disabling also drops this alarm's snooze, which would otherwise still be scheduled.
            clearSnoozeAlarm(context, alarmId);
        }
        context.getContentResolver().update(ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, alarmId),
                values, null, null);
        AlarmScheduler.setNextAlert(context);
    }

    /** Snoozes alarm id until time; id -1 clears the snooze. Reschedules the next alert. */
    public static void setSnoozeAlarm(Context context, int id, long time) {
        SharedPreferences.Editor ed = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (id == -1) {
            ed.remove(SNOOZE_ID).remove(SNOOZE_TIME);
        } else {
            ed.putInt(SNOOZE_ID, id).putLong(SNOOZE_TIME, time);
        }
        // commit writes synchronously, so setNextAlert below reads the new snooze state.
        ed.commit();
        AlarmScheduler.setNextAlert(context);
    }

    /** Clears the snooze if it is alarm id's. */
    public static void clearSnoozeAlarm(Context context, int id) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Only one snooze is kept; another alarm's snooze stays.
        if (prefs.getInt(SNOOZE_ID, -1) == id) {
            prefs.edit().remove(SNOOZE_ID).remove(SNOOZE_TIME).commit();
        }
    }

    /** The snoozed alarm with its time set to the snooze time, or null. */
    static Alarm getSnoozedAlarm(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int id = prefs.getInt(SNOOZE_ID, -1);
        if (id == -1) {
            return null;
        }
        Alarm alarm = getAlarm(context.getContentResolver(), id);
        if (alarm != null) {
            // A missing snooze time reads as 0.
            alarm.time = prefs.getLong(SNOOZE_TIME, 0);
        }
        return alarm;
    }

    /** Cancels the pending ALARM_ALERT broadcast in AlarmManager. */
    public static void cancelAlarmAlert(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Matches the pending intent from enableAlert by request code 0, action and component.
        // Extras are not compared, so the alarm bytes need not match.
        am.cancel(PendingIntent.getBroadcast(context, 0, alertIntent(context), PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /** The broadcast AlarmReceiver answers with the alert (no extras). */
    static Intent alertIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(ALARM_ALERT);
        return intent;
    }

    /** The enabled alarms (table order). */
    static Cursor getEnabledAlarms(ContentResolver resolver) {
        return resolver.query(AlarmProvider.CONTENT_URI, AlarmProvider.COLUMNS, "enabled=?",
                new String[] { "1" }, null);
    }

    /** The next time (ms) the alarm's hour, minute and repeat days give, from now. */
    static long calculateAlarm(Alarm alarm) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        // Today's time already passed: start from tomorrow.
        if (alarm.hour < nowHour || (alarm.hour == nowHour && alarm.minute <= nowMinute)) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        // At 8:15, an alarm for 8:15 or 7:00 goes to tomorrow, and one for 9:00 stays today.
        c.set(Calendar.HOUR_OF_DAY, alarm.hour);
        c.set(Calendar.MINUTE, alarm.minute);
        // Seconds and milliseconds are zeroed so the alarm fires on the minute.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The repeat days may push the date further; a result of 0 or less keeps it.
        int addDays = alarm.repeatDays.getNextAlarm(c);
        if (addDays > 0) {
            // Adding to DAY_OF_WEEK moves the date by whole days and carries into the next week or
            // month.
            c.add(Calendar.DAY_OF_WEEK, addDays);
        }
        return c.getTimeInMillis();
    }

    private static ContentValues createValues(Alarm alarm) {
        // Keys are the AlarmProvider column names; note "minutes" for the field minute.
        ContentValues values = new ContentValues();
        values.put("hour", alarm.hour);
        values.put("minutes", alarm.minute);
        values.put("daysofweek", alarm.repeatDays.getCoded());
        values.put("alarmtime", alarm.time);
        values.put("enabled", alarm.enabled ? 1 : 0);
        values.put("vibrate", alarm.vibrate ? 1 : 0);
        values.put("message", alarm.label);
        // No ringtone is stored as NULL.
        values.put("alert", alarm.ringtone == null ? null : alarm.ringtone.toString());
        return values;
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /** "7:30" (or "7:30 上午" in 12-hour mode), followed by the repeat days if any. */
    public static String formatTime(Context context, int hour, int minute, Alarm.DaysOfWeek days) {
        // Only the hour and minute of this calendar are used.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        String time = DateFormat.format(is24HourFormat(context) ? "HH:mm" : "h:mm aa", c).toString();
        String repeat = days == null ? "" : days.describe(context, false);
        // No repeat text means no trailing space.
        return repeat.length() == 0 ? time : time + " " + repeat;
    }
}
