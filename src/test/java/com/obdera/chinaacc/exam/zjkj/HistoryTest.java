/*
 * Robolectric tests of the question history screen and of the review, practice and analysis
 * screens it leads to, run against the member-API server replacement. setUp registers a user,
 * makes them the learner of subject 101 and uploads one handed-in practice through RequestHelper,
 * so each test starts with wrong questions under two points. Helpers open HistoryActivity with a
 * SiteCourse and wait for lists and pagers to reach a given count. A review tab is shown with the
 * intent the review screen received. Favourites are checked through QuestionDao, and offline runs
 * clear the active network.
 */
package com.obdera.chinaacc.exam.zjkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdera.chinaacc.exam.zjkj.activity.CheckErrorQuestionActivity;
import com.obdera.chinaacc.exam.zjkj.activity.CheckItemActivity;
import com.obdera.chinaacc.exam.zjkj.activity.DoErrorQuestionActivity;
import com.obdera.chinaacc.exam.zjkj.activity.ErrorQuestionActivity;
import com.obdera.chinaacc.exam.zjkj.activity.HistoryActivity;
import com.obdera.chinaacc.exam.zjkj.activity.ResultActivity;
import com.obdera.chinaacc.exam.zjkj.answer.AnswerFormatter;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.util.RequestHelper;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.frame.config.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Question history: wrong and favourite points, the review tabs, favourites, the stored lists offline. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	private AppRunner runner;
	private String uid;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
		uid = runner.server.addUser("learner", "secret", "13800000006");
		// The uid and the current subject are set directly, without going through the login
		// screen.
		AppSettings.getInstance().setUid(uid);
		AppSettings.getInstance().setCurrentSubjectId("101");
		// a practice handed in as ResultActivity uploads it: 1011101 wrong (A; B is right), 1011102 right,
		// 1011201 wrong (C)
		Map<String, List<Integer>> picks = new LinkedHashMap<String, List<Integer>>();
		picks.put("1011101", Arrays.asList(0));
		picks.put("1011102", Arrays.asList(0, 1, 3));
		picks.put("1011201", Arrays.asList(2));
		// One time value feeds both the time parameter and RequestSigner.sign, so pkey matches the
		// time sent; a second getTime call could return a different value.
		String time = RequestSigner.getTime();
		RequestHelper helper = RequestHelper.getInstance();
		// The request is synchronous, so the history already exists on the server before any test
		// opens a screen.
		helper.request(prop("memberapi") + "/mobile/qzbank/upQuestionHisInfo.shtm", helper.buildParams(
				new String[] { "uid", "siteCourseID", "flat", "time", "pkey", "majorid", "quesitonHis", "chapterID" },
				new String[] { uid, "101", "1", time, RequestSigner.sign(time), prop("majorid"),
						new AnswerFormatter(runner.app).buildHistory("", "30", picks, null), "" }));
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	/**
	 * This is the same Properties object that AppRunner rewrote, so memberapi here is the local
	 * server's address.
	 */
	private static String prop(String key) {
		return ConfigManager.getInstance().getProperties().getProperty(key);
	}

	/** The history screen as MainActivity opens it. */
	private Activity openHistory() throws Exception {
		// Only the name and ids are set; siteCourseId 101 matches the subject of the uploaded
		// history.
		SiteCourse course = new SiteCourse();
		course.setName("初级会计实务");
		course.setCourseId("1");
		course.setSiteCourseId("101");
		return runner.show(new Intent(runner.app, HistoryActivity.class).putExtra("siteCourse", course));
	}

	/**
	 * Waits until the adapter exists and holds exactly that count; a count of 0 passes as soon as
	 * the adapter is set and empty.
	 */
	private ListView filledList(Activity activity, int id, int count) {
		ListView list = (ListView) activity.findViewById(id);
		assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
		return list;
	}

	/**
	 * The review HistoryActivity opens is ErrorQuestionActivity, whose TabHost hands its own intent to both
	 * tabs. Robolectric's TabHost shadow starts no tab screen (and fires the tab listener on every
	 * setCurrentTabByTag, which the listener calls again, without end), so the tab screen is shown here
	 * with that intent.
	 */
	private Activity tab(Intent review, Class<?> screen) throws Exception {
		// Fails at once if the started screen is not the review; the copied intent keeps the
		// review's extras and changes only the target class.
		assertEquals(ErrorQuestionActivity.class.getName(), review.getComponent().getClassName());
		return runner.show(new Intent(review).setClass(runner.app, screen));
	}

	/** The next screen started, once a reply has let it start. */
	private Intent started() {
		// The one-element array keeps the intent the lambda polled, because getNextStartedActivity
		// removes it from the queue and a second call would return the next one or null.
		Intent[] next = new Intent[1];
		assertTrue(runner.waitFor(() -> (next[0] = shadowOf(runner.app).getNextStartedActivity()) != null));
		return next[0];
	}

	private void pages(ViewPager pager, int count) {
		assertTrue(runner.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == count));
	}

	/** The first wrong point's review, its question shown. */
	private Activity reviewFirstPoint(Activity history) throws Exception {
		// Row 0 is the first point; its review pager holds one page, for its one wrong question,
		// 1011101.
		filledList(history, R.id.lv_wrong, 2).performItemClick(null, 0, 0);
		Activity check = tab(started(), CheckErrorQuestionActivity.class);
		pages((ViewPager) check.findViewById(R.id.viewpager), 1);
		return check;
	}

	private void offline() {
		// With no active network, the app sees no connection for the rest of the test.
		shadowOf(runner.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	@Test
	public void wrongTabListsThePointsAndTheReviewShowsQuestionAnswerAndAnalysis() throws Exception {
		Activity history = openHistory();
		Activity check = reviewFirstPoint(history);
		// Both point names show: 会计要素 for the first point and 会计等式 for the second.
		String text = AppRunner.visibleText(history);
		assertTrue(text, text.contains("会计要素") && text.contains("会计等式"));
		// The page shows the stem, an option, the verdict 错误, the right answer B, the analysis and
		// the question type.
		String page = AppRunner.visibleText(check);
		assertTrue(page, page.contains("下列各项中，属于企业资产的是") && page.contains("应收账款") && page.contains("错误")
				&& page.contains("B") && page.contains("预收账款、应付账款属于负债") && page.contains("单项选择题"));
	}

	@Test
	public void aWrongQuestionRedoneRightInThePracticeTabLeavesTheList() throws Exception {
		// Row 1 is the second point, whose only wrong question is 1011201.
		filledList(openHistory(), R.id.lv_wrong, 2).performItemClick(null, 1, 1);
		Activity practice = tab(started(), DoErrorQuestionActivity.class);
		ViewPager pager = (ViewPager) ((LinearLayout) practice.findViewById(R.id.ll_viewpager)).getChildAt(0);
		pages(pager, 1);
		practice.findViewById(R.id.iv_collection).performClick(); // a favourite from here too
		assertTrue(runner.waitFor(() -> new QuestionDao(runner.app).isFavorite("1011201", uid)));
		practice.findViewById(R.id.iv_over).performClick(); // nothing answered yet: only a prompt
		assertEquals("客官您一道都没做，做几道再提交吧！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No activity has started, so the empty hand-in stopped at the dialog.
		assertNull(shadowOf(runner.app).getNextStartedActivity());
		practice.findViewById(R.id.iv_answer).performClick();
		// iv_answer reveals the answer and analysis text in place.
		assertTrue(AppRunner.visibleText(practice).contains("等式两边同时减少"));
		ListView options = (ListView) pager.findViewById(R.id.lv_exam);
		options.getAdapter().getView(2, null, options).performClick(); // B, below the question
		practice.findViewById(R.id.iv_over).performClick();
		// Confirming the hand-in starts ResultActivity with flag over and the AnswerSheet, where
		// index 1 means B.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent result = started();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("over", result.getStringExtra("flag"));
		assertEquals(Arrays.asList(1), ((AnswerSheet) result.getSerializableExtra("optionMap")).getPickedOptions().get("1011201"));

		// Showing ResultActivity uploads the answers; waiting for its dialog to close lets the
		// upload end before the history is read again.
		runner.show(result);
		assertTrue(runner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		Activity history = openHistory();
		// One wrong point is left, because 1011201 was answered right.
		filledList(history, R.id.lv_wrong, 1);
		assertFalse(AppRunner.visibleText(history).contains("会计等式"));
	}

	@Test
	public void aFavouriteSavedInTheReviewIsListedAndOpensTheAnalysisWhereItCanGo() throws Exception {
		Activity history = openHistory();
		View star = reviewFirstPoint(history).findViewById(R.id.iv_check_item_collection);
		QuestionDao dao = new QuestionDao(runner.app);
		// Three taps turn the favourite on, off and on again. Each toast is read at once, but the
		// stored state is awaited, because it changes only after the request ends.
		star.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(runner.waitFor(() -> dao.isFavorite("1011101", uid)));
		star.performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(runner.waitFor(() -> !dao.isFavorite("1011101", uid)));
		star.performClick();
		assertTrue(runner.waitFor(() -> dao.isFavorite("1011101", uid)));

		// rl_collection switches the history screen to its favourite list, which names the point
		// 会计要素.
		history.findViewById(R.id.rl_collection).performClick();
		filledList(history, R.id.lv_favorite, 1).performItemClick(null, 0, 0);
		assertTrue(AppRunner.visibleText(history).contains("会计要素"));
		Intent open = started();
		// A favourite opens CheckItemActivity rather than the error review, and it has one page.
		Activity analysis = runner.show(open);
		assertTrue(analysis instanceof CheckItemActivity);
		pages((ViewPager) analysis.findViewById(R.id.viewpager), 1);
		assertTrue(AppRunner.visibleText(analysis).contains("下列各项中，属于企业资产的是"));

		// taken out there, the favourite list reloads without it on return
		analysis.findViewById(R.id.iv_check_item_collection).performClick();
		assertTrue(runner.waitFor(() -> !dao.isFavorite("1011101", uid)));
		analysis.findViewById(R.id.ib_back).performClick();
		// Going back after removing the favourite returns 111; receiveResult passes that result to
		// the history screen, whose list then reloads to 0 entries.
		assertEquals(111, shadowOf(analysis).getResultCode());
		shadowOf(history).receiveResult(open, 111, null);
		filledList(history, R.id.lv_favorite, 0);
	}

	@Test
	public void offlineTheStoredListsShowAndATapOnlyWarns() throws Exception {
		// A favourite is saved and listed while online, so the local store has something to show
		// offline.
		Activity online = openHistory();
		reviewFirstPoint(online).findViewById(R.id.iv_check_item_collection).performClick();
		assertTrue(runner.waitFor(() -> new QuestionDao(runner.app).isFavorite("1011101", uid)));
		online.findViewById(R.id.rl_collection).performClick();
		filledList(online, R.id.lv_favorite, 1);

		offline();
		// A new history screen opened offline still lists both wrong points and the favourite.
		Activity history = openHistory();
		// Tapping a point offline shows the network-interrupted toast instead of a review.
		filledList(history, R.id.lv_wrong, 2).performItemClick(null, 0, 0);
		assertEquals("当前网络中断，请检查网络后重试", ShadowToast.getTextOfLatestToast());
		assertTrue(AppRunner.visibleText(history).contains("会计等式"));
		history.findViewById(R.id.rl_collection).performClick();
		filledList(history, R.id.lv_favorite, 1);
		assertTrue(AppRunner.visibleText(history).contains("会计要素"));
	}

	@Test
	public void aFavouriteTheServerNeverGotIsNotStored() throws Exception {
		View star = reviewFirstPoint(openHistory()).findViewById(R.id.iv_check_item_collection);
		// Pointing memberapi at a loopback address where the request fails leaves the favourite
		// unstored; the error toast appears and QuestionDao does not report it.
		ConfigManager.getInstance().getProperties().setProperty("memberapi", "http://127.0.0.1:1");
		star.performClick();
		assertTrue(runner.waitFor(() -> "网络连接异常，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(new QuestionDao(runner.app).isFavorite("1011101", uid));
	}
}
