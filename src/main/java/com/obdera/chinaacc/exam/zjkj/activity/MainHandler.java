package com.obdera.chinaacc.exam.zjkj.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.util.ExamTimeScheduler;

/**
 * The main screen's handler. Message 1 shows the status area (logged out: the login prompts;
 * logged in: the assessment band, and the title prompt once 对症下药 is open at 10 or more
 * questions to remedy). Message 2 shows the time left until the exam, or hides the row once it
 * has come.
 */
class MainHandler extends Handler {

	private final MainActivity act;

	MainHandler(MainActivity act) {
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (!act.loggedIn) {
				act.statusImage.setImageResource(R.drawable.home_page_icon02_loginnow_prompt);
				act.titleImage.setImageResource(R.drawable.home_page_icon01_loginnow_prompt);
				act.titleImage.setVisibility(View.VISIBLE);
			} else {
				// assessedValue: below 0 = no report yet (-5 before loading, -2 no data)
				if (act.assessedValue < 0) {
					act.statusImage.setImageResource(R.drawable.a3_status_nodata);
				} else if (act.assessedValue < 60) {
					act.statusImage.setImageResource(R.drawable.a3_status_low);
				} else {
					act.statusImage.setImageResource(R.drawable.a3_status_pass);
				}
				// The title prompt needs at least 10 remedy questions; with 9 it is hidden.
				act.titleImage.setVisibility(act.remedyCount >= 10 ? View.VISIBLE : View.GONE);
			}
			break;
		case 2:
			// Without exam time info nothing is shown or changed.
			if (act.examTimeInfo == null) {
				break;
			}
			long remaining = ExamTimeScheduler.getRemainingMillis();
			// A negative value means the exam time has passed: the row is hidden and the
			// count-down stops for good.
			if (remaining < 0) {
				act.countDownLayout.setVisibility(View.GONE);
				act.stopCountDown();
				break;
			}
			// Example: 90061000 ms gives 90061 s, shown as "1天" and "01:01:01".
			long seconds = remaining / 1000;
			act.dayView.setText((seconds / 86400) + "天");
			act.countDownView.setText(String.format("%02d:%02d:%02d", seconds % 86400 / 3600,
					seconds % 3600 / 60, seconds % 60));
			act.countDownLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
}
