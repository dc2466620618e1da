/*
 * Turns a ListPreference into a Monday-to-Sunday multi-choice dialog for picking repeat days. The
 * dialog edits tempDaysOfWeek, which is reset from the committed mDaysOfWeek each time the dialog
 * opens. Only a positive close copies the edits back, updates the summary and notifies the change
 * listener.
 */
package com.obdera.chinaacc.exam.zjkj.alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * 自定义重复对话框
 */
public class RepeatPreference extends ListPreference {

    private final Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(0);

    Alarm.DaysOfWeek tempDaysOfWeek = new Alarm.DaysOfWeek(0);

    public RepeatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getWeekdays is indexed by the Calendar day constants, so the entries list the locale's
        // day names from Monday to Sunday, and the values use the same strings.
        String[] weekdays = new DateFormatSymbols().getWeekdays();
        // 7天
        String[] values = new String[] { weekdays[Calendar.MONDAY],
                weekdays[Calendar.TUESDAY], weekdays[Calendar.WEDNESDAY], weekdays[Calendar.THURSDAY],
                weekdays[Calendar.FRIDAY], weekdays[Calendar.SATURDAY], weekdays[Calendar.SUNDAY], };
        setEntries(values);
        setEntryValues(values);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            mDaysOfWeek.copyFrom(tempDaysOfWeek);
            setSummary(mDaysOfWeek.describe(getContext(), true));
            // The listener's return value is ignored, so the listener cannot veto the committed
            // days.
            callChangeListener(mDaysOfWeek);
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Edits of a cancelled dialog are dropped: the working copy starts from the committed days.
        tempDaysOfWeek.copyFrom(mDaysOfWeek);
        boolean[] checkItems = mDaysOfWeek.getCheckedItems();
        builder.setMultiChoiceItems(getEntries(), checkItems, new RepeatChoiceListener(this));
    }

    public void setDaysOfWeek(Alarm.DaysOfWeek daysOfWeek) {
        mDaysOfWeek.copyFrom(daysOfWeek);
        tempDaysOfWeek.copyFrom(daysOfWeek);
        setSummary(daysOfWeek.describe(getContext(), true));
    }

    public Alarm.DaysOfWeek getDaysOfWeek() {
        // Returns the internal object itself, so a caller that keeps it sees later dialog commits.
        return mDaysOfWeek;
    }
}
