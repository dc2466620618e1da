package com.obdera.chinaacc.exam.zjkj.alarm;

import android.preference.Preference;

/**
 * Shows a new label as the label's summary, and passes a changed label on to the screen's
 * generic change listener.
 */
class LabelChangeListener implements Preference.OnPreferenceChangeListener {

    private final SetAlarmActivity activity;

    LabelChangeListener(SetAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String label = (String) newValue;
        activity.labelPref.setSummary(label);
        // getText() still holds the old label here, since the change is not yet stored. An
        // unchanged label is accepted without passing it on.
        if (label != null && !label.equals(activity.labelPref.getText())) {
            return activity.onPreferenceChange(preference, newValue);
        }
        return true;
    }
}
