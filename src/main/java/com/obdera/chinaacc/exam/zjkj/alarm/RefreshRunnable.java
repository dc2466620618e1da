package com.obdera.chinaacc.exam.zjkj.alarm;

/**
 * Posted after a preference change: stores the alarm with the screen's new values.
 */
class RefreshRunnable implements Runnable {

    private final SetAlarmActivity activity;

    RefreshRunnable(SetAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.saveAlarmId();
    }
}
