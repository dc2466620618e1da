/*
 * Drives the main screen under Robolectric against the server that AppRunner holds, with a fresh
 * runner built in setUp and stopped in tearDown. Each test opens the screen through mainIntent,
 * which carries subject 101 as the subject list sends it. Logging in means adding a server user
 * and storing its uid in AppSettings. The tests then read tile icons, toasts and the next activity
 * the screen started, waiting on conditions with runner.waitFor and idling the main looper for the
 * menu's slide.
 */
package com.obdera.chinaacc.exam.zjkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.activity.MainActivity;
import com.obdera.chinaacc.exam.zjkj.activity.SubjectActivity;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.util.RequestHelper;
import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.crypto.HashUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.MonthDay;

/** The main screen: the report status from the server, the tiles with and without login, offline. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	/** The main screen as the subject list opens it, for subject 101. */
	private Activity main() throws Exception {
		return runner.show(mainIntent());
	}

	private Intent mainIntent() {
		SiteCourse subject = new SiteCourse();
		subject.setSiteCourseId("101");
		subject.setCourseId("1");
		subject.setName("初级会计实务");
		// The subject travels as the serializable "siteCourse" extra;
		// loggedInTileOpensItsCentreWithTheSubject checks that id 101 comes back out of the
		// started centre's intent.
		return new Intent(runner.app, MainActivity.class).putExtra("siteCourse", subject);
	}

	/**
	 * Logging in here is only a server user plus its uid in AppSettings, with no pass through the
	 * login screen. The uid is returned for requests that must sign with it.
	 */
	private String logIn() throws Exception {
		String uid = runner.server.addUser("zhangsan", "secret1", "13800000001");
		AppSettings.getInstance().setUid(uid);
		return uid;
	}

	/**
	 * Drawables from one resource share a constant state, so comparing those tells which icon the
	 * view shows. A view with no drawable yet gives false, so a waitFor on this keeps polling.
	 */
	private boolean shows(Activity a, int viewId, int drawable) {
		ImageView view = (ImageView) a.findViewById(viewId);
		return view.getDrawable() != null
				&& view.getDrawable().getConstantState() == a.getDrawable(drawable).getConstantState();
	}

	/**
	 * The greedy regex drops everything up to the last dot of the started class name, so
	 * com.obdera.chinaacc.exam.zjkj.activity.LoginActivity becomes LoginActivity.
	 */
	private String started() {
		return runner.nextStarted(100).getComponent().getClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void loggedInShowsTheReportStatusFromTheServer() throws Exception {
		String uid = logIn();
		// one answer, right: point 10111 at 33 %, the subject's four points at 8 on average
		String time = "20240101120000", key = ConfigManager.getInstance().getProperties().getProperty("personalkey");
		// Uploads one answered question to the server before the main screen opens, signed with
		// pkey = hash of uid, time and the configured personal key. With 33 % on one of four
		// points and 0 on the others, the average is 33 / 4 = 8.25, which the report intent
		// carries as 8.
		RequestHelper.getInstance().request(
				ConfigManager.getInstance().getProperties().getProperty("memberapi") + "/mobile/qzbank/upQuestionHisInfo.shtm",
				RequestHelper.getInstance().buildParams(new String[] { "uid", "time", "pkey", "quesitonHis" },
						new String[] { uid, time, HashUtil.hash(uid + time + key),
								"[{\"questionID\":\"1011101\",\"userAnswer\":\"B\"}]" }));
		Activity main = main();
		// The status icon changes only after the report arrives, so this waits rather than
		// asserting at once.
		assertTrue(runner.waitFor(() -> shows(main, R.id.iv_status, R.drawable.a3_status_low)));
		main.findViewById(R.id.iv_status).performClick();
		Intent report = runner.nextStarted(100);
		assertTrue(report.getComponent().getClassName().endsWith("ReportActivity"));
		assertEquals(8, report.getIntExtra("assessedValue", -1));
	}

	@Test
	public void loggedOutEveryTileLeadsToLogin() throws Exception {
		Activity main = main();
		// Logged out, the status tile shows the login prompt right away, without waiting on the
		// server.
		assertTrue(shows(main, R.id.iv_status, R.drawable.home_page_icon02_loginnow_prompt));
		// Every tile, the status tile included, is checked against its own started intent.
		for (int id : new int[] { R.id.iv_status, R.id.iv_step_by_step, R.id.iv_mock_exam, R.id.iv_past_year,
				R.id.iv_remedy_the_case, R.id.iv_index_history }) {
			main.findViewById(id).performClick();
			assertEquals("LoginActivity", started());
		}
	}

	@Test
	public void loggedInTileOpensItsCentreWithTheSubject() throws Exception {
		logIn();
		Activity main = main();
		main.findViewById(R.id.iv_mock_exam).performClick();
		Intent next = runner.nextStarted(100);
		assertTrue(next.getComponent().getClassName().endsWith("SimulationActivity"));
		assertEquals("101", ((SiteCourse) next.getSerializableExtra("siteCourse")).getSiteCourseId());
		main.findViewById(R.id.iv_step_by_step).performClick();
		assertEquals("KnowledgeActivity", started());
		main.findViewById(R.id.iv_past_year).performClick();
		assertEquals("PastYearActivity", started());
	}

	@Test
	public void subjectMenuSwitchesTheScreenAndTheCurrentSubject() throws Exception {
		// the subject list stores the server's subjects, 101 is chosen
		ListView subjects = (ListView) runner.show(new Intent(runner.app, SubjectActivity.class)).findViewById(R.id.lv_subject);
		// The subject list must hold the server's three subjects before MainActivity opens, so its
		// menu has rows to show.
		assertTrue(runner.waitFor(() -> subjects.getAdapter() != null && subjects.getAdapter().getCount() == 3));
		AppSettings.getInstance().setCurrentSubjectId("101");
		Activity main = main();
		ListView menu = (ListView) main.findViewById(R.id.lv_subject);
		main.findViewById(R.id.ib_index_menu).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the slide
		// The open menu shows these two subjects in a row; clicking position 1 below picks 102,
		// and the title text then starts with that subject.
		assertTrue(AppRunner.visibleText(main).contains("经济法基础\n财务管理"));
		menu.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(View.GONE, menu.getVisibility());
		assertTrue(AppRunner.visibleText(main).startsWith("经济法基础\n"));
		assertEquals("102", AppSettings.getInstance().getCurrentSubjectId());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		Activity main = main();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press only warns. Sleeping 2100 ms puts the second press past the two-second
		// window, so it counts as a first press again, and the third, right after it, finishes the
		// screen.
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		Thread.sleep(2100); // the screen reads the wall clock
		main.dispatchKeyEvent(back); // too late: a first press again
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void leavingAndComingBackKeepsOneObserverOneClockAndAClosedMenu() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup();
		MainActivity main = screen.get();
		main.findViewById(R.id.ib_index_menu).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the menu slides open
		// Counted with the menu open, so the lifecycle cycles below must leave exactly the same
		// number of clock threads, none added and none left running.
		long clocks = clockThreads();
		screen.pause().stop().restart().resume(); // away and back
		screen.pause().resume(); // covered by a dialog and back
		// Polled, since a cancelled timer's thread can take a moment to end.
		assertTrue(runner.waitFor(() -> clockThreads() == clocks));
		// Resuming twice must not register the change observer twice.
		assertEquals(1, shadowOf(main.getContentResolver()).getContentObservers(MainActivity.changeObserverUri).size());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // the menu came back closed
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * java.util.Timer threads are named Timer-N, so this counts the timers running in the process.
	 */
	private static long clockThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void offlineUsesTheStoredExamDateAndOpensCentresWithoutLogin() throws Exception {
		// The first visit runs online and stores the exam date; the offline visit below must show
		// the same countdown text from storage.
		TextView days = (TextView) main().findViewById(R.id.tv_time_day);
		// online, the exam date is fetched and stored; on the exam day itself (the data's 09-06) no countdown shows
		assertTrue(runner.waitFor(() -> days.getText().toString().matches("\\d+天"))
				|| MonthDay.now().equals(MonthDay.of(9, 6)));
		// No active network from here on, for both screens opened below.
		shadowOf((ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity main = main();
		assertEquals(days.getText().toString(), ((TextView) main.findViewById(R.id.tv_time_day)).getText().toString());
		main.findViewById(R.id.iv_mock_exam).performClick();
		// Offline, the mock exam tile opens its centre although no user is logged in.
		assertEquals("SimulationActivity", started());
		// Logged in and offline, opening the main screen ends in the network failure toast.
		logIn();
		main();
		assertEquals("网络连接断开，数据获取失败", ShadowToast.getTextOfLatestToast());
	}
}
