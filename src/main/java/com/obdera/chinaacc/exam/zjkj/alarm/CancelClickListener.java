package com.obdera.chinaacc.exam.zjkj.alarm;

import android.view.View;

/**
 * Cancel on a new alarm: drops what the screen's autosave (RefreshRunnable) may have stored, and
 * closes the screen.
 */
class CancelClickListener implements View.OnClickListener {

    private final SetAlarmActivity activity;

    CancelClickListener(SetAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // deleteAlarm ignores id -1, so cancelling before any autosave only closes the screen.
        AlarmController.deleteAlarm(activity, activity.alarmId);
        activity.finish();
    }
}
