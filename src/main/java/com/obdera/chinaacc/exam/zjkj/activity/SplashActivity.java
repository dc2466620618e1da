/*
 * Launch screen that picks the first real screen. routeToNextScreen reads AppSettings:
 * first-launch flag "0" leads to GuideActivity; an empty current subject id leads to
 * SubjectActivity; otherwise the SiteCourse is loaded through SiteCourseDao and passed to
 * MainActivity. SettingManager is initialised first when the setting is enabled, and onDestroy
 * removes the splash from the application's activity stack.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;
import android.content.Intent;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.SiteCourseDao;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.setting.SettingManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseSplashActivity;

/**
 * 启动页
 */
public class SplashActivity extends BaseSplashActivity {

	/** 上下文 */
	private Context context = this;

	/**
	 * Static, so it holds the time this class was initialised, not the time each splash instance
	 * was created.
	 */
	public static long startTime = System.currentTimeMillis();

	@Override
	protected void onSplashShown() {

	}

	@Override
	protected void onSplashHidden() {
	
	}

	@Override
	protected void routeToNextScreen() {
		String firstBoot = AppSettings.getInstance().getFirstLaunchFlag();
		if (AppSettings.getInstance().isSettingEnabled())
			SettingManager.init(context);
		// 第一次使用程序
		if ("0".equals(firstBoot)) {
			finish();
			startActivity(new Intent(context, GuideActivity.class));
			
		} else {
			if ("".equals(AppSettings.getInstance().getCurrentSubjectId())) {// 判断当前活跃科目
				startActivity(new Intent(context, SubjectActivity.class));
			} else {
				String subjectId = AppSettings.getInstance().getCurrentSubjectId();
				SiteCourse siteCourse = new SiteCourseDao(context)
						.getSiteCourse(subjectId);
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("siteCourse", siteCourse);
				startActivity(intent);
			}
			// Both branches finish the splash, so pressing back on the next screen does not return
			// here.
			finish();
		}
	}

	@Override
	protected void onSplashSkipped() {

	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((BaseApplication) this.getApplication()).getActivityStack().removeActivity(this);
	}

}
