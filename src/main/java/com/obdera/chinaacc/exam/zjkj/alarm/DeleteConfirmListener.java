package com.obdera.chinaacc.exam.zjkj.alarm;

import android.content.DialogInterface;

/**
 * OK in the delete dialog: deletes the alarm and closes the screen.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {

    private final SetAlarmActivity activity;

    DeleteConfirmListener(SetAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // deleteAlarm also drops this alarm's snooze and reschedules the next alert before the
        // screen closes.
        AlarmController.deleteAlarm(activity, activity.alarmId);
        activity.finish();
    }
}
