package com.obdera.chinaacc.exam.zjkj.setting;

import android.content.Intent;
import android.view.View;

import com.obdera.chinaacc.exam.zjkj.R;

/**
 * The share button: offers the app's share text to the apps that can send text.
 */
public class ShareClickListener implements View.OnClickListener {

	private final SettingMainActivity activity;

	public ShareClickListener(SettingMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text));
		// With the chooser the system asks every time, rather than using a remembered default app.
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
