/*
 * Checks the report, settings rows, download centre and feedback screens against the server that
 * AppRunner runs. setUp starts a fresh runner whose server knows one user. It logs that user in
 * through AppSettings with subject 101 and stores the matching course row, so screens opened with
 * withCourse find both the session and the course. The post helper sends a signed request as that
 * user; tests use it to seed answers and to read back what a screen sent. tearDown restores the
 * time zone, pauses any settings screen built by openSettings, and stops the runner.
 */
package com.obdera.chinaacc.exam.zjkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.activity.SimulationActivity;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.chinaacc.exam.zjkj.db.SiteCourseDao;
import com.obdera.chinaacc.exam.zjkj.entity.ReportItem;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.report.ReportActivity;
import com.obdera.chinaacc.exam.zjkj.report.widget.CyclePage;
import com.obdera.chinaacc.exam.zjkj.setting.FeedbackActivity;
import com.obdera.chinaacc.exam.zjkj.setting.SettingMainActivity;
import com.obdera.chinaacc.exam.zjkj.util.RequestHelper;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.frame.config.ConfigManager;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Ability report, settings rows, download centre and feedback, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ReportSettingsTest {

	private AppRunner runner;
	private String uid;
	private final SiteCourse course = new SiteCourse();
	/**
	 * Kept so that tearDown can pause the settings screen openSettings built.
	 */
	private ActivityController<SettingMainActivity> settings;
	/**
	 * Captured when the instance is built, and restored in tearDown because the download test
	 * replaces the default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
		// addUser returns the uid that every signed request below carries.
		uid = runner.server.addUser("lihua", "secret1", "13900000001");
		AppSettings s = AppSettings.getInstance();
		s.setUid(uid);
		s.setLoginName("lihua");
		s.setUserName("lihua");
		s.setCurrentSubjectId("101");
		course.setSiteCourseId("101");
		course.setCourseId("1");
		course.setName("初级会计实务");
		// Stores course 101 so that screens reading courses from the database find it.
		new SiteCourseDao(runner.app).saveSiteCourses(Collections.singletonList(course));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		if (settings != null) {
			settings.pause();
		}
		runner.stop();
	}

	@Test
	public void reportShowsServerItemsAndTrendThenTheCacheOffline() throws Exception {
		// one hand-in of the mock paper: 3 of 5 right (60%, a binary 0.59999…)
		post("upQuestionHisInfo", "quesitonHis", "{\"paperViewID\":\"21011\",\"answerList\":[{\"questionID\":"
				+ "\"1011101\",\"userAnswer\":\"B\"},{\"questionID\":\"1011102\",\"userAnswer\":\"A\"},"
				+ "{\"questionID\":\"1011103\",\"userAnswer\":\"A\"},{\"questionID\":\"1011201\",\"userAnswer\":\"B\"},"
				+ "{\"questionID\":\"1011202\",\"userAnswer\":\"A\"}]}");
		// Run 0 is online and run 1 offline; both runs must show the same trend and accuracy, the
		// second from what the first cached.
		for (int run = 0; run < 2; run++) {
			if (run == 1) {
				offline();
			}
			// offline the main screen may hold -2 (no report): said, and the cache shown
			Activity report = runner.show(new Intent(runner.app, ReportActivity.class).putExtra("assessedValue", 16 - 18 * run));
			// The no-data toast is expected only in the offline run, where the value is -2.
			assertEquals(run == 1, "暂无评估数据，请先做题".equals(ShadowToast.getTextOfLatestToast()));
			ViewGroup userTrend = (ViewGroup) report.findViewById(R.id.user_trend);
			// The trend must hold exactly one child once it is filled.
			assertTrue(runner.waitFor(() -> userTrend.getChildCount() == 1));
			// Three steps right of the first page bring the page with the accuracy and question
			// count into view.
			for (int i = 0; i < 3; i++) {
				report.findViewById(R.id.to_right_pager_img).performClick();
			}
			// 3 right of 5 must read 60, not 59, so the percentage has to be rounded rather than
			// truncated.
			assertTrue(runner.waitFor(() -> AppRunner.visibleText(report).contains("你的做题正确率为60%")));
			assertTrue(AppRunner.visibleText(report).contains("你已做题5道"));
		}
	}

	@Test
	public void aPercentItemWithNoTotalShowsNoPercent() {
		CyclePage page = new CyclePage(runner.app);
		// With the fields after 1 and 3 all zero, the prompt must still read 0%.
		page.bindReport(2, new ReportItem(1, 3, 0, 0, 0));
		assertEquals("你已掌握0%的知识点", ((TextView) page.findViewById(R.id.user_prompt_text)).getText().toString());
	}

	@Test
	public void settingsRowsOpenTheirScreensAndLogoutClearsTheSession() throws Exception {
		Activity settings = openSettings();
		assertTrue(AppRunner.visibleText(settings).contains("仅在WiFi下做题"));
		// Rows and titles are paired by index.
		int[] rows = { R.id.feedbackButton, R.id.questionButton, R.id.aboutButton, R.id.timealertButton,
				R.id.rl_download_modelpaper };
		String[] titles = { "问题反馈", "常见问题", "关于我们", "添加提醒", "下载管理" };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			Intent next = runner.nextStarted(100);
			// Each started screen is shown, and its text must contain the row's title.
			assertTrue(AppRunner.visibleText(runner.show(next)).contains(titles[i]));
		}
		settings.findViewById(R.id.logout_button).performClick();
		// Logout leaves the uid as an empty string.
		assertEquals("", AppSettings.getInstance().getUid());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void updateRowChecksTheServersVersion() throws Exception {
		Activity settings = openSettings();
		settings.findViewById(R.id.updateButton).performClick(); // the server's newest is the installed 1
		assertTrue(runner.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
		offline();
		settings.findViewById(R.id.updateButton).performClick();
		// Offline, the toast is checked at once, with no wait.
		assertEquals("请联网后再试!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadCentreStoresModelPapersAndPointsForOfflineUse() throws Exception {
		// an afternoon hour here, where the 12-hour clock differs from the 24-hour one
		TimeZone.setDefault(new SimpleTimeZone((15 - LocalTime.now(ZoneOffset.UTC).getHour()) * 3600000, "afternoon"));
		// a fresh install: neither the paper list nor the chapters were loaded before
		openSettings().findViewById(R.id.rl_download_modelpaper).performClick();
		Activity download = runner.show(runner.nextStarted(100));
		download.findViewById(R.id.download_img_btn1).performClick();
		download.findViewById(R.id.download_img_btn3).performClick();
		// Drains every started service and runs each IntentService on the test thread through
		// create, handleIntent and destroy, since Robolectric only records the starts.
		for (Intent s; (s = shadowOf(runner.app).getNextStartedService()) != null;) {
			@SuppressWarnings("unchecked")
			Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(s.getComponent().getClassName());
			Robolectric.buildIntentService(type, s).create().handleIntent().destroy();
		}
		TextView modelText = (TextView) download.findViewById(R.id.download_pocket_text);
		TextView pointText = (TextView) download.findViewById(R.id.download_point_text);
		assertTrue(runner.waitFor(() -> "已完成".equals(modelText.getText().toString())
				&& "已完成".equals(pointText.getText().toString())));
		// Exactly one row for paper 21011 must be marked downloaded.
		assertEquals(1, count("qz_paper", "paperViewID=? and hasDownload=?", "21011", "1"));
		// Course 101 must end with four downloaded chapter rows.
		assertTrue(runner.waitFor(() -> count("qz_point", "courseID=? and hasDownload=?", "101", "1") == 4));
		// HH is the 24-hour field; at 15 o'clock a 12-hour format would give 03 and not match.
		String hour = new SimpleDateFormat("yyyy-MM-dd HH").format(new Date());
		// substring(0, 13) keeps yyyy-MM-dd HH: 10 characters of date, a space and 2 of hour.
		assertEquals(hour, AppSettings.getInstance().getPaperUpdateTime("1", 0).substring(0, 13));
		assertEquals(hour, AppSettings.getInstance().getPointUpdateTime("1").substring(0, 13));

		// Offline, the simulation list can come only from what was downloaded.
		offline();
		Activity simulation = runner.show(withCourse(SimulationActivity.class));
		assertEquals(1, ((ListView) simulation.findViewById(R.id.lv_simulation_list)).getAdapter().getCount());
		assertTrue(AppRunner.visibleText(simulation).contains("2024  总分 16  时限 30 分钟"));
	}

	@Test
	public void feedbackIsCheckedThenStoredOnTheServer() throws Exception {
		Activity feedback = runner.show(new Intent(runner.app, FeedbackActivity.class));
		EditText msg = (EditText) feedback.findViewById(R.id.feedbackMsgText);
		EditText qq = (EditText) feedback.findViewById(R.id.user_content);
		View submit = feedback.findViewById(R.id.qtsubmit_button);
		// An empty message is refused before the QQ field is looked at.
		submit.performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		msg.setText("第3题的解析有误");
		// A leading zero, only four digits, and a letter are each refused.
		for (String bad : new String[] { "01234", "1234", "12345a" }) {
			qq.setText(bad);
			submit.performClick();
			assertEquals("请输入正确的QQ号码", ShadowToast.getTextOfLatestToast());
		}
		// The refusals leave the screen open.
		assertFalse(feedback.isFinishing());
		qq.setText("12345");
		submit.performClick();
		assertTrue(runner.waitFor(() -> "提交成功，感谢您的反馈!".equals(ShadowToast.getTextOfLatestToast())));
		// Reads the feedback back from the server as the first entry of its noanswer list.
		JSONObject stored = post("getMyQuestionList", "keyword", "").getJSONArray("noanswer").getJSONObject(0);
		assertEquals("第3题的解析有误", stored.getString("content"));
		assertEquals("12345", stored.getString("contact"));
	}

	/** Settings as MainActivity opens them, once the check for new downloads is done. */
	private Activity openSettings() throws Exception {
		// setup runs the whole start-up lifecycle; the controller is kept in the field for
		// tearDown.
		settings = Robolectric.buildActivity(SettingMainActivity.class, withCourse(SettingMainActivity.class)).setup();
		TextView left = (TextView) settings.get().findViewById(R.id.download_left_text);
		assertTrue(runner.waitFor(() -> "有新内容可下载".equals(left.getText().toString())));
		return settings.get();
	}

	private Intent withCourse(Class<?> screen) {
		// The course travels as the siteCourse extra, which is how the screens get it.
		return new Intent(runner.app, screen).putExtra("siteCourse", course);
	}

	private void offline() {
		// A null active network is what the app sees as having no connection.
		shadowOf((ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private long count(String table, String where, String... args) {
		// Counts the rows that match the where clause, with each ? filled from args in order.
		return DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(runner.app), table, where, args);
	}

	/** A signed POST to the server replacement as the user. */
	private JSONObject post(String name, String key, String value) throws Exception {
		// The same time is sent as a parameter and signed into pkey, so both must come from this
		// one call.
		String time = RequestSigner.getTime();
		RequestHelper helper = RequestHelper.getInstance();
		// The URL is the memberapi property plus /mobile/qzbank/, the name and .shtm. Parameters
		// pair up by position: uid, time, pkey, sitecourseid 101, then the given key and value.
		return new JSONObject(helper.request(ConfigManager.getInstance().getProperties().getProperty("memberapi")
				+ "/mobile/qzbank/" + name + ".shtm", helper.buildParams(new String[] { "uid", "time", "pkey",
						"sitecourseid", key }, new String[] { uid, time, RequestSigner.sign(time), "101", value })));
	}
}
