package com.obdera.chinaacc.exam.zjkj.alarm;

import android.content.DialogInterface;

/**
 * Records each day ticked or unticked in the repeat dialog in the preference's working copy.
 */
class RepeatChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    private final RepeatPreference pref;

    RepeatChoiceListener(RepeatPreference pref) {
        this.pref = pref;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the day's position in the dialog list; only the working copy changes here, not
        // the stored days.
        pref.tempDaysOfWeek.set(which, isChecked);
    }
}
