/*
 * Displays the time in a TextView, with a separate AM/PM label, and updateTime redraws both. While
 * the view is attached to a window, a live clock listens for minute ticks, clock changes and
 * time-zone changes. Any change to system settings re-reads the 12/24-hour choice, and detaching
 * unregisters both listeners. A clock that is not live shows whatever Calendar setCalendar
 * supplied.
 */
package com.obdera.chinaacc.exam.zjkj.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class DigitalClock extends RelativeLayout {
    // 用于刷新视图
    private ContentObserver settingsObserver;
    Calendar calendar;
    private String timeFormat;
    private AmPmView amPmView;
    private TextView timeDisplay;
    /**
     * Stops the receiver and observer from being registered or unregistered twice when attach or
     * detach events repeat.
     */
    private boolean attached;
    /**
     * This is read at attach and again at detach, so setLive must be called before the view is
     * attached and not changed while it is attached.
     */
    boolean live = true;
    final Handler handler = new Handler();
    private final BroadcastReceiver timeReceiver = new TimeTickReceiver(this);

    public DigitalClock(Context context) {
        this(context, null);
    }
    
    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeDisplay = (TextView) findViewById(R.id.timeDisplay);
        // This is created before updateTimeFormat runs, because that method sets the label's
        // visibility.
        amPmView = new AmPmView(this);
        calendar = Calendar.getInstance();
        updateTimeFormat();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;
            if (live) {
                IntentFilter filter = new IntentFilter();

                filter.addAction(Intent.ACTION_TIME_TICK);
                filter.addAction(Intent.ACTION_TIME_CHANGED);
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

                getContext().registerReceiver(timeReceiver, filter);
            }

            settingsObserver = new SettingsObserver();
            // Observes all of Settings.System, descendants included, so the 12/24-hour format is
            // re-read whenever any system setting changes.
            getContext().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, settingsObserver);
            // Shows the current time straight away instead of waiting for the next tick.
            updateTime();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attached) {
            attached = false;
            if (live) {
                getContext().unregisterReceiver(timeReceiver);
            }
            getContext().getContentResolver().unregisterContentObserver(settingsObserver);
        }
    }

    
    void setCalendar(Calendar c) {
        calendar = c;
        updateTime();
    }

    /**
     * 根据当前时间更新时钟
     */ 
    final void updateTime() {
        // Only a live clock reloads the current time; otherwise the calendar from setCalendar is
        // shown as it is.
        if (live) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        CharSequence newTime = DateFormat.format(timeFormat, calendar);
        timeDisplay.setText(newTime);
        amPmView.setAmPmText(calendar.get(Calendar.AM_PM) == Calendar.AM);
    }

    private void updateTimeFormat() {
        // Example: at 15:05 the 24-hour format shows 15:05 with the label hidden, and the 12-hour
        // format shows 3:05 with the PM label.
        timeFormat = AlarmController.is24HourFormat(getContext()) ? "kk:mm" : "h:mm";
        // 如果是12小时制度，显示上午还是下午
        amPmView.setAmPmVisible(timeFormat == "h:mm");
    }

    void setLive(boolean live) {
        this.live = live;
    }
    
    // 定义时间字体样式
    void setTypeface(Typeface tf) {
        timeDisplay.setTypeface(tf);
    }

    static class AmPmView {
        private TextView amPmText;
        private String amString;
        private String pmString;

        AmPmView(View parent) {
            amPmText = (TextView) parent.findViewById(R.id.am_pm);

            // Index 0 holds the locale's AM string and index 1 its PM string.
            String[] ampm = new DateFormatSymbols().getAmPmStrings();
            amString = ampm[0];
            pmString = ampm[1];
        }

        void setAmPmVisible(boolean visible) {
            amPmText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * 根据上下午不同，选择显示标签
         */
        void setAmPmText(boolean isAm) {
            amPmText.setText(isAm ? amString : pmString);
        }
    }

    private class SettingsObserver extends ContentObserver {

        public SettingsObserver() {
            // Handler() binds to the creating thread's looper. The observer is made in
            // onAttachedToWindow, so onChange runs on the UI thread that owns these views.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            updateTimeFormat();
            updateTime();
        }
    }

}
