package com.obdera.chinaacc.exam.zjkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdera.chinaacc.exam.zjkj.activity.CheckErrorQuestionActivity;
import com.obdera.chinaacc.exam.zjkj.activity.DoErrorQuestionActivity;
import com.obdera.chinaacc.exam.zjkj.activity.HistoryActivity;
import com.obdera.chinaacc.exam.zjkj.answer.AnswerFormatter;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Question history: the wrong and favourite lists by point, the review tabs, favourites, the offline lists. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	private AppRunner runner;
	private String uid;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
		uid = runner.server.addUser("learner", "secret", "13800000006");
		AppSettings.getInstance().setUid(uid);
		AppSettings.getInstance().setCurrentSubjectId("101");
		// Answered as a practice hands in (ResultActivity): 1011101 wrong (A, right B), 1011102 right, 1011201 wrong.
		Map<String, List<Integer>> picks = new LinkedHashMap<String, List<Integer>>();
		picks.put("1011101", Arrays.asList(0));
		picks.put("1011102", Arrays.asList(0, 1, 3));
		picks.put("1011201", Arrays.asList(2));
		String time = RequestSigner.getTime();
		RequestHelper helper = RequestHelper.getInstance();
		helper.request(prop("memberapi") + "/mobile/qzbank/upQuestionHisInfo.shtm", helper.buildParams(
				new String[] { "uid", "siteCourseID", "flat", "time", "pkey", "majorid", "quesitonHis", "chapterID" },
				new String[] { uid, "101", "1", time, RequestSigner.sign(time), prop("majorid"),
						new AnswerFormatter(runner.app).buildHistory("", "30", picks, null), "" }));
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	private static String prop(String key) {
		return ConfigManager.getInstance().getProperties().getProperty(key);
	}

	/** The history screen as MainActivity opens it. */
	private Activity openHistory() throws Exception {
		SiteCourse course = new SiteCourse();
		course.setName("初级会计实务");
		course.setCourseId("1");
		course.setSiteCourseId("101");
		return runner.show(new Intent(runner.app, HistoryActivity.class).putExtra("siteCourse", course));
	}

	private ListView filledList(Activity activity, int id, int count) {
		ListView list = (ListView) activity.findViewById(id);
		assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
		return list;
	}

	private Activity tab(Activity errorQuestions, int index) {
		TabActivity tabs = (TabActivity) errorQuestions;
		tabs.getTabHost().setCurrentTab(index);
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	private static void offline() {
		ConnectivityManager manager = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	@Test
	public void wrongTabListsPointsAndOpensTheReviewWithAnswerAndAnalysis() throws Exception {
		Activity history = openHistory();
		ListView wrong = filledList(history, R.id.lv_wrong, 2);
		String text = AppRunner.visibleText(history);
		assertTrue(text, text.contains("会计要素") && text.contains("会计等式"));

		wrong.performItemClick(null, 0, 0);
		Intent review = runner.nextStarted(3000);
		assertNotNull(review);
		Activity errorQuestions = runner.show(review);
		Activity check = tab(errorQuestions, 0);
		assertTrue(check instanceof CheckErrorQuestionActivity);
		ViewPager pager = (ViewPager) check.findViewById(R.id.viewpager);
		assertTrue(runner.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1));
		String page = AppRunner.visibleText(check);
		assertTrue(page, page.contains("下列各项中，属于企业资产的是") && page.contains("应收账款")
				&& page.contains("错误") && page.contains("B") && page.contains("预收账款、应付账款属于负债"));
	}

	@Test
	public void practiceTabRedoesTheWrongQuestionAndHandsInAsOver() throws Exception {
		Activity history = openHistory();
		filledList(history, R.id.lv_wrong, 2).performItemClick(null, 1, 1);
		Activity practice = tab(runner.show(runner.nextStarted(3000)), 1);
		assertTrue(practice instanceof DoErrorQuestionActivity);
		LinearLayout pages = (LinearLayout) practice.findViewById(R.id.ll_viewpager);
		ViewPager pager = (ViewPager) pages.getChildAt(0);
		assertTrue(runner.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1));
		ListView options = (ListView) pager.findViewById(R.id.lv_exam);
		// option B (row 2 after the question header) is the right answer of 1011201
		options.getAdapter().getView(2, null, options).performClick();
		practice.findViewById(R.id.iv_over).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent result = runner.nextStarted(1000);
		assertEquals("ResultActivity", result.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		assertEquals("over", result.getStringExtra("flag"));
	}

	@Test
	public void favouriteSavedInTheReviewIsListedAndOpensTheAnalysis() throws Exception {
		Activity history = openHistory();
		filledList(history, R.id.lv_wrong, 2).performItemClick(null, 0, 0);
		Activity check = tab(runner.show(runner.nextStarted(3000)), 0);
		ViewPager pager = (ViewPager) check.findViewById(R.id.viewpager);
		assertTrue(runner.waitFor(() -> pager.getAdapter() != null));
		check.findViewById(R.id.iv_check_item_collection).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		QuestionDao dao = new QuestionDao(runner.app);
		assertTrue(runner.waitFor(() -> dao.isFavorite("1011101", uid)));

		history.findViewById(R.id.rl_collection).performClick();
		ListView favourites = filledList(history, R.id.lv_favorite, 1);
		assertTrue(AppRunner.visibleText(history).contains("会计要素"));
		favourites.performItemClick(null, 0, 0);
		Activity analysis = runner.show(runner.nextStarted(3000));
		assertEquals("CheckItemActivity", analysis.getClass().getSimpleName());
		ViewPager items = (ViewPager) analysis.findViewById(R.id.viewpager);
		assertTrue(runner.waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1));
		assertTrue(AppRunner.visibleText(analysis).contains("下列各项中，属于企业资产的是"));

		// taking it back out removes it on the server and locally: the favourite list empties
		check.findViewById(R.id.iv_check_item_collection).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(runner.waitFor(() -> !dao.isFavorite("1011101", uid)));
		history.findViewById(R.id.rl_collection).performClick();
		filledList(history, R.id.lv_favorite, 0);
	}

	@Test
	public void offlineTheListsComeFromTheStoreAndATapOnlyWarns() throws Exception {
		Activity online = openHistory();
		filledList(online, R.id.lv_wrong, 2);
		online.findViewById(R.id.rl_collection).performClick();
		runner.waitFor(() -> false);
		offline();
		Activity history = openHistory();
		filledList(history, R.id.lv_wrong, 2).performItemClick(null, 0, 0);
		assertEquals("当前网络中断，请检查网络后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(AppRunner.visibleText(history).isEmpty());
	}
}
