/*
 * Handles three broadcast actions for alarms. A silenced alert replaces the alarm's notification
 * with one the user can dismiss, and a snooze cancel resets the snooze through AlarmController. An
 * alert rebuilds the Alarm from raw parcel bytes, clears its snooze, disables it if it does not
 * repeat and schedules the next alert. If the firing is at most thirty minutes late, it also
 * starts AlarmRingService, posts an ongoing notification and opens an alert screen. Both kinds of
 * notification use alarm.id as their notification id, so the silenced notice takes the alert's
 * place.
 */
package com.obdera.chinaacc.exam.zjkj.alarm;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;

import com.obdera.chinaacc.exam.zjkj.R;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("alarm_killed".equals(intent.getAction())) {
            // 关闭闹钟通知
            Alarm alarm = intent.getParcelableExtra("intent.extra.alarm");
            // This is -1 when the extra is missing, and the value goes straight into the silenced
            // text.
            int timeout = intent.getIntExtra("alarm_killed_timeout", -1);
            showAlarmSilenced(context, alarm, timeout);
        } else if ("cancel_snooze".equals(intent.getAction())) {
            AlarmController.setSnoozeAlarm(context, -1, -1L);
        }else if ("com.obdera.chinaacc.exam.zjkj.alarm.ALARM_ALERT".equals(intent.getAction())) {
        	byte[] data = intent.getByteArrayExtra("intent.extra.alarm_raw");
            Alarm alarm = null;

            // The alarm arrives as marshalled Parcel bytes. They are loaded into a fresh Parcel,
            // the position is rewound to 0 so the CREATOR reads from the first byte, and the
            // Parcel is recycled afterwards.
            if (data != null) {
                Parcel in = Parcel.obtain();
                in.unmarshall(data, 0, data.length);
                in.setDataPosition(0);
                alarm = Alarm.CREATOR.createFromParcel(in);
                in.recycle();
            }

            // With no bytes there is no alarm, so the pending alert is cancelled and nothing is
            // shown.
            if (alarm == null) {
                AlarmController.cancelAlarmAlert(context);
                return;
            }
            
            AlarmController.clearSnoozeAlarm(context, alarm.id);
            
            // One-shot alarms are disabled once they fire. Repeating alarms stay enabled, and the
            // pending alert is cancelled; either way the next alert is set below, late or not.
            if (!alarm.repeatDays.isRepeating()) {
                AlarmController.setAlarmEnabled(context, alarm.id, false);
            } else {
                AlarmController.cancelAlarmAlert(context);
            }

            // 超过半小时的过期闹钟不再提醒
            long thirtyMin = 1000 * 60 * 30;
            long onTime = alarm.time;
            // Example: alarm.time 08:00 and now 08:20 give 1,200,000 ms, under the 1,800,000
            // limit, so the alert shows; at 08:31 only the next alert is scheduled. An early
            // firing gives a negative diff and also shows.
            long diff = System.currentTimeMillis() - onTime;
            // This runs before the lateness check, so a stale alarm that is skipped still leaves
            // the next one scheduled.
            AlarmScheduler.setNextAlert(context);
            if (diff <= thirtyMin) {
                // Asks the system to close its open dialogs and panels, such as the notification
                // shade, before the alert appears.
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();

                // When the keyguard is up, the full-screen variant is used; otherwise the normal
                // alert activity is used.
                Class<?> intentClass = isLocked ? AlarmAlertFullScreen.class : AlarmAlertActivity.class;

                // 启动响铃和震动服务
                Intent playAlarm = new Intent("com.obdera.chinaacc.exam.zjkj.alarm.ALARM_ALERT");
                // Explicit: an implicit service intent throws from target SDK 21 on (and in Robolectric always).
                playAlarm.setClass(context, AlarmRingService.class);
                playAlarm.putExtra("intent.extra.alarm", alarm);
                context.startService(playAlarm);

                // 点击通知时打开提醒界面
                Intent appResponseIntent = new Intent(context, AlarmAlertActivity.class);
                appResponseIntent.putExtra("intent.extra.alarm", alarm);
                // Request code alarm.id keeps each alarm's PendingIntent separate; an existing one
                // gets this firing's alarm as its extra.
                PendingIntent pendingAppIntent = PendingIntent.getActivity(context, alarm.id,
                        appResponseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                String label = alarm.getLabelOrDefault(context);
                Notification n = new Notification.Builder(context).setSmallIcon(R.drawable.stat_notify_alarm)
                        .setTicker(label).setWhen(alarm.time).setContentTitle(label)
                        .setContentText(context.getString(R.string.alarm_notify_text))
                        .setContentIntent(pendingAppIntent).build();

                // The ongoing flag stops the user from clearing the alert notification until it is
                // replaced, as showAlarmSilenced does under the same id.
                n.flags |= Notification.FLAG_SHOW_LIGHTS;
                n.flags |= Notification.FLAG_ONGOING_EVENT;
                n.defaults |= Notification.DEFAULT_LIGHTS;

                Intent fullScreenIntent = new Intent(context, intentClass);
                fullScreenIntent.putExtra("intent.extra.alarm", alarm);
                fullScreenIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // Above Froyo the screen opens through the notification's full-screen intent; on
                // older releases it is started directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                    n.fullScreenIntent = PendingIntent.getActivity(context, alarm.id, fullScreenIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    context.startActivity(fullScreenIntent);
                }

                getNotificationManager(context).notify(alarm.id, n);

            }
        }

    }
    
    private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void showAlarmSilenced(Context context, Alarm alarm, int time) {
        NotificationManager notificationManager = getNotificationManager(context);

        // If there is no alarm extra, nothing is posted.
        if (alarm != null) {
            Intent main = new Intent(context, SetAlarmActivity.class);
            main.putExtra("alarm_id", alarm.id);

            // With flag 0, a matching PendingIntent that already exists is returned unchanged, old
            // extras included.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, alarm.id, main, 0);
            String label = alarm.getLabelOrDefault(context);
            Notification n = new Notification.Builder(context).setSmallIcon(R.drawable.stat_notify_alarm)
                    .setTicker(label).setWhen(alarm.time).setContentTitle(label)
                    .setContentText(context.getString(R.string.alarm_alert_alert_silenced, time))
                    .setContentIntent(pendingIntent).build();
            // Auto-cancel lets a tap dismiss this notice, unlike the ongoing alert notification.
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.cancel(alarm.id);
            notificationManager.notify(alarm.id, n);
        }
    }

}
