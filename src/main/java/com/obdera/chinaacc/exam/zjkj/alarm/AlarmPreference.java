/*
 * Keeps the chosen alarm ringtone Uri in memory and mirrors it in the summary: the ringtone's
 * title, or a silent-alarm text when the Uri is null. onSaveRingtone stores the picker's choice
 * through setRingtoneUri, and onRestoreRingtone hands that Uri back to the picker, turning a
 * default-ringtone Uri into the device's actual default alarm sound.
 */
package com.obdera.chinaacc.exam.zjkj.alarm;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

import com.obdera.chinaacc.exam.zjkj.R;

public class AlarmPreference extends RingtonePreference {

    private Uri mRingtoneUri;

    public AlarmPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSaveRingtone(Uri ringtoneUri) {
        setRingtoneUri(ringtoneUri);
    }

    @Override
    protected Uri onRestoreRingtone() {
        // 设置默认闹钟提示铃铛
        if (RingtoneManager.isDefault(mRingtoneUri)) {
            return RingtoneManager.getActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_ALARM);
        }
        return mRingtoneUri;
    }

    public void setRingtoneUri(Uri ringtoneUri) {
        mRingtoneUri = ringtoneUri;
        
        if (ringtoneUri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), ringtoneUri);
            // If no Ringtone can be built for the Uri, the summary keeps its previous text.
            if (ringtone != null) {
                setSummary(ringtone.getTitle(getContext()).trim());
            }
        } else {
            setSummary(R.string.silent_alarm_summary);
        }
    }

    public Uri getRingtoneUri() {
        return mRingtoneUri;
    }
}
