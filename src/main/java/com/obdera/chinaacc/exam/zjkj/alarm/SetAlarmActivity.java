/*
 * Creates an alarm on a preference screen when the alarm_id extra is -1, or edits a stored one
 * otherwise. onCreate builds the views, loads the alarm into them and then hooks the label
 * listener, in that order because each step uses the views set up before it. The chosen hour and
 * minute are kept in fields that the time picker fills. The snooze choice is kept in AppSettings
 * as its display text, under the alarm id followed by "snooze". Saving rebuilds an Alarm from the
 * preferences, adds or updates it through AlarmController and passes the resulting time to
 * AlarmScheduler.
 */
package com.obdera.chinaacc.exam.zjkj.alarm;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.lib.util.StringUtil;

public class SetAlarmActivity extends PreferenceActivity implements TimePickerDialog.OnTimeSetListener,
        Preference.OnPreferenceChangeListener ,View.OnClickListener{

    private ListPreference snoozePref;
    private EditText labelEdit;
    private RepeatPreference repeatPref;
    private AlarmPreference alarmPref;
    private Preference timePref;
    /**
     * onClick treats -1 as an alarm that has not been stored yet.
     */
    int alarmId;
    EditTextPreference labelPref;
    private boolean timeUnset;
    private int hour, minute;

    private Alarm currentAlarm;
    private static final Handler handler = new Handler();
    
    private TextView titleView;
    private Button backButton;
    private Button deleteButton;
    private Button saveButton;
    
    private boolean isNew = false; // 定义保存标志
    private Alarm loadedAlarm = null; // 加载闹钟数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_set_add);
        addPreferencesFromResource(R.xml.alarm_prefs);
        initViews();
        loadAlarm();
        setLabelListener();
    }

    @SuppressWarnings("deprecation")
	private void initViews(){
    	titleView=(TextView) findViewById(R.id.titlebarTextView);
    	backButton=(Button) findViewById(R.id.backButton);
    	backButton.setOnClickListener(this);
    	deleteButton=(Button) findViewById(R.id.alarm_delete);
    	deleteButton.setOnClickListener(this);
    	saveButton=(Button) findViewById(R.id.alarm_save);
    	saveButton.setOnClickListener(this);
    	
    	labelPref = (EditTextPreference) findPreference("label");
        timePref = findPreference("time");
        alarmPref = (AlarmPreference) findPreference("alarm");
        alarmPref.setOnPreferenceChangeListener(this);
        repeatPref = (RepeatPreference) findPreference("setRepeat");
        repeatPref.setOnPreferenceChangeListener(this);
        snoozePref = (ListPreference) findPreference("snooze_duration");
        // Shows the list's current entry until loadSnoozeSetting replaces it with the stored text.
        snoozePref.setSummary(snoozePref.getEntry()); // 获取活动列表值
        snoozePref.setOnPreferenceChangeListener(this);
        labelEdit = (EditText)findViewById(labelPref.getWidgetLayoutResource());
    }
    
    @SuppressWarnings("deprecation")
	private void loadAlarm(){
    	titleView.setText("添加提醒");
    	alarmId=getIntent().getIntExtra("alarm_id", -1);
    	// 判ID是否为默认值，为默认则是为新建，否则为编辑
        if (alarmId == -1) {
            isNew = true;
        }
        // 创建，编辑闹钟，加载数据
        if (isNew) {
            // A new alarm starts from a default Alarm; an existing one is loaded by its id.
            loadedAlarm = new Alarm();

        } else {
            loadedAlarm = AlarmController.getAlarm(getContentResolver(), alarmId);
            // If the alarm has been deleted, just finish this activity
            if (loadedAlarm == null) {
                finish();
                return;
            }
        }

        currentAlarm = loadedAlarm;
        // Populate the prefs with the original alarm data.
        populateFields(currentAlarm);

        getListView().setItemsCanFocus(true);

        if (isNew) {
            timeUnset=true;
            // A new alarm opens the time picker at once, starting from the default alarm's hour
            // and minute.
            showTimePicker();
            deleteButton.setText("取消");
            // The listener replaces this activity as the button's click handler, so onClick never
            // sees this button for a new alarm.
            deleteButton.setOnClickListener(new CancelClickListener(this));
            
        }

        loadSnoozeSetting();
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
   
        if (pref == snoozePref) {
            int snoozeIndex = snoozePref.findIndexOfValue((String) newValue);
            snoozePref.setSummary(snoozePref.getEntries()[snoozeIndex]);
            // Stores the chosen entry's display text, not its value, under the alarm's id key;
            // loadSnoozeSetting later derives the value back from it.
            AppSettings.getInstance().put(loadedAlarm.id + "snooze",snoozePref.getEntries()[snoozeIndex].toString());
        }
        handler.post(new RefreshRunnable(this));
        // Returning true lets the preference keep the new value.
        return true;
        
    }
    
    private void populateFields(Alarm alarm) {
        alarmId=alarm.id;
        // An empty label leaves the preference's current text untouched, while the summary is
        // always overwritten.
        if (StringUtil.isNotEmpty(alarm.label)) {
            labelPref.setText(alarm.label);
        }
        labelPref.setSummary(alarm.label);
        hour = alarm.hour;
        minute = alarm.minute;
        // Repeat days are set before updateTimeSummary, because its text depends on them.
        repeatPref.setDaysOfWeek(alarm.repeatDays);
        alarmPref.setRingtoneUri(alarm.ringtone);
        snoozePref.setSummary(AppSettings.getInstance().getString(alarm.id + "snooze"));
        updateTimeSummary();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == timePref) {
            showTimePicker();
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    private void showTimePicker() {
        // Opens at the current hour and minute fields, with a clock style that follows the system
        // 24-hour setting.
        new TimePickerDialog(this, this, hour, minute, DateFormat.is24HourFormat(this)).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int min) {
        
        timeUnset = false;
        this.hour = hour;
        this.minute = min;
        // Only the fields and the summary change here; nothing is stored until the alarm is saved.
        updateTimeSummary(); 
    }

    private void updateTimeSummary() {
        timePref.setSummary(AlarmController.formatTime(this, hour, minute, repeatPref.getDaysOfWeek()));
    }
    /**
     * Returns saveAlarm's result, which is the time from AlarmController.
     */
    final long saveAlarmId(){
    	return  saveAlarm();
    }
    private void loadSnoozeSetting() {
        String snoozedatatip = AppSettings.getInstance().getString(loadedAlarm.id + "snooze");
        // Recovers the list value from the stored display text by dropping its last two
        // characters. "无延迟" maps to "0". Nothing stored yet: the list's current entry, stored
        // as this alarm's own, so that it snoozes by what this screen shows.
        if (snoozedatatip == null || snoozedatatip.length() < 2) {
            snoozedatatip = snoozePref.getEntry().toString();
            AppSettings.getInstance().put(loadedAlarm.id + "snooze", snoozedatatip);
        }
        // Example: a stored text such as "10分钟" gives the value "10". The length check before this
        // line keeps substring from getting a negative end.
        String summary = snoozedatatip.substring(0, snoozedatatip.length() - 2).trim();
        if(snoozedatatip.equals("无延迟")) {
        	snoozePref.setValue("0");
        } else {
        	snoozePref.setValue(summary);
        }
        snoozePref.setSummary(snoozedatatip);
    }
    
    private long saveAlarm() {
    	
        // The alarm is built fresh from the preferences each time, always enabled and vibrating,
        // and it shares its repeat-days object with repeatPref.
        final Alarm alarm = new Alarm();
        alarm.id=alarmId;
        alarm.enabled = true;
        alarm.hour = hour;
        alarm.minute = minute;
        alarm.repeatDays = repeatPref.getDaysOfWeek();
        alarm.vibrate = true;
        alarm.label = this.labelPref.getText();
        alarm.ringtone = alarmPref.getRingtoneUri();
        long time;
        if (alarm.id == -1) {
            time = AlarmController.addAlarm(getApplicationContext(), alarm);
            // addAlarm populates the alarm with the ID and nextAlarmTime.
            
            alarmId=alarm.id;
            // The snooze text chosen so far was kept under "-1snooze": move it to the new id.
            AppSettings.getInstance().put(alarmId + "snooze", AppSettings.getInstance().getString(loadedAlarm.id + "snooze"));
            // loadedAlarm takes the new id too, so later snooze reads and writes use the new key.
            loadedAlarm.id = alarmId;
        } else {
            time = AlarmController.updateAlarm(getApplicationContext(), alarm);
        }

        return time;
    }
    private void showDeleteConfirm() {
        
        // Cancel only closes the dialog; OK is handled by DeleteConfirmListener.
        AlertDialog.Builder builder=new AlertDialog.Builder(this).setTitle(getString(R.string.delete_alarm))
                .setMessage(getString(R.string.delete_alarm_confirm))
                .setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, null);
          builder.show();
    }

    private void setLabelListener() {
        
        // Label edits go to LabelChangeListener instead of onPreferenceChange.
        labelPref.setOnPreferenceChangeListener(new LabelChangeListener(this));
        
    }

    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.backButton:		
			finish();
			break;
		case R.id.alarm_save:
			saveAlarm();
			// saveAlarmId saves again, by which time alarmId holds the value the first save left,
			// and the time it returns is passed to AlarmScheduler.setAlarm.
			AlarmScheduler.setAlarm(this, this.saveAlarmId());
			finish();
			break;
		case R.id.alarm_delete:
			// Only a stored alarm can be deleted; for a new one, loadAlarm rewires this button to
			// cancel.
			if(alarmId!=-1){
				showDeleteConfirm();
			}
			break;
		default:
			break;
		}
    }

    
}
