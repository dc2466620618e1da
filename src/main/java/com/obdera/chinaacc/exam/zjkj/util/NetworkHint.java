package com.obdera.chinaacc.exam.zjkj.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * The "no network" prompt shown where a screen needs the network and none is connected: it
 * offers to open the system's network settings.
 */
public class NetworkHint {

	/**
	 * context should be an Activity: the dialog needs its window, and the settings screen is
	 * started from it without FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void show(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("网络提示")
				.setMessage("当前网络不可用，请检查网络设置")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
