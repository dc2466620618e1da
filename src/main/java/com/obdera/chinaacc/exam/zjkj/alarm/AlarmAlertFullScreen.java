/*
 * Shows the alert screen for one reminder, carried in the intent as a parcelable Alarm, with
 * snooze and dismiss buttons. The window flags let it appear over the lock screen and wake the
 * display. Both buttons stop AlarmRingService and close the screen. Snooze first has
 * AlarmController reschedule the alarm and posts a notice whose tap sends cancel_snooze to
 * AlarmReceiver. Dismiss instead cancels the notice that has the alarm's id.
 */
package com.obdera.chinaacc.exam.zjkj.alarm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.lib.widget.ToastUtil;

/**
 * The alert shown when a reminder fires (extra intent.extra.alarm), also over the lock screen:
 * dismiss stops the ringing, snooze rings again after the alarm's snooze length.
 */
public class AlarmAlertFullScreen extends Activity implements View.OnClickListener {

    /**
     * Set once in onCreate. When the extra is missing the screen finishes before any view or
     * listener exists, so the click handlers never see null.
     */
    private Alarm alarm;
    private Button snoozeButton;
    private Button dismissButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alarm = getIntent().getParcelableExtra("intent.extra.alarm");
        if (alarm == null) {
            finish();
            return;
        }
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.alarm_alert);
        ((TextView) findViewById(R.id.alert_label)).setText(alarm.getLabelOrDefault(this));
        snoozeButton = (Button) findViewById(R.id.alert_snooze);
        dismissButton = (Button) findViewById(R.id.alert_dismiss);
        snoozeButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        // "无延迟" means no snooze.
        if (getSnoozeMinutes() == 0) {
            snoozeButton.setVisibility(View.GONE);
        }
    }

    /**
     * The snooze length SetAlarmActivity stored as display text under "<id>snooze" ("10分钟",
     * "无延迟"), else the snooze list's current value.
     */
    private int getSnoozeMinutes() {
        // A per-alarm entry, so the key for alarm 3 is "3snooze".
        String text = AppSettings.getInstance().getString(alarm.id + "snooze");
        // Any real entry ends in a two-character unit, so text shorter than that is taken as unset
        // and the global "snooze_duration" list value is used, "5" when unset.
        if (text == null || text.length() < 2) {
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("snooze_duration", "5"));
        }
        if (text.equals("无延迟")) {
            return 0;
        }
        // Drops the two-character unit and parses the rest, so "10分钟" gives 10. Text whose leading
        // part is not an integer throws NumberFormatException.
        return Integer.parseInt(text.substring(0, text.length() - 2).trim());
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void snooze() {
        int minutes = getSnoozeMinutes();
        // With minutes 10 this gives now plus 600000 ms. The long factor keeps the product from
        // overflowing int.
        long snoozeTime = System.currentTimeMillis() + minutes * 60 * 1000L;
        // Stores the snooze under this id and time, then reschedules the single pending alert,
        // which can now be this snooze.
        AlarmController.setSnoozeAlarm(this, alarm.id, snoozeTime);

        // Replaces the ongoing alert notice; a click on it cancels the snooze.
        Intent cancelSnooze = new Intent(this, AlarmReceiver.class);
        cancelSnooze.setAction("cancel_snooze");
        // The alarm id is the request code, so each alarm gets its own cancel broadcast.
        PendingIntent broadcast = PendingIntent.getBroadcast(this, alarm.id, cancelSnooze, 0);
        String label = alarm.getLabelOrDefault(this);
        String time = DateFormat.format(AlarmController.is24HourFormat(this) ? "HH:mm" : "h:mm aa", snoozeTime)
                .toString();
        Notification n = new Notification.Builder(this)
                .setSmallIcon(R.drawable.stat_notify_alarm)
                .setWhen(snoozeTime)
                .setContentTitle(label)
                .setContentText(getString(R.string.alarm_notify_snooze_text, time))
                .setContentIntent(broadcast)
                .setAutoCancel(true)
                .build();
        // The notice uses the alarm id as its tag, so dismiss() can cancel it by that id.
        getNotificationManager().notify(alarm.id, n);

        ToastUtil.show(this, getString(R.string.alarm_alert_snooze_set, minutes));
        stopService(new Intent(this, AlarmRingService.class));
        finish();
    }

    private void dismiss() {
        // Removes any notice posted under this alarm's id before the ringing stops.
        getNotificationManager().cancel(alarm.id);
        stopService(new Intent(this, AlarmRingService.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == snoozeButton) {
            snooze();
        } else if (v == dismissButton) {
            dismiss();
        }
    }
}
