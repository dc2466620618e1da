package com.obdera.chinaacc.exam.zjkj.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Parcel;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.lib.widget.ToastUtil;

/**
 * Keeps one AlarmManager alert pending: the earliest of the snoozed alarm and the enabled alarms.
 * It fires AlarmReceiver's ALARM_ALERT broadcast with the alarm as raw parcel bytes.
 */
public class AlarmScheduler {

    /** After a save (which has set the next alert), tells the user how long until the alarm at time. */
    public static void setAlarm(Context context, long time) {
        ToastUtil.show(context, formatToast(context, time));
    }

    /** Schedules the earliest pending alarm, or cancels the alert when there is none. */
    public static void setNextAlert(Context context) {
        // The snooze is the first candidate; an enabled alarm wins only when it is strictly
        // earlier.
        Alarm next = AlarmController.getSnoozedAlarm(context);
        Cursor c = AlarmController.getEnabledAlarms(context.getContentResolver());
        if (c != null) {
            long now = System.currentTimeMillis();
            while (c.moveToNext()) {
                Alarm alarm = new Alarm(c);
                // A stored time that has passed is moved on to the alarm's next occurrence.
                if (alarm.time < now) {
                    // Recomputed for this choice only and not written back.
                    alarm.time = AlarmController.calculateAlarm(alarm);
                }
                if (next == null || alarm.time < next.time) {
                    next = alarm;
                }
            }
            c.close();
        }
        if (next == null) {
            AlarmController.cancelAlarmAlert(context);
        } else {
            enableAlert(context, next);
        }
    }

    private static void enableAlert(Context context, Alarm alarm) {
        Intent intent = AlarmController.alertIntent(context);
        Parcel out = Parcel.obtain();
        // The receiver rebuilds the alarm from these bytes, so they follow writeToParcel's layout.
        alarm.writeToParcel(out, 0);
        out.setDataPosition(0);
        intent.putExtra("intent.extra.alarm_raw", out.marshall());
        out.recycle();
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier alert, so only one is
        // pending.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set() may be delayed to batch alarms; setExact fires at the time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, alarm.time, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, alarm.time, sender);
        }
    }

    /** "提醒将在 1天2小时3分钟 后响起". */
    private static String formatToast(Context context, long time) {
        // 1 day 2 h 3 min 20 s gives 1, 2 and 3, then 4 minutes after rounding up. 59 min 30 s
        // becomes 1 hour 0 minutes.
        long delta = time - System.currentTimeMillis();
        long minutes = delta / (1000 * 60) % 60;
        long hours = delta / (1000 * 60 * 60) % 24;
        long days = delta / (1000 * 60 * 60 * 24);
        // The minute is rounded up, as the alarm rings at the start of its minute.
        if (delta % (1000 * 60) > 0) {
            minutes++;
            if (minutes == 60) {
                minutes = 0;
                hours++;
                if (hours == 24) {
                    hours = 0;
                    days++;
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(context.getString(R.string.alarm_days, days));
        }
        if (hours > 0) {
            sb.append(context.getString(R.string.alarm_hours, hours));
        }
        // Zero minutes are shown only when nothing else is, so exactly 2 hours shows just the
        // hours.
        if (minutes > 0 || sb.length() == 0) {
            sb.append(context.getString(R.string.alarm_minutes, minutes));
        }
        return context.getString(R.string.alarm_set_toast, sb.toString());
    }
}
