/*
 * Drives the settings screen: toggles for keeping the screen lit and for Wi-Fi only, a greeting
 * for the stored user, a gallery of recommended apps, and rows that each get their own
 * click-listener class bound to this activity. Tapping a gallery item records its index and offers
 * to launch the app if its data directory exists, or otherwise to open its download address. While
 * a login name is stored, each resume starts a sync thread held in a static field, and each pause
 * stops it. checkDownloads runs three static id lists through a DownloadChecker and skips the work
 * while any download service is running.
 */
package com.obdera.chinaacc.exam.zjkj.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.activity.BaseActivity;
import com.obdera.chinaacc.exam.zjkj.adapter.AppGalleryAdapter;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.entity.DownloadCache;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.service.ModelPaperDownloadService;
import com.obdera.chinaacc.exam.zjkj.service.PointDownloadService;
import com.obdera.chinaacc.exam.zjkj.service.RealPaperDownloadService;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;
import com.obdera.frame.update.UpdateManager;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 应用信息 ， 设置
 */
public class SettingMainActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Set in initScreenData and handed to every listener in bindListeners, so initScreenData has
	 * to run before bindListeners.
	 */
	SettingMainActivity activity;
	/**
	 * The field initializer runs during construction, so this is the activity itself; it is used
	 * for the network check, the toast and the update manager.
	 */
	Context context = this;

	private RelativeLayout timeAlertLayout, questionLayout, feedbackLayout, aboutLayout,
			updateLayout;
	RelativeLayout downloadCentreLayout;
	private CheckBox screenLightSwitch, wifiSwitch;
	private TextView titleTextView, userAlertText;
	private Button logoutButton, backButton, shareButton;
	private TextView noticeButton;
	TextView downloadLeftText;
	private Gallery appGallery;
	/**
	 * Gallery position i is meant to pair icon i with appPackages entry i and downloadAddresses
	 * entry i.
	 */
	private int[] appIcons;
	// 各个应用的包名称,通过包名称可以判断是否启动
	private String[] appPackages;
	// 各个应用的下载地址
	private String[] downloadAddresses;
	/**
	 * Written by onItemClick and read later by the dialog listeners, so a dialog acts on whichever
	 * item was tapped last.
	 */
	private int selectedIndex;
	private AlertDialog installedDialog, downloadDialog;
	LoadingDialog loadingDialog;
	boolean downloading;
	Handler updateHandler = new UpdateHandler(this);
	SiteCourse siteCourse;
	private DownloadChecker downloadChecker;
	/**
	 * These are static, so the lists outlive this activity and are shared; checkDownloads creates
	 * each one if it is null.
	 */
	public static ArrayList<String> pointIds, modelPaperIds, realPaperIds;
	/**
	 * Static, so a thread started by one instance is still seen, and interrupted, by the onPause
	 * of a later instance.
	 */
	private static Thread syncThread;
	/**
	 * Read once in initSettings, which runs only from onCreate; onResume decides on syncing from
	 * this copy.
	 */
	private String loginName; // 当前登录的帐号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main);
		bindViews();
		// This must follow bindViews because initScreenData sets the adapter on appGallery, which
		// bindViews looks up.
		initScreenData();
		initSettings();
		bindListeners();
	}

	private void initScreenData() {
		activity = this;
		// getExtras returns null when the starting intent carries no extras, so the intent is
		// expected to hold a SiteCourse under "siteCourse".
		siteCourse = (SiteCourse) getIntent().getExtras().getSerializable("siteCourse");
		appIcons = new int[] { R.drawable.gongwuyuan, R.drawable.recommend_app1, R.drawable.recommend_app2, R.drawable.recommend_app3,  R.drawable.recommend_app4,
				R.drawable.recommend_app5, R.drawable.recommend_app6, R.drawable.recommend_app7, R.drawable.recommend_app8};
		appPackages = getResources().getStringArray(R.array.app_package);
		downloadAddresses = getResources().getStringArray(R.array.download_address);
		AppGalleryAdapter adapter = new AppGalleryAdapter(this, appIcons);
		appGallery.setAdapter(adapter);
		downloadChecker = new DownloadChecker(getApplicationContext());
	}
	

	@Override
	protected void onResume() {
		// Selects position 1, the second icon, every time the screen comes back; this is done
		// before super.onResume.
		appGallery.setSelection(1);
		super.onResume();
		MobclickAgent.onResume(this);
		// Sync runs only when a login name was stored; an empty name skips it.
		if (!StringUtil.isEmpty(loginName)) {
			startSync();
		}
	}
	
	/**
	 * Returns false at once while any of the three download services reports that it is
	 * downloading. Otherwise it creates any missing list, posts message 11 to updateHandler and
	 * asks the checker about each kind: real papers with 1, model papers with 0, points with 2. It
	 * returns true if any kind reports pending; for example real false, model true and point false
	 * gives true.
	 */
	final boolean checkDownloads() {
		if (RealPaperDownloadService.downloading || ModelPaperDownloadService.downloading
				|| PointDownloadService.downloading) {
			return false;
		}
		boolean pending = false;
		
		if (modelPaperIds == null) {
			modelPaperIds = new ArrayList<String>();
		}
		if (realPaperIds == null) {
			realPaperIds = new ArrayList<String>();
		}
		if (pointIds == null) {
			pointIds = new ArrayList<String>();
		}

		Message msg = updateHandler.obtainMessage();
		msg.what = 11;
		// sendToTarget only queues the message, so the handler deals with it later on its looper
		// rather than before the checks below.
		msg.sendToTarget();

		// 检查真题
		if (!RealPaperDownloadService.downloading) {
			// Each result is computed before it is ORed in, so every checker call runs even after
			// an earlier one has reported pending.
			boolean isRealPaperPending = isRealPaperDownloadPending();
			pending = pending || isRealPaperPending;
		}

		// 检查模拟试卷
		if (!ModelPaperDownloadService.downloading) {
			boolean isModelPaperPending = isModelPaperDownloadPending();
			pending = pending || isModelPaperPending;
		}

		// 检查知识点练习
		if (!PointDownloadService.downloading) {
			boolean isPointPending = isPointDownloadPending();
			pending = pending || isPointPending;
		}

		return pending;
	}

	private boolean isPointDownloadPending() {
		// The three helpers differ only in the kind code and the list they pass; each reads the
		// current uid from AppSettings at call time.
		String uid = AppSettings.getInstance().getUid();
		return downloadChecker.hasPending(2, uid, pointIds);
	}

	private boolean isRealPaperDownloadPending() {
		String uid = AppSettings.getInstance().getUid();
		return downloadChecker.hasPending(1, uid, realPaperIds);
	}

	private boolean isModelPaperDownloadPending() {
		String uid = AppSettings.getInstance().getUid();
		return downloadChecker.hasPending(0, uid, modelPaperIds);
	}

	private void bindViews() {
		downloadLeftText =  (TextView)findViewById(R.id.download_left_text);
		downloadCentreLayout = (RelativeLayout) findViewById(R.id.rl_download_modelpaper);
		timeAlertLayout = (RelativeLayout) findViewById(R.id.timealertButton);
		questionLayout = (RelativeLayout) findViewById(R.id.questionButton);
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedbackButton);
		aboutLayout = (RelativeLayout) findViewById(R.id.aboutButton);
		updateLayout = (RelativeLayout) findViewById(R.id.updateButton);
		screenLightSwitch = (CheckBox) findViewById(R.id.screenlight_switch);
		wifiSwitch = (CheckBox) findViewById(R.id.onlyWifi_switch);
		userAlertText = (TextView) findViewById(R.id.useralertText);
		titleTextView = (TextView) findViewById(R.id.titlebarTextView);
		logoutButton = (Button) findViewById(R.id.logout_button);
		backButton = (Button) findViewById(R.id.backButton);
		shareButton = (Button) findViewById(R.id.share_button);
		noticeButton = (TextView) findViewById(R.id.notice_button);
		appGallery = (Gallery)findViewById(R.id.app_gallery);
		// The click listener is attached here, but the gallery's adapter is only set later, in
		// initScreenData.
		appGallery.setOnItemClickListener(this);
	}

	private void initSettings() {
		// 初始化设置
		titleTextView.setText("设置");
		// The checked states are restored before the listeners are attached, so restoring them
		// does not fire onCheckedChanged, with its SettingManager calls and setting writes.
		if (AppSettings.getInstance().isScreenLightOn()) {
			screenLightSwitch.setChecked(true);
		} else {
			screenLightSwitch.setChecked(false);
		}
		screenLightSwitch.setOnCheckedChangeListener(this);
		if (AppSettings.getInstance().isWifiOnly()) {
			wifiSwitch.setChecked(true);
		} else {
			wifiSwitch.setChecked(false);
		}
		wifiSwitch.setOnCheckedChangeListener(this);
		loginName = AppSettings.getInstance().getLoginName();
		String userName = AppSettings.getInstance().getUserName();
		// equals is called on userName, so getUserName has to return non-null here; an empty name
		// gives the greeting without a name.
		if (userName.equals("")) {
			userAlertText.setText("今天学习了吗?");
		} else {
			userAlertText.setText("今天学习了吗，" + userName + " ?");
		}
		// The logout button is relabelled only when no login name is stored; otherwise it keeps
		// its layout text.
		if (!StringUtil.isNotEmpty(loginName)) {
			logoutButton.setText("现在登录");
		}
	}

	private void bindListeners() {
		// Each row gets its own listener instance holding the activity, which initScreenData has
		// already set by this point.
		feedbackLayout.setOnClickListener(new FeedbackEntryClickListener(activity)); 
		timeAlertLayout.setOnClickListener(new TimeAlertClickListener(activity));
		downloadCentreLayout.setOnClickListener(new DownloadCentreClickListener(activity));
		questionLayout.setOnClickListener(new QuestionClickListener(activity));
		aboutLayout.setOnClickListener(new AboutClickListener(activity));
		updateLayout.setOnClickListener(new UpdateClickListener(activity));
		shareButton.setOnClickListener(new ShareClickListener(activity));
		logoutButton.setOnClickListener(new LogoutClickListener(activity));
		backButton.setOnClickListener(new BackClickListener(activity));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each switch saves its new state in AppSettings. The screen-light switch first calls
		// SettingManager.init with this activity when it is turned on, and SettingManager.release
		// when it is turned off.
		switch (buttonView.getId()) {
		case R.id.screenlight_switch:
			if (isChecked) {
				SettingManager.init(activity);
			} else {
				SettingManager.release();
			}
			AppSettings.getInstance().setScreenLightOn(isChecked);
			break;
		case R.id.onlyWifi_switch:
			AppSettings.getInstance().setWifiOnly(isChecked);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes appPackages now and downloadAddresses later, so both arrays need an
		// entry for every position the gallery can report.
		selectedIndex = position;
		if (isAppInstalled(appPackages[position])) {
			showInstalledDialog();
		} else {
			showDownloadDialog();
		}

	}

	@SuppressLint("SdCardPath")
	private boolean isAppInstalled(String packageName) {
		// An app counts as installed only when this directory path exists as seen by this process;
		// PackageManager is not consulted.
		return new File("/data/data/" + packageName).exists();
	}

	private void showInstalledDialog() {
		String title = activity.getResources().getString(R.string.app_installed);
		installedDialog = new AlertDialog.Builder(activity).setMessage(title)
				.setPositiveButton("是", new LaunchAppListener())
				.setNegativeButton("否", null).show();		

	}

	private void showDownloadDialog() {
		String title = activity.getResources().getString(R.string.download_app_alert);
		downloadDialog = new AlertDialog.Builder(activity).setMessage(title)
				.setPositiveButton("是", new OpenDownloadListener())
				.setNegativeButton("否", null).show();	
	}

	private class LaunchAppListener implements android.content.DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			PackageManager packageManager = getPackageManager();
			// getLaunchIntentForPackage returns null for a package with no launchable activity, in
			// which case the click does nothing.
			Intent intent = packageManager.getLaunchIntentForPackage(appPackages[selectedIndex]);
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	private class OpenDownloadListener implements
			android.content.DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// The address string from the resource array is opened with ACTION_VIEW, so the system
			// picks an app that handles that URI.
			Uri uri = Uri.parse(downloadAddresses[selectedIndex]);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Dialogs still showing are dismissed before super.onDestroy, so no window stays attached
		// to a destroyed activity.
		if (installedDialog != null && installedDialog.isShowing()) {
			installedDialog.dismiss();
		}
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Sets the shared DownloadCache stop flag and interrupts the thread. The field is then
		// cleared because a Thread can be started only once, so the next startSync has to build a
		// new one.
		if (syncThread != null) {
			DownloadCache.getInstance().setStopped(true);
			syncThread.interrupt();
		}
		syncThread = null;
	}

	private void startSync() {
		// After onPause the field is always null, so a resume always gets a fresh SyncThread here.
		if (syncThread == null) {
			syncThread = new SyncThread(this);
		}
		syncThread.start();
	}

	final void startUpdate() {
		// With no network only a short toast is shown; otherwise an UpdateManager is built with
		// false as its second argument and asked to check for an update.
		if (!NetUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "请联网后再试!", Toast.LENGTH_SHORT).show();
		} else {
			new UpdateManager(context, false).checkUpdate();
		}
	}
}
