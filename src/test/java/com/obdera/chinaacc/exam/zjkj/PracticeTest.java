/*
 * Drives step-by-step practice and mock-paper exams under Robolectric against the runner's server.
 * setUp creates and logs in a user, makes subject 101 current and saves it in the subject table.
 * Tests move through openKnowledge, tapPoint and openQuestions, which wait in turn on the chapter
 * list, the mastery list and the question pager. They answer with pick, hand in through confirm,
 * and read results from the result screen, from QuestionDao and from the knowledge screen once the
 * exam's result is fed back to it. network switches the shadow connectivity off and back to a
 * saved value for the offline cases.
 */
package com.obdera.chinaacc.exam.zjkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.activity.ExamActivity;
import com.obdera.chinaacc.exam.zjkj.activity.KnowledgeActivity;
import com.obdera.chinaacc.exam.zjkj.activity.MainActivity;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.db.SiteCourseDao;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.Paper;
import com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.frame.config.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** Step-by-step practice (chapters → point → questions → result) and the mock-paper exam with its answer card. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

	private AppRunner runner;
	private SiteCourse course;
	/**
	 * Uid of the user created in setUp, used to look up stored records and favourites in
	 * QuestionDao.
	 */
	private String uid;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
		uid = runner.server.addUser("learner", "secret", "13900000004");
		AppSettings.getInstance().setUid(uid);
		AppSettings.getInstance().setCurrentSubjectId("101");
		// the subject as the subject list stores and MainActivity sends it
		course = new SiteCourse();
		course.setName("初级会计实务");
		course.setCourseId("1");
		course.setSiteCourseId("101");
		new SiteCourseDao(runner.app).saveSiteCourses(Collections.singletonList(course));
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	@Test
	public void pointPracticeIsGradedUploadedAndRaisesThePointsMastery() throws Exception {
		Activity knowledge = openKnowledge();
		assertTrue(AppRunner.visibleText(knowledge).contains("会计概述"));
		Intent examIntent = tapPoint(knowledge, "会计要素");
		assertEquals("knowledge", examIntent.getStringExtra("center"));
		assertEquals("1", examIntent.getStringExtra("flagCenter"));
		Activity exam = openQuestions(examIntent, 3);
		exam.findViewById(R.id.iv_over).performClick(); // nothing answered: no hand-in offered
		assertEquals("客官您一道都没做，做几道再提交吧！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The dialog still opens, but without its confirm button.
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		pick(exam, 0, 1, "B"); // 1011101: right
		pick(exam, 1, 2, "ABD"); // 1011102: right
		pick(exam, 2, 3, "B"); // 1011103: wrong (A)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65)); // the practice's clock counts
		exam.findViewById(R.id.iv_over).performClick();
		confirm();
		Activity result = runner.show(runner.nextStarted(500));
		// 65 idle seconds show as 00:01:05.
		assertEquals("00:01:05", text(result, R.id.tv_use_time));
		assertEquals("75.0", text(result, R.id.tv_userScore)); // 3 of 4 points
		assertEquals("2", text(result, R.id.tv_right_num));
		assertEquals("1", text(result, R.id.tv_wrong_num));
		// The wrong answer is stored locally as a user record.
		assertNotNull(new QuestionDao(runner.app).getUserRecord("1011103", uid));
		ListView cards = (ListView) result.findViewById(R.id.lv_result_list);
		// Waiting for the result list means grading and upload have finished before the chapters
		// ask the server again.
		assertTrue(runner.waitFor(() -> cards.getAdapter() != null));
		// back on the chapters, the server's new mastery of the point shows (2 of 3 right)
		shadowOf(knowledge).receiveResult(examIntent, shadowOf(exam).getResultCode(), shadowOf(exam).getResultIntent());
		// 2 right of the point's 3 is 66.7 %, shown as 66%.
		assertTrue(runner.waitFor(() -> AppRunner.visibleText(knowledge).contains("66%")));
	}

	@Test
	public void mockPaperIsHandedInFromTheAnswerCardAndShowsTheServersGrade() throws Exception {
		// A mock paper in centre 2 with a 30-minute limit, as the paper list would send it.
		Intent intent = paperIntent("2101", "21011", "初级会计实务模拟试卷（一）", "2");
		Activity saved = openQuestions(intent, 15); // 12 questions after 3 type headers
		assertTrue(AppRunner.visibleText(saved).contains("初级会计实务模拟试卷（一）"));
		// Question 1 sits on page 1, after the first type header on page 0.
		pick(saved, 1, 1, "B"); // 1011101: right
		saved.findViewById(R.id.ib_back).performClick(); // 保存并退出
		shadowOf(runner.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_exit_save).performClick();
		// Reopening the same intent restores the saved page and answer.
		Activity exam = openQuestions(intent, 15);
		assertEquals(1, pager(exam).getCurrentItem()); // restored at its page
		exam.findViewById(R.id.iv_answer_card).performClick();
		Intent cardIntent = runner.nextStarted(500);
		Activity card = runner.show(cardIntent);
		card.findViewById(R.id.bt_hand_in_examination).performClick();
		confirm();
		Intent resultIntent = runner.nextStarted(5000);
		assertEquals(3000, shadowOf(card).getResultCode());
		// Feeding 3000 back to the exam screen clears its saved state, as the fresh page 0 on
		// reopening shows.
		shadowOf(exam).receiveResult(cardIntent, 3000, null);
		assertEquals(0, pager(openQuestions(intent, 15)).getCurrentItem()); // handed in: it opens fresh
		Activity result = runner.show(resultIntent);
		// 100 × 1 / 16 = 6.25, shown as 6.3.
		assertEquals("6.3", text(result, R.id.tv_userScore)); // 1 of 16 points
		assertEquals("1", text(result, R.id.tv_right_num));
		// 11 wrong counts all 11 questions not answered right, unanswered ones included.
		assertEquals("11", text(result, R.id.tv_wrong_num));
	}

	@Test
	public void pointPracticeFetchesAllItsQuestionsAfterAPaperHeldOne() throws Exception {
		Activity paper = runner.show(paperIntent("3101", "31011", "2023年初级会计实务回顾卷", "3"));
		assertTrue(runner.waitFor(() -> pager(paper).getAdapter() != null)); // holds 1011202 of 会计等式
		// The point must still open with all three questions, not only the one the paper stored.
		openQuestions(tapPoint(openKnowledge(), "会计等式"), 3);
	}

	@Test
	public void favouriteToggleReachesTheServer() throws Exception {
		ExpandableListView chapters = (ExpandableListView) openKnowledge().findViewById(R.id.elv_chapter);
		chapters.expandGroup(0);
		// In the flattened list position 0 is the expanded chapter and 1 is its first point.
		chapters.performItemClick(null, 1, 0); // the chapter's first point
		Intent intent = runner.nextStarted(500);
		assertEquals("1011", intent.getStringExtra("chapterid"));
		Activity exam = openQuestions(intent, 3);
		QuestionDao dao = new QuestionDao(runner.app);
		exam.findViewById(R.id.iv_collection).performClick();
		// The toast comes at once; the stored favourite follows later, hence the wait.
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(runner.waitFor(() -> dao.isFavorite("1011101", uid)));
		exam.findViewById(R.id.iv_collection).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(runner.waitFor(() -> !dao.isFavorite("1011101", uid)));
	}

	@Test
	public void chaptersAndDownloadedPointsComeFromTheDatabaseOfflineOrWhenTheServerFails() throws Exception {
		// Goes offline and keeps the previous network so it can be restored below.
		NetworkInfo online = network(null);
		runner.show(knowledgeIntent());
		assertEquals("请联网获取知识点数据", ShadowToast.getTextOfLatestToast());
		network(online);
		openQuestions(tapPoint(openKnowledge(), "会计要素"), 3); // downloads the point's questions
		network(null);
		Activity knowledge = runner.show(knowledgeIntent());
		// Offline, the chapters and points come from the database.
		assertTrue(AppRunner.visibleText(knowledge).contains("资产"));
		// Offline, a point whose questions were never downloaded opens nothing.
		assertNull(tapPoint(knowledge, "货币资金"));
		assertEquals("无网络连接，请联网做题", ShadowToast.getTextOfLatestToast());
		// The downloaded point opens offline with its three questions from the database.
		openQuestions(tapPoint(knowledge, "会计要素"), 3);
		// online but the server fails: the stored chapters show
		network(online);
		// Loopback port 1 makes the server calls fail while the network still reports online.
		ConfigManager.getInstance().getProperties().setProperty("memberapi", "http://127.0.0.1:1");
		Activity failed = runner.show(knowledgeIntent());
		assertTrue(runner.waitFor(() -> AppRunner.visibleText(failed).contains("资产")));
	}

	@Test
	public void remedyNeedsTenWrongAnswersThenPractisesThem() throws Exception {
		Activity knowledge = openKnowledge();
		// Each point has three questions; picking D, D and B is wrong for all but one of the
		// twelve, so wrong answers add up across the points.
		for (String point : new String[] { "会计要素", "会计等式", "货币资金", "应收款项" }) {
			Activity exam = openQuestions(tapPoint(knowledge, point), 3);
			pick(exam, 0, 1, "D");
			pick(exam, 1, 2, "D");
			pick(exam, 2, 3, "B"); // wrong but in 应收款项: 11 wrong in all
			exam.findViewById(R.id.iv_over).performClick();
			confirm();
			ListView cards = (ListView) runner.show(runner.nextStarted(500)).findViewById(R.id.lv_result_list);
			assertTrue(runner.waitFor(() -> cards.getAdapter() != null)); // graded, stored and uploaded
			if (point.equals("会计要素")) { // 3 wrong: the report arrives, the tile still refuses
				Activity main = runner.show(new Intent(runner.app, MainActivity.class).putExtra("siteCourse", course));
				ImageView status = (ImageView) main.findViewById(R.id.iv_status);
				// Waits until the report has reached the main screen, so the refusal below comes
				// from too few wrong answers, not from a missing report.
				assertTrue(runner.waitFor(() -> status.getDrawable().getConstantState()
						== main.getDrawable(R.drawable.a3_status_low).getConstantState()));
				main.findViewById(R.id.iv_remedy_the_case).performClick();
				assertEquals("亲～您暂时没达到使用条件，请多多做题后再试。", ShadowToast.getTextOfLatestToast());
			}
		}
		// After all four points, the 11 wrong answers are more than the ten the remedy tile needs.
		Activity main = runner.show(new Intent(runner.app, MainActivity.class).putExtra("siteCourse", course));
		assertTrue(runner.waitFor(() -> main.findViewById(R.id.iv_title).getVisibility() == View.VISIBLE));
		main.findViewById(R.id.iv_remedy_the_case).performClick();
		Intent remedy = runner.nextStarted(500);
		assertEquals("remedy", remedy.getStringExtra("center"));
		// The remedy is centre 5.
		assertEquals("5", remedy.getStringExtra("flagCenter"));
		// All 11 wrong questions open as pages.
		assertTrue(AppRunner.visibleText(openQuestions(remedy, 11)).contains("对症下药"));
	}

	@Test
	public void wrongAnalysisOpensOnlyTheWrongQuestionsOrSaysThereAreNone() throws Exception {
		Activity knowledge = openKnowledge();
		for (String last : new String[] { "B", "A" }) { // 1011103: wrong, then right
			Activity exam = openQuestions(tapPoint(knowledge, "会计要素"), 3);
			pick(exam, 0, 1, "B");
			// Question 2 is left unanswered in both passes.
			pick(exam, 2, 3, last);
			exam.findViewById(R.id.iv_over).performClick();
			confirm();
			runner.show(runner.nextStarted(500)).findViewById(R.id.rl_wrong_knowledge_analysis).performClick();
			Intent check = runner.nextStarted(100);
			// First pass: only 1011103 is wrong, and the check screen shows just that one page.
			if (last.equals("B")) {
				assertEquals(Collections.singletonList("1011103"), ((AnswerSheet) check.getSerializableExtra("answer")).getQuestionIds());
				ViewPager pages = (ViewPager) runner.show(check).findViewById(R.id.viewpager);
				assertTrue(runner.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1));
			} else {
				// Second pass: 1011103 is right and question 2 unanswered, yet nothing opens and
				// the toast says there are no wrong questions, so an unanswered question does not
				// count as wrong here.
				assertNull(check);
				assertEquals("您没有做错题哦!", ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void questionsLoadedWhileTheScreenWasAwayShowOnItsReturn() throws Exception {
		Intent intent = tapPoint(openKnowledge(), "会计要素");
		SQLiteDatabase db = DatabaseHelper.getDatabase(runner.app);
		db.beginTransaction(); // holds the load's queries until the screen has been away and back
		ActivityController<ExamActivity> screen = Robolectric.buildActivity(ExamActivity.class, intent).setup();
		// Away and back while the load is held, so its result has to reach the screen after the
		// restart.
		screen.pause().stop().restart().resume();
		db.endTransaction();
		ViewPager pager = pager(screen.get());
		assertTrue(runner.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
	}

	/** A paper as SimulationActivity and PastYearActivity read it from getPaperList, and the intent they open it with. */
	private Intent paperIntent(String id, String viewId, String name, String center) {
		Paper paper = new Paper();
		paper.setPaperId(id);
		paper.setPaperViewId(viewId);
		paper.setPaperViewName(name);
		paper.setLimitMinute("30");
		paper.setCenterId(center);
		return new Intent(runner.app, ExamActivity.class).putExtra("center", "exam")
				.putExtra("siteCourse", course).putExtra("paper", paper).putExtra("flagCenter", center);
	}

	private Intent knowledgeIntent() {
		return new Intent(runner.app, KnowledgeActivity.class).putExtra("siteCourse", course);
	}

	/**
	 * Ready when the chapter list shows the subject's two chapters.
	 */
	private Activity openKnowledge() throws Exception {
		Activity knowledge = runner.show(knowledgeIntent());
		ExpandableListView chapters = (ExpandableListView) knowledge.findViewById(R.id.elv_chapter);
		assertTrue(runner.waitFor(() -> chapters.getExpandableListAdapter() != null
				&& chapters.getExpandableListAdapter().getGroupCount() == 2));
		return knowledge;
	}

	/** Opens the mastery tab and taps the named point; returns the question screen's intent. */
	private Intent tapPoint(Activity knowledge, String name) {
		// bt_esoterica opens the mastery tab, whose list holds the points.
		knowledge.findViewById(R.id.bt_esoterica).performClick();
		assertTrue(runner.waitFor(() -> knowledge.findViewById(R.id.lv_mastery) != null));
		ListView points = (ListView) knowledge.findViewById(R.id.lv_mastery);
		// Clicks every row whose point has that name; the returned intent is null when the tap
		// starts nothing, as offline for an undownloaded point.
		for (int i = 0; i < points.getAdapter().getCount(); i++) {
			if (name.equals(((KnowledgePoint) points.getAdapter().getItem(i)).getName())) {
				points.performItemClick(null, i, i);
			}
		}
		return runner.nextStarted(500);
	}

	private Activity openQuestions(Intent intent, int pages) throws Exception {
		Activity exam = runner.show(intent);
		// pages counts every pager page, type headers included, as in the 15 of the mock paper.
		assertTrue(runner.waitFor(() -> pager(exam).getAdapter() != null && pager(exam).getAdapter().getCount() == pages));
		return exam;
	}

	private static ViewPager pager(Activity exam) {
		return (ViewPager) ((ViewGroup) exam.findViewById(R.id.ll_viewpager)).getChildAt(0);
	}

	/** Turns to the page and taps the options ("ABD") of its question, the number-th. */
	private void pick(Activity exam, int page, int number, String options) {
		ViewPager pager = pager(exam);
		// Jumps without animation so the page is current at once.
		pager.setCurrentItem(page, false);
		runner.waitFor(() -> pager.getCurrentItem() == page);
		// The pager keeps neighbouring pages as children too, so the question is found by the
		// number in its header row at adapter position 0, not by child index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.lv_exam);
			if (list != null && String.valueOf(number).equals(((TextView) list.getAdapter().getView(0, null, list)
					.findViewById(R.id.tv_questionId)).getText().toString())) {
				for (char option : options.toCharArray()) {
					// Options come after the header, so A is position 1 and "ABD" taps positions
					// 1, 2 and 4.
					list.getAdapter().getView(option - 'A' + 1, null, list).performClick();
				}
				return;
			}
		}
		// No laid-out page showed that question number.
		throw new AssertionError("question " + number + " not shown");
	}

	private static void confirm() {
		// Presses the positive button of the latest dialog, which confirms a hand-in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Sets the active network (null: none) and returns the one before. */
	private NetworkInfo network(NetworkInfo network) {
		ConnectivityManager cm = (ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo before = cm.getActiveNetworkInfo();
		// null means no network; the previous value is returned so a test can switch back to it.
		shadowOf(cm).setActiveNetworkInfo(network);
		return before;
	}
}
