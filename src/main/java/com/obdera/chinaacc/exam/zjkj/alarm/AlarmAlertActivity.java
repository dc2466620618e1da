package com.obdera.chinaacc.exam.zjkj.alarm;

/**
 * The alert on an unlocked screen, opened by the reminder's notification: the same screen as
 * AlarmAlertFullScreen, in a dialog (its theme is set in the manifest).
 */
public class AlarmAlertActivity extends AlarmAlertFullScreen {
}
