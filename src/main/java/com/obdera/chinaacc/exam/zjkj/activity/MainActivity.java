/*
 * Home screen for the course passed in the intent. Each onStart lays out a slide-in menu by
 * shifting the content left, reads the login state, the course and the local course list, then
 * loads the exam date and, for logged-in users, the score report. A Timer drives the exam
 * countdown from onResume until onStop. An ExamChangeObserver sharing the activity's handler is
 * registered in onStart and removed in onStop. Taps on the feature images check login, network and
 * the Wi-Fi-only setting before starting each screen with the course as an extra, and back closes
 * the menu or, pressed twice within two seconds, saves usage time and exits.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.obdera.analytics.AnalyticsAgent;
import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.adapter.SubjectAdapter;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.CourseExamTime;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.report.ReportActivity;
import com.obdera.chinaacc.exam.zjkj.setting.SettingMainActivity;
import com.obdera.chinaacc.exam.zjkj.setting.SettingSync;
import com.obdera.chinaacc.exam.zjkj.task.ExamTimeLoader;
import com.obdera.chinaacc.exam.zjkj.util.ExamTimeScheduler;
import com.obdera.chinaacc.exam.zjkj.util.NetworkHint;
import com.obdera.chinaacc.exam.zjkj.util.PostRequest;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.chinaacc.exam.zjkj.widget.FocusedTextView;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.app.AppExitHelper;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.request.RequestGate;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton settingButton;

	protected LoadingDialog loadingDialog;
	/**
	 * True when AppSettings holds a non-empty uid; recomputed on every onStart and checked before
	 * each screen that needs an account.
	 */
	boolean loggedIn;
	SiteCourse siteCourse;
	private LinearLayout titleLayout;
	TextView titleView;
	LinearLayout countDownLayout;
	TextView countDownView;
	TextView dayView;
	ImageView statusImage, titleImage;
	private LinearLayout statusLayout;
	private ListView subjectList;
	LinearLayout contentLayout;
	LinearLayout.LayoutParams contentLayoutParams;
	private LinearLayout menuLayout;
	private TranslateAnimation menuAnimation;
	QuestionDao courseDao;
	private ArrayList<SiteCourse> courseList;
	boolean resumed;
	private ImageButton menuButton;
	private ImageView stepByStepImage, mockExamImage, pastYearImage,
			remedyImage;
	int remedyCount;
	/**
	 * Exact URI the exam observer listens on; it is registered with notifyForDescendants false, so
	 * only notifications for this URI itself reach it, not paths below it.
	 */
	public static Uri changeObserverUri = Uri
			.parse("content://observer/change");
	List<Integer> selectedIds;

	private ImageView historyImage;

	boolean menuVisible;
	/**
	 * Slide values: start is the animation's from-x, target its to-x, and end the value handed to
	 * MenuAnimationListener; slideMenu receives them in the order start, target, end.
	 */
	private int menuStartMargin, menuEndMargin, menuTargetMargin = 0;
	String[] menuItems;
	private boolean menuOpening = false;
	CourseExamTime examTimeInfo;
	private Timer countDownTimer;
	private TimerTask countDownTask;
	/**
	 * Sent to ReportActivity from both status views; it holds -5 from construction until something
	 * assigns it.
	 */
	int assessedValue = -5;
	private ContentResolver contentResolver;

	private String userId, userPkey;

	/**
	 * Set to the activity itself at construction, so field initializers and every method can use
	 * it.
	 */
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up once here; anything that depends on data or the window size is
		// redone in onStart.
		setContentView(R.layout.activity_main);
		initViews();
		bindClickListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Order matters: initLocalData sets courseList and siteCourse, which setupSubjectList and
		// updateUi read, and setupLayout sets contentLayoutParams, which toggleMenu compares
		// against.
		setupLayout();
		initLocalData();
		setupSubjectList();
		loadCourseExamTime();
		updateUi();
	}

	private void initViews() {
		// title
		titleLayout = (LinearLayout) findViewById(R.id.ll_tv_title);
		// The title view is created in code and added to the title layout; single-line with
		// MARQUEE truncation keeps a long course name on one line.
		titleView = new FocusedTextView(context);
		titleView.setEllipsize(TruncateAt.MARQUEE);
		titleView.setSingleLine(true);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(19);
		titleView.getPaint().setFakeBoldText(true);
		titleLayout.addView(titleView);

		countDownLayout = (LinearLayout) findViewById(R.id.ll_time_count_down);
		countDownView = (TextView) findViewById(R.id.tv_time_count_down);
		dayView = (TextView) findViewById(R.id.tv_time_day);
		// content
		contentLayout = (LinearLayout) findViewById(R.id.rl_content);
		menuButton = (ImageButton) findViewById(R.id.ib_index_menu);
		settingButton = (ImageButton) findViewById(R.id.ib_index_setting);
		subjectList = (ListView) findViewById(R.id.lv_subject);

		statusImage = (ImageView) findViewById(R.id.iv_status);
		statusLayout = (LinearLayout) findViewById(R.id.ll_status);

		titleImage = (ImageView) findViewById(R.id.iv_title);

		historyImage = (ImageView) findViewById(R.id.iv_index_history);
		remedyImage = (ImageView) findViewById(R.id.iv_remedy_the_case);
		stepByStepImage = (ImageView) findViewById(R.id.iv_step_by_step);
		mockExamImage = (ImageView) findViewById(R.id.iv_mock_exam);
		pastYearImage = (ImageView) findViewById(R.id.iv_past_year);

		menuLayout = (LinearLayout) findViewById(R.id.menu);
	}

	private void setupLayout() {
		contentLayoutParams = (LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		// Content is made one screen wide and shifted left by the menu's width, e.g. a 240 px menu
		// gives leftMargin -240, which is the closed state toggleMenu tests for.
		contentLayoutParams.width = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		contentLayoutParams.leftMargin = -menuLayout.getLayoutParams().width;
		contentLayout.setLayoutParams(contentLayoutParams);
		// The subject list stays hidden while the menu is closed; slideMenu shows it again when
		// the menu opens.
		subjectList.setVisibility(View.GONE);
		subjectList.setDividerHeight(0);
		menuVisible = false;
	}

	private void initLocalData() {
		courseDao = new QuestionDao(context);
		contentResolver = getContentResolver();
		// This runs on every onStart, so the observer is registered again each time the activity
		// returns to the foreground; onStop unregisters it.
		registerExamObserver();

		userId = AppSettings.getInstance().getUid();
		userPkey = AppSettings.getInstance().getPkey();
		// TextUtils.isEmpty treats null and "" alike, so either counts as logged out, and only a
		// logged-in user is reported to AnalyticsAgent.
		if (!TextUtils.isEmpty(userId)) {
			AnalyticsAgent.setUser(userId, userPkey);
			loggedIn = true;
		} else {
			loggedIn = false;
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Read from the intent only while still null, so the course set on the first start is
			// kept across later onStart calls.
			if (siteCourse == null) {
				siteCourse = (SiteCourse) bundle.getSerializable("siteCourse");
			}
		}
		// Re-read from the database on every start; setupSubjectList and toggleMenu pass this list
		// to SubjectAdapter.getInstance.
		courseList = courseDao.getSiteCourses();
	}

	/**
	 * 获取考试时间
	 */
	final void loadCourseExamTime() {
		// 无需请求或网络断开时，直接读取数据库
		if (!RequestGate.needsRequest(3, "getCourseExamTime.shtm")
				|| !NetUtil.isNetworkAvailable(context)) {
			// Offline or when RequestGate reports no request is due, the exam time comes from the
			// local database for the course id in the 'majorid' config property.
			String courseId = ConfigManager.getInstance().getProperties().getProperty("majorid");
			examTimeInfo = courseDao.getExamTime(courseId);
			// A null result means no stored exam time: the countdown row keeps its current
			// visibility and no message is sent to the handler.
			if (examTimeInfo != null) {
				ExamTimeScheduler.setExamTime(examTimeInfo.getExamTime());
				countDownLayout.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(2);
			}
		} else {
			String courseId = ConfigManager.getInstance().getProperties().getProperty("majorid");
			// Online path: ExamTimeLoader runs with activityContext and reports to an
			// ExamTimeCallback holding this activity and the same course id.
			ExamTimeLoader loader = new ExamTimeLoader(activityContext,
					new ExamTimeCallback(this, courseId));
			loader.load();
		}
	}

	private void bindClickListeners() {
		// Every listener is this activity; onClick tells the views apart by id.
		menuButton.setOnClickListener(this);

		settingButton.setOnClickListener(this);

		statusImage.setOnClickListener(this);
		statusLayout.setOnClickListener(this);

		historyImage.setOnClickListener(this);
		mockExamImage.setOnClickListener(this);
		pastYearImage.setOnClickListener(this);
		remedyImage.setOnClickListener(this);
		stepByStepImage.setOnClickListener(this);

	}

	final void updateUi() {
		// Requires siteCourse to be set by initLocalData, since its name is read without a null
		// check.
		handler.sendEmptyMessage(1);
		titleView.setText(siteCourse.getName());
		// Logged-in users get the report loaded by loadReport; logged-out users see the log-in
		// prompt images in both the status and title views.
		if (loggedIn) {
			titleImage.setImageResource(R.drawable.icon01_prompt);
			loadReport();
		} else {
			statusImage
					.setImageResource(R.drawable.home_page_icon02_loginnow_prompt);
			titleImage.setVisibility(View.VISIBLE);
			titleImage
					.setImageResource(R.drawable.home_page_icon01_loginnow_prompt);
			handler.sendEmptyMessage(1);
		}
	}

	private void setupSubjectList() {
		// The same getInstance call with the same arguments is repeated in toggleMenu; item taps
		// go to a SubjectItemClickListener that holds this activity.
		SubjectAdapter adapter = SubjectAdapter.getInstance(context, courseList, true);
		subjectList.setAdapter(adapter);
		subjectList.setOnItemClickListener(new SubjectItemClickListener(this));
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		case R.id.iv_index_history:// 做题历史
			// History needs an account first, then a network connection; offline, NetworkHint is
			// shown instead of opening the screen.
			if (!loggedIn)
				openLogin();
			else if (NetUtil.isNetworkAvailable(context)) {
				intent = new Intent(context, HistoryActivity.class);
				intent.putExtra("siteCourse", siteCourse);
				startActivity(intent);
			} else {
				NetworkHint.show(context);
			}
			break;

		case R.id.ib_index_menu:
			toggleMenu();
			break;
		case R.id.ib_index_setting:
			intent = new Intent(context, SettingMainActivity.class);
			intent.putExtra("siteCourse", siteCourse);
			startActivity(intent);
			break;
		// The status layout and the status image behave alike: with an account they open
		// ReportActivity with the current assessedValue, otherwise the login screen.
		case R.id.ll_status:
			if (loggedIn) {
				intent = new Intent(context, ReportActivity.class);
				intent.putExtra("assessedValue", assessedValue);
				startActivity(intent);
			} else {
				openLogin();
			}
			break;
		case R.id.iv_status:
			if (loggedIn) {
				intent = new Intent(context, ReportActivity.class);
				intent.putExtra("assessedValue", assessedValue);
				startActivity(intent);
			} else {
				openLogin();
			}
			break;

		case R.id.iv_remedy_the_case:
			onRemedyClick();
			break;
		case R.id.iv_step_by_step:
			onStepByStepClick();
			break;
		case R.id.iv_mock_exam:
			onMockExamClick();
			break;
		case R.id.iv_past_year:
			onPastYearClick();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startCountDown();
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	final void toggleMenu() {
		// A leftMargin of minus the menu width means closed, so this branch opens; any other
		// margin closes. With a 240 px menu, opening animates 0 to 240 and hands 0 to the
		// listener, closing animates 0 to -240 and hands -240.
		if (contentLayoutParams.leftMargin == -menuLayout.getLayoutParams().width) {
			// resumed is cleared while the menu is open (the countdown pauses) and set again on close.
			resumed = false;
			menuStartMargin = 0;
			menuTargetMargin = menuLayout.getLayoutParams().width;
			menuEndMargin = 0;
			menuOpening = true;
			menuVisible = true;
			// 重新组织学科列表data
			SubjectAdapter adapter = SubjectAdapter.getInstance(context,
					courseList, true);
			adapter.notifyDataSetChanged();
		} else {
			menuStartMargin = 0;
			menuTargetMargin = -menuLayout.getLayoutParams().width;
			menuEndMargin = -menuLayout.getLayoutParams().width;
			menuOpening = false;
			menuVisible = false;
			resumed = true;
		}
		// menuTargetMargin is passed as slideMenu's endMargin (the animation's to-x) and
		// menuEndMargin as its targetMargin (the listener's value).
		slideMenu(menuStartMargin, menuTargetMargin, menuEndMargin, menuVisible);
	}

	public void slideMenu(int startMargin, int endMargin, int targetMargin,
			boolean show) {
		// A 300 ms horizontal slide of contentLayout by endMargin pixels; MenuAnimationListener
		// receives targetMargin and this activity.
		menuAnimation = new TranslateAnimation(startMargin, endMargin, 0, 0);
		menuAnimation.setDuration(300);
		menuAnimation.setFillEnabled(true);
		menuAnimation.setAnimationListener(new MenuAnimationListener(this,
				targetMargin));
		contentLayout.startAnimation(menuAnimation);
		// The subject list's visibility changes as the animation starts, not when it ends.
		subjectList.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show it, since the gap exceeds two seconds.
	 */
	private long lastBackPressTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a press counts, so holding back down cannot trigger the
		// double-press exit.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (menuVisible) {
				toggleMenu();
			} else if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				// 保存用户使用时间
				long number = (System.currentTimeMillis() - SplashActivity.startTime) / 1000;
				// Usage time is whole seconds since SplashActivity.startTime, truncated by the
				// division; less than one second gives 0 and nothing is saved.
				if (number > 0) {
					AppSettings.getInstance().saveUseTime(number);
				}

				AppExitHelper.exit(context);
			}
			// Back is consumed in all three cases, so the default handling never finishes the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void openOptionsMenu() {

		super.openOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each call opens the settings screen with the current course instead of adding menu
		// items.
		Intent intent = new Intent(context, SettingMainActivity.class);
		intent.putExtra("siteCourse", siteCourse);
		startActivity(intent);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStop() {
		// SettingSync.sync runs on every stop, before the countdown timer and the observer
		// registered in onStart are torn down.
		SettingSync.sync();
		stopCountDown();
		contentResolver.unregisterContentObserver(examObserver);
		super.onStop();
	}

	/**
	 * 加载成绩信息
	 */
	private void loadReport() {
		QuestionDao doneTestDao = new QuestionDao(context);
		if (!NetUtil.isNetworkAvailable(context)) {
			doneTestDao.loadDoneTests(siteCourseId, uid);
			handler.sendEmptyMessage(1);
			// loadingDialog may be null or already hidden, hence the check before dismissing it;
			// the toast reports that the network data could not be fetched.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			ToastUtil.show(context, "网络连接断开，数据获取失败");
		} else {
			// The same timestamp goes into the time parameter and into the pkey derived from it, so
			// both describe one moment.
			String time = RequestSigner.getTime();
			// Volley runs the request off the main thread; the result reaches
			// ReportSuccessListener or ReportErrorListener, each holding this activity.
			RequestQueue requestQueue = BaseApplication.getInstance().getRequestQueue();
			// The endpoint is the 'memberapi' config property with the report path appended.
			String url = ConfigManager.getInstance().getProperties().getProperty("memberapi")
					+ "/mobile/qzbank/getNewReportInfo1.shtm";
			PostRequest reportRequest = new PostRequest(
					url, new ReportSuccessListener(this),
					new ReportErrorListener(this));

			// The parameters are put into the map the request sends as its POST form.
			Map<String, String> params = reportRequest.getParams();
			params.put("uid", AppSettings.getInstance().getUid());
			params.put("courseid", siteCourse.getCourseId());
			params.put("time", time);
			params.put("pkey", RequestSigner.sign(time));
			requestQueue.add(reportRequest);
		}
	}

	private void registerExamObserver() {
		contentResolver.registerContentObserver(changeObserverUri, false,
				examObserver);
	}

	/**
	 * Checks run in order: account, remedyCount of at least 10, network, then Wi-Fi when the
	 * Wi-Fi-only setting is on; e.g. remedyCount 9 stops at the not-eligible toast before any
	 * network check.
	 */
	private void onRemedyClick() {
		if (!loggedIn)
			openLogin();
		else if (remedyCount >= 10) {
			if (NetUtil.isNetworkAvailable(context)) {
				boolean limitWifi = AppSettings.getInstance().isWifiOnly();
				if (limitWifi) {
					boolean wifiOnline = NetUtil.isWifiConnected(context);
					if (!wifiOnline) {
						Toast.makeText(context, "您设置了wifi下做题,请先连接wifi",
								Toast.LENGTH_SHORT).show();
					} else {
						startRemedyExam();
					}
				} else {
					startRemedyExam();
				}
			} else {
				Toast.makeText(context, "当前网络中断，请检查网络后重试", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			ToastUtil.show(activityContext, "亲～您暂时没达到使用条件，请多多做题后再试。");
		}
	}

	private void startRemedyExam() {
		Intent intent = new Intent(context, ExamActivity.class);
		// This pair of extras, 'remedy' with flagCenter '5', differs from the past-year launch,
		// which sends 'exam' with '3'.
		intent.putExtra("center", "remedy");
		intent.putExtra("siteCourse", siteCourse);
		intent.putExtra("flagCenter", "5");
		startActivity(intent);
	}

	private void onPastYearClick() {
		// Online, a logged-out user is sent to login first; offline, the screen opens directly,
		// and PastYearActivity then lists only papers already downloaded.
		if (NetUtil.isNetworkAvailable(context)) {
			if (!loggedIn) {
				openLogin();
			} else if (NetUtil.isNetworkAvailable(context)) {
				startPastYear();
			} else {
				NetworkHint.show(context);
			}
		} else {
			startPastYear();
		}
	}

	private void startPastYear() {
		Intent intent = new Intent(context, PastYearActivity.class);
		intent.putExtra("siteCourse", siteCourse);
		startActivity(intent);
	}

	private void onMockExamClick() {
		// Same gate as onPastYearClick: login is demanded only while online.
		if (NetUtil.isNetworkAvailable(context)) {
			if (!loggedIn) {
				openLogin();
			} else if (NetUtil.isNetworkAvailable(context)) {
				startSimulation();
			} else {
				NetworkHint.show(context);
			}
		} else {
			startSimulation();
		}
	}

	private void startSimulation() {
		Intent intent = new Intent(context, SimulationActivity.class);
		intent.putExtra("siteCourse", siteCourse);
		startActivity(intent);
	}

	private void onStepByStepClick() {
		// Same gate as onPastYearClick: login is demanded only while online.
		if (NetUtil.isNetworkAvailable(context)) {
			if (!loggedIn) {
				openLogin();
			} else if (NetUtil.isNetworkAvailable(context)) {
				startKnowledge();
			} else {
				NetworkHint.show(context);
			}
		} else {
			startKnowledge();
		}
	}

	private void startKnowledge() {
		Intent intent = new Intent(context, KnowledgeActivity.class);
		intent.putExtra("siteCourse", siteCourse);
		startActivity(intent);
	}

	private void openLogin() {
		startActivity(new Intent(context, LoginActivity.class));
	}

	private void startCountDown() {
		// Creates a new timer on each resume, in place of one still running after a pause without
		// a stop. It first fires after 1 s and then every 1 s, until onStop calls stopCountDown.
		stopCountDown();
		countDownTimer = new Timer();
		countDownTask = new CountDownTask(this);
		countDownTimer.schedule(countDownTask, 1000, 1000);
	}

	final void stopCountDown() {
		// purge drops cancelled tasks and cancel ends the timer thread; nulling the field lets a
		// repeated call skip this block.
		if (countDownTimer != null) {
			countDownTimer.purge();
			countDownTimer.cancel();
		}
		countDownTimer = null;
	}

	/**
	 * Declared before examObserver so it is already set when that initializer passes it in, since
	 * field initializers run in textual order.
	 */
	Handler handler = new MainHandler(this);

	/**
	 * Built at construction with this activity and the handler; registered in onStart and
	 * unregistered in onStop.
	 */
	private ContentObserver examObserver = new ExamChangeObserver(this, handler);

}
