/*
 * Covers the paper screens under Robolectric: mock and past paper lists filled from the runner's
 * server and stored in qz_paper, the intelligent exam with its answer card and hand-in, the
 * exercise card's grading and the exam result screen. setUp makes subject 101 current. Tests log
 * in through the server where a screen needs a user, open screens with intents shaped as their
 * callers send them, and follow each hand-in through the card's result code and the next started
 * activity. pick and pager reach into the ViewPager the exam screen puts inside ll_viewpager.
 */
package com.obdera.chinaacc.exam.zjkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.activity.*;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.Paper;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.frame.config.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.Duration;
import java.util.*;

/** Mock and past papers, the intelligent exam with its answer card, the exercise card and the exam result. */
@RunWith(RobolectricTestRunner.class)
public class PapersTest {

	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
		// Subject 101 is current in every test, including those whose intents carry no subject,
		// such as the intelligent exam's.
		AppSettings.getInstance().setCurrentSubjectId("101");
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	@Test
	public void mockPapersComeFromTheServerAreStoredAndATapOpensTheExam() throws Exception {
		paperListOpensExam(SimulationActivity.class, R.id.lv_simulation_list, "初级会计实务模拟试卷（一）", "2101", "2", "21011");
	}

	@Test
	public void pastPapersComeFromTheServerAreStoredAndATapOpensTheExam() throws Exception {
		paperListOpensExam(PastYearActivity.class, R.id.lv_past_list, "2023年初级会计实务回顾卷", "3101", "3", "31011");
	}

	@Test
	public void offlineTheListsShowOnlyTheDownloadedPapers() throws Exception {
		// With no network and nothing stored yet, the mock list can only warn.
		shadowOf((ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		runner.show(withCourse(SimulationActivity.class));
		assertEquals("请联网下载试卷", ShadowToast.getTextOfLatestToast());
		// Two downloaded papers and two not, one of each per centre; store marks them with
		// hasDownload 1 or 0.
		store("2101", "2", "1");
		store("2102", "2", "0");
		store("3101", "3", "1");
		store("3102", "3", "0");
		// Each row holds the centre and the one paper id expected to show in that centre's list.
		String[][] screens = { { "2", "2101" }, { "3", "3101" } };
		for (String[] s : screens) {
			Activity a = runner.show(withCourse(s[0].equals("2") ? SimulationActivity.class : PastYearActivity.class));
			ListView list = (ListView) a.findViewById(s[0].equals("2") ? R.id.lv_simulation_list : R.id.lv_past_list);
			// Only the paper stored with hasDownload 1 is listed in each centre.
			assertEquals(1, list.getAdapter().getCount());
			assertEquals(s[1], ((Paper) list.getAdapter().getItem(0)).getPaperId());
			list.performItemClick(null, 0, 0);
			// The started exam carries the centre as flagCenter, 2 for mock and 3 for past papers.
			assertEquals(s[0], runner.nextStarted(100).getStringExtra("flagCenter"));
		}
	}

	@Test
	public void intelligentExamHandsInFromItsCardAndShowsTheScore() throws Exception {
		login();
		Activity exam = startIntelligentExam();
		pick(exam, 0, 1); // B: right for 1011101, 1 of the paper's 13 points
		exam.findViewById(R.id.iv_answer_card).performClick();
		Intent cardIntent = runner.nextStarted(100);
		assertEquals(IntelligentCardActivity.class.getName(), cardIntent.getComponent().getClassName());
		Activity card = runner.show(cardIntent);
		assertTrue(runner.waitFor(() -> ((ListView) card.findViewById(R.id.lv_exam_card)).getAdapter() != null));
		card.findViewById(R.id.bt_hand_in_examination).performClick();
		// Confirms the hand-in dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(runner.waitFor(card::isFinishing));
		// The card finishes with 3000 after handing in, and the result screen comes as the next
		// started activity.
		assertEquals(3000, shadowOf(card).getResultCode());
		Activity result = runner.show(runner.nextStarted(100));
		assertTrue(result instanceof ExamResultActivity);
		// One right answer out of the paper's 13 points: 100 × 1 / 13 = 7.69, shown as 7.7.
		assertTrue(AppRunner.visibleText(result).contains("7.7"));
		result.findViewById(R.id.bt_error_que).performClick(); // 答题卡
		result.findViewById(R.id.bt_error_que).performClick(); // 只看错题: the 9 not answered right
		// The wrong-only sheet leaves out 1011101, the one question answered right.
		Map<String, Question> wrong = ((AnswerSheet) runner.nextStarted(100).getSerializableExtra("answer")).getQuestionMap();
		assertEquals(9, wrong.size());
		assertTrue(!wrong.containsKey("1011101"));
	}

	@Test
	public void aHandInTheServerNeverGetsClosesTheDialogAndSaysSo() throws Exception {
		login();
		Activity exam = startIntelligentExam();
		pick(exam, 0, 1);
		exam.findViewById(R.id.iv_answer_card).performClick();
		Intent cardIntent = runner.nextStarted(100);
		// Set after the exam has loaded and the card intent exists, so only the hand-in meets
		// loopback port 1 and fails.
		ConfigManager.getInstance().getProperties().setProperty("memberapi", "http://127.0.0.1:1");
		Activity card = runner.show(cardIntent);
		assertTrue(runner.waitFor(() -> ((ListView) card.findViewById(R.id.lv_exam_card)).getAdapter() != null));
		card.findViewById(R.id.bt_hand_in_examination).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The progress dialog must close on failure rather than stay up, and a toast names the
		// network error.
		assertTrue(runner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals("网络连接异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());
		// Cleared so the next assertion can only pass on a new toast from the exercise card.
		ShadowToast.reset();
		runner.show(exerciseCard("exam")); // grades and uploads as it opens
		assertTrue(runner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals("网络连接异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedIntelligentExamRestoresItsPageAndAnswers() throws Exception {
		login();
		Activity exam = startIntelligentExam();
		pick(exam, 0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // a single choice turns the page
		exam.findViewById(R.id.ib_back).performClick();
		// Save and exit from the back popup keeps the page and the answers for the next opening.
		shadowOf(runner.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_exit_save).performClick();
		assertTrue(exam.isFinishing());

		Activity again = startIntelligentExam();
		// The restored exam resumes at page 1, where the page turn had left it.
		assertEquals(1, pager(again).getCurrentItem());
		again.findViewById(R.id.iv_over).performClick(); // hands the restored answer in
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(runner.waitFor(again::isFinishing));
		// The same 7.7 as a fresh hand-in shows that the restored answer was counted.
		assertTrue(AppRunner.visibleText(runner.show(runner.nextStarted(100))).contains("7.7"));
	}

	@Test
	public void exerciseCardGradesAndCountsRightAndWrong() throws Exception {
		login();
		Activity card = runner.show(exerciseCard("exam"));
		TextView right = (TextView) card.findViewById(R.id.tv_right_count);
		// Grading ends later, so this waits for the right count. From the card's data: 1011101
		// picked B, right; 1011102 picked D, A, B, which matches ABD whatever the order; 1011103
		// picked B against A, wrong. That gives 2 right and 1 wrong.
		assertTrue(runner.waitFor(() -> "2".equals(right.getText().toString())));
		assertEquals("1", ((TextView) card.findViewById(R.id.tv_error_count)).getText().toString());
		card.findViewById(R.id.bt_error_que).performClick();
		AnswerSheet wrong = (AnswerSheet) runner.nextStarted(100).getSerializableExtra("answer");
		// Only the wrong question reaches the wrong-only screen.
		assertEquals(Collections.singleton("1011103"), wrong.getQuestionMap().keySet());
	}

	@Test
	public void exerciseCardInExerciseModeHandsTheTappedQuestionBack() throws Exception {
		Activity card = runner.show(exerciseCard("exercise"));
		((GridView) card.findViewById(R.id.gv_card_list)).performItemClick(null, 1, 1);
		// In exercise mode the card finishes with 2000 and the tapped question's id instead of
		// grading.
		assertEquals(2000, shadowOf(card).getResultCode());
		assertEquals("1011102", shadowOf(card).getResultIntent().getStringExtra("questionid"));
	}

	@Test
	public void wifiOnlyKeepsAnUndownloadedPaperClosedOnMobileData() throws Exception {
		login();
		// With Wi-Fi only on, tapping the first listed paper, which the server list stores
		// undownloaded, must toast and start nothing.
		AppSettings.getInstance().setWifiOnly(true);
		Activity a = runner.show(withCourse(SimulationActivity.class));
		ListView list = (ListView) a.findViewById(R.id.lv_simulation_list);
		assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		list.performItemClick(null, 0, 0);
		assertEquals("您设置了wifi下做题,请先连接wifi", ShadowToast.getTextOfLatestToast());
		// nextStarted gives null when the screen started nothing.
		assertEquals(null, runner.nextStarted(100));
	}

	@Test
	public void intelligentExamClosesWhenNoPaperComes() throws Exception {
		login();
		// The runner is stopped before the exam opens, so no paper comes back.
		runner.stop();
		Activity exam = runner.show(new Intent(runner.app, IntelligentExamActivity.class).putExtra("center", "exam"));
		// no questions, no time: the exam is over at the first tick
		assertTrue(runner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog timeUp = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("考试时间到，您还没有答题哦，退出重新开始考试吧。", shadowOf(timeUp).getMessage().toString());
		// The negative button of the time-up dialog leaves the exam.
		timeUp.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(runner.waitFor(exam::isFinishing));
	}

	@Test
	public void examResultWithoutAResultSaysTheHandInFailedAndCloses() throws Exception {
		// A null examResultBean is the failed hand-in case; the screen toasts and finishes during
		// show.
		Activity result = runner.show(new Intent(runner.app, ExamResultActivity.class)
				.putExtra("examResultBean", (Serializable) null).putExtra("flag", "inteligent"));
		assertEquals("交卷失败", ShadowToast.getTextOfLatestToast());
		assertTrue(result.isFinishing());
	}

	/**
	 * Shared by both paper lists: the list fills from the server, the paper is stored with
	 * hasDownload 0, and a tap starts ExamActivity in exam mode with the centre as flagCenter and
	 * the paper's view id. Mock papers use centre 2 and past papers centre 3.
	 */
	private void paperListOpensExam(Class<?> screen, int listId, String name, String paperId, String center,
			String viewId) throws Exception {
		login();
		Activity a = runner.show(withCourse(screen));
		ListView list = (ListView) a.findViewById(listId);
		assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		assertTrue(AppRunner.visibleText(a).contains(name));
		// Listing stores the paper without downloading it, so its row reads hasDownload 0.
		android.database.Cursor c = DatabaseHelper.getDatabase(runner.app).rawQuery(
				"SELECT hasDownload FROM qz_paper WHERE siteCourseID='101' AND centerID=? AND paperID=?",
				new String[] { center, paperId });
		assertTrue(c.moveToFirst());
		assertEquals("0", c.getString(0));
		c.close();
		// Tapping an undownloaded paper still opens the exam while the network is up.
		list.performItemClick(null, 0, 0);
		Intent exam = runner.nextStarted(100);
		assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
		assertEquals("exam", exam.getStringExtra("center"));
		assertEquals(center, exam.getStringExtra("flagCenter"));
		assertEquals(viewId, ((Paper) exam.getSerializableExtra("paper")).getPaperViewId());
	}

	/** The card of 1011101 (B, picked B), 1011102 (ABD, picked D A B) and 1011103 (A, picked B). */
	private Intent exerciseCard(String flag) {
		AnswerSheet sheet = new AnswerSheet();
		sheet.setQuestionIds(new ArrayList<String>(Arrays.asList("1011101", "1011102", "1011103")));
		Map<String, Question> questions = new HashMap<String, Question>();
		Map<String, List<Integer>> picks = new HashMap<String, List<Integer>>();
		String[] answers = { "B", "ABD", "A" };
		// Option indices count from 0 as A, so {3, 0, 1} is D, A, B.
		int[][] picked = { { 1 }, { 3, 0, 1 }, { 1 } };
		for (int i = 0; i < 3; i++) {
			Question q = new Question();
			q.setQuestionId(sheet.getQuestionIds().get(i));
			q.setRightAnswer(answers[i]);
			questions.put(q.getQuestionId(), q);
			List<Integer> p = new ArrayList<Integer>();
			for (int o : picked[i]) {
				p.add(o);
			}
			picks.put(q.getQuestionId(), p);
		}
		sheet.setQuestionMap(questions);
		sheet.setAnswerMap(picks);
		// The card reads the sheet from "optionMap"; flag chooses between exam grading and
		// exercise navigation, as the two exercise card tests show.
		return new Intent(runner.app, ExerciseCardActivity.class).putExtra("optionMap", sheet).putExtra("flag", flag)
				.putExtra("center", "exam").putExtra("timer", 60L).putExtra("siteCourseid", "101")
				.putExtra("flagCenter", "2");
	}

	private void login() throws Exception {
		// Logs in by creating a server user and storing its uid in AppSettings.
		AppSettings.getInstance().setUid(runner.server.addUser("paper5", "pass55", "13800000005"));
	}

	/** As MainActivity sends it: the chosen subject 101. */
	private Intent withCourse(Class<?> screen) {
		SiteCourse course = new SiteCourse();
		course.setName("初级会计实务");
		course.setCourseId("1");
		course.setSiteCourseId("101");
		return new Intent(runner.app, screen).putExtra("siteCourse", course);
	}

	private void store(String paperId, String center, String downloaded) {
		ContentValues v = new ContentValues();
		v.put("paperID", paperId);
		// The view id is the paper id with 1 appended, as with 2101 and 21011 from the server.
		v.put("paperViewID", paperId + "1");
		v.put("siteCourseID", "101");
		v.put("centerID", center);
		v.put("paperViewName", "卷" + paperId);
		v.put("sequence", "1");
		v.put("hasDownload", downloaded);
		// Writes the row straight into qz_paper, so the offline lists have stored papers to read.
		DatabaseHelper.getDatabase(runner.app).insert("qz_paper", null, v);
	}

	private Activity startIntelligentExam() throws Exception {
		Activity exam = runner.show(new Intent(runner.app, IntelligentExamActivity.class).putExtra("center", "exam"));
		// the pager adds its pages on the next frame
		assertTrue(runner.waitFor(() -> pager(exam).getAdapter() != null));
		// A further 100 ms lets the pages be laid out as pager children, which pick reads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(pager(exam).getChildCount() > 0);
		return exam;
	}

	private static ViewPager pager(Activity exam) {
		// The pager is the first child of ll_viewpager.
		return (ViewPager) ((ViewGroup) exam.findViewById(R.id.ll_viewpager)).getChildAt(0);
	}

	/** Taps option `option` on page `page` of the exam. */
	private static void pick(Activity exam, int page, int option) {
		ListView list = (ListView) pager(exam).getChildAt(page).findViewById(R.id.lv_exam);
		// Builds the option's row from the adapter past any header rows and clicks it: option 0 is
		// A, so 1 is B.
		list.getAdapter().getView(list.getHeaderViewsCount() + option, null, list).performClick();
	}
}
