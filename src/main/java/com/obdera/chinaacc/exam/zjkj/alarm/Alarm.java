package com.obdera.chinaacc.exam.zjkj.alarm;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obdera.chinaacc.exam.zjkj.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * One study reminder, as stored by AlarmProvider and passed in intents (extra intent.extra.alarm,
 * or as raw parcel bytes in intent.extra.alarm_raw).
 */
public class Alarm implements Parcelable {

    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        public Alarm createFromParcel(Parcel p) {
            return new Alarm(p);
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    /**
     * -1 means the alarm is not yet stored.
     */
    public int id;
    public boolean enabled;
    public int hour;
    public int minute;
    public DaysOfWeek repeatDays;
    /** Next fire time in ms. */
    public long time;
    public boolean vibrate;
    public String label;
    /** null means silent. */
    public Uri ringtone;

    /** A new alarm: id -1, the current time, no repeat, vibrating, the default alarm tone. */
    public Alarm() {
        // enabled stays false and time stays 0 until they are set.
        id = -1;
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        repeatDays = new DaysOfWeek(0);
        vibrate = true;
        label = "";
        ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    }

    /** Reads a row of AlarmProvider (columns in AlarmProvider.COLUMNS order). */
    Alarm(Cursor c) {
        // Column indexes follow AlarmProvider.COLUMNS, and a change to that order must be made
        // here too.
        id = c.getInt(0);
        hour = c.getInt(1);
        minute = c.getInt(2);
        repeatDays = new DaysOfWeek(c.getInt(3));
        time = c.getLong(4);
        // Only 1 counts as true.
        enabled = c.getInt(5) == 1;
        vibrate = c.getInt(6) == 1;
        label = c.getString(7);
        String alert = c.getString(8);
        ringtone = alert == null ? null : Uri.parse(alert);
    }

    /**
     * Fields are read in the exact order writeToParcel writes them. This differs from the cursor
     * order (enabled comes second here), so the two must change together.
     */
    Alarm(Parcel p) {
        id = p.readInt();
        enabled = p.readInt() == 1;
        hour = p.readInt();
        minute = p.readInt();
        repeatDays = new DaysOfWeek(p.readInt());
        time = p.readLong();
        vibrate = p.readInt() == 1;
        label = p.readString();
        String alert = p.readString();
        ringtone = alert == null ? null : Uri.parse(alert);
    }

    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(id);
        p.writeInt(enabled ? 1 : 0);
        p.writeInt(hour);
        p.writeInt(minute);
        p.writeInt(repeatDays.getCoded());
        p.writeLong(time);
        p.writeInt(vibrate ? 1 : 0);
        p.writeString(label);
        // A null ringtone travels as a null string and comes back as null, so the alarm stays
        // silent.
        p.writeString(ringtone == null ? null : ringtone.toString());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A null or empty label gives the default_label string.
     */
    public String getLabelOrDefault(Context context) {
        if (label == null || label.length() == 0) {
            return context.getString(R.string.default_label);
        }
        return label;
    }

    /**
     * Repeat days as a bit mask: bit 0 is Monday, bit 6 is Sunday.
     */
    public static final class DaysOfWeek {

        /**
         * DAY_MAP[i] is the Calendar day of bit i.
         */
        private static final int[] DAY_MAP = new int[] { Calendar.MONDAY, Calendar.TUESDAY,
                Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY,
                Calendar.SUNDAY, };

        private int days;

        public DaysOfWeek(int days) {
            this.days = days;
        }

        public void copyFrom(DaysOfWeek other) {
            days = other.days;
        }

        /** Day names in week order, "每天" for all seven, "不重复" for none when showNever. */
        public String describe(Context context, boolean showNever) {
            if (days == 0) {
                return showNever ? context.getString(R.string.never) : "";
            }
            // 0x7f means all seven bits are set.
            if (days == 0x7f) {
                return context.getString(R.string.every_day);
            }
            // getShortWeekdays is indexed by the Calendar day constants (1 = Sunday), so DAY_MAP
            // turns a bit into that index. For example, mask 0x05 lists Monday and Wednesday.
            String[] names = new DateFormatSymbols().getShortWeekdays();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                if ((days & (1 << i)) != 0) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(names[DAY_MAP[i]]);
                }
            }
            return sb.toString();
        }

        /**
         * day is a bit index, from 0 = Monday to 6 = Sunday.
         */
        public void set(int day, boolean set) {
            if (set) {
                days |= (1 << day);
            } else {
                days &= ~(1 << day);
            }
        }

        public int getCoded() {
            return days;
        }

        /** Monday first, as the RepeatPreference entries. */
        public boolean[] getCheckedItems() {
            boolean[] items = new boolean[7];
            for (int i = 0; i < 7; i++) {
                items[i] = (days & (1 << i)) != 0;
            }
            return items;
        }

        public boolean isRepeating() {
            return days != 0;
        }

        /** Days to add to c to reach the next repeat day (0 if c's day is one), -1 if none. */
        int getNextAlarm(Calendar c) {
            if (days == 0) {
                return -1;
            }
            // Calendar.MONDAY is 2, so this is 0 for Monday ... 6 for Sunday.
            int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            // add starts at 0, so today counts when it is a repeat day. On Friday (4) with only
            // Monday set, adds 0 to 2 miss and add 3 hits bit (4 + 3) % 7 = 0, giving 3.
            for (int add = 0; add < 7; add++) {
                if ((days & (1 << ((today + add) % 7))) != 0) {
                    return add;
                }
            }
            // This is reached only when none of bits 0 to 6 is set, e.g. a mask holding only
            // higher bits.
            return -1;
        }
    }
}
