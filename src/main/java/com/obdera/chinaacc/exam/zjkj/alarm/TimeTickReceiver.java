package com.obdera.chinaacc.exam.zjkj.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Refreshes a live DigitalClock on TIME_TICK, TIME_CHANGED and TIMEZONE_CHANGED.
 */
class TimeTickReceiver extends BroadcastReceiver {

    private final DigitalClock clock;

    TimeTickReceiver(DigitalClock clock) {
        this.clock = clock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new time zone needs a calendar in that zone.
        if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            // Calendar.getInstance takes the default zone at creation, so the old calendar would
            // keep the previous zone.
            clock.calendar = Calendar.getInstance();
        }
        // The update runs through the clock's handler, on that handler's thread, not inside
        // onReceive.
        clock.handler.post(new Runnable() {
            public void run() {
                clock.updateTime();
            }
        });
    }
}
