/*
 * Rings for one reminder at a time, looping its tone and a vibration pattern. A partial wake lock
 * is taken in onCreate and released in onDestroy. Each start cancels the current ring and the
 * pending timeout, then starts both again for the new alarm. If nothing stops the service first,
 * the timeout broadcasts alarm_killed to AlarmReceiver with the alarm and the minute count, then
 * stops it.
 */
package com.obdera.chinaacc.exam.zjkj.alarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

/**
 * Started by AlarmReceiver with action ALARM_ALERT and extra intent.extra.alarm: plays the alarm's
 * tone in a loop and vibrates until stopped (dismiss or snooze in the alert screen). After
 * ALARM_TIMEOUT_MINUTES it stops by itself and sends alarm_killed.
 */
public class AlarmRingService extends Service {

    /**
     * Ten minutes, posted as 600000 ms.
     */
    private static final int ALARM_TIMEOUT_MINUTES = 10;
    /**
     * Vibrator reads this as 500 ms off, then 500 ms on.
     */
    private static final long[] VIBRATE_PATTERN = new long[] { 500, 500 };

    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    /**
     * Keeps the CPU running while the alarm rings, from onCreate until onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    private Alarm currentAlarm;
    private final Handler handler = new Handler();
    private final Runnable timeout = new Runnable() {
        public void run() {
            // Null only if no start has gone through play, so no alarm_killed is sent for an empty
            // start.
            if (currentAlarm != null) {
                Intent killed = new Intent(AlarmRingService.this, AlarmReceiver.class);
                killed.setAction("alarm_killed");
                killed.putExtra("intent.extra.alarm", currentAlarm);
                killed.putExtra("alarm_killed_timeout", ALARM_TIMEOUT_MINUTES);
                sendBroadcast(killed);
            }
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zjkj:alarm");
        wakeLock.acquire();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process is killed redelivers a null intent, which ends here.
        Alarm alarm = intent == null ? null : (Alarm) intent.getParcelableExtra("intent.extra.alarm");
        if (alarm == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Clears the previous tone, vibration and timeout, so a new alarm replaces the old one and
        // its timeout counts from now.
        stop();
        play(alarm);
        currentAlarm = alarm;
        handler.postDelayed(timeout, ALARM_TIMEOUT_MINUTES * 60 * 1000L);
        return START_STICKY;
    }

    private void play(Alarm alarm) {
        if (alarm.ringtone != null) {
            Uri uri = alarm.ringtone;
            // The default-tone URI is resolved to the alarm tone actually set. If that is null,
            // the default notification sound is used.
            if (RingtoneManager.isDefault(uri)) {
                uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
            }
            if (uri == null) {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(this, uri);
                // The stream type must be set before prepare(), or it does not apply.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                // The tone cannot be played: the alarm still vibrates.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        if (alarm.vibrate && vibrator != null) {
            // Repeat index 0 loops the whole pattern until vibrator.cancel() in stop().
            vibrator.vibrate(VIBRATE_PATTERN, 0);
        }
    }

    private void stop() {
        handler.removeCallbacks(timeout);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    public void onDestroy() {
        stop();
        // Releasing a lock that is not held throws, hence the check.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only used as a started service, so binding returns null.
        return null;
    }
}
