/*
 * Runs one question session, either a timed exam paper or an untimed exercise or knowledge-point
 * drill, chosen by the "center" and "flagCenter" intent extras. onCreate finds the views, reads
 * the mode, creates the menu controller and triggers loadCallback; loadPaper fills questionIds for
 * exam papers from the local database or the member API. buildPages then turns each id, through
 * questionMap, into a ViewPager page, and in exam mode it adds a type-header page whenever the
 * question group changes. Answers collect in answerMap, which every ExamQuestionAdapter shares,
 * and the submit, answer-card and result flows pass it on inside an AnswerSheet. Timing is kept in
 * seconds in timeLimit and timeRemaining.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.adapter.ExamQuestionAdapter;
import com.obdera.chinaacc.exam.zjkj.adapter.ExamViewPageAdapter;
import com.obdera.chinaacc.exam.zjkj.app.ExamLogUtil;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.cache.ChapterCache;
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.ExamInfo;
import com.obdera.chinaacc.exam.zjkj.entity.Paper;
import com.obdera.chinaacc.exam.zjkj.entity.ExamQuestion;
import com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.setting.SettingManager;
import com.obdera.chinaacc.exam.zjkj.util.DataLoader;
import com.obdera.chinaacc.exam.zjkj.util.ExamDataManager;
import com.obdera.chinaacc.exam.zjkj.util.HtmlImageLoader;
import com.obdera.chinaacc.exam.zjkj.util.NetworkHint;
import com.obdera.chinaacc.exam.zjkj.util.MenuController;
import com.obdera.chinaacc.exam.zjkj.util.RequestHelper;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.chinaacc.exam.zjkj.widget.AnswerSheetView;
import com.obdera.chinaacc.exam.zjkj.widget.ErrorDialog;
import com.obdera.chinaacc.exam.zjkj.widget.ExamView;
import com.obdera.chinaacc.exam.zjkj.widget.ExitConfirmPopup;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;
import com.obdera.chinaacc.exam.zjkj.widget.MenuDialog;
import com.obdera.chinaacc.exam.zjkj.widget.MyViewPager;
import com.obdera.chinaacc.exam.zjkj.widget.TipDialog;
import com.obdera.chinaacc.exam.zjkj.widget.WaitingDialog;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.UrlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Most fields are package-visible so the handler and task classes, which are each constructed with
 * this activity, can read and change the session state directly.
 */
public class ExamActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	Context context = this;
	private ExamQuestionAdapter examAdapter;
	QuestionDao questionDao;
	private RelativeLayout contentLayout;
	private ArrayList<View> pageViews;
	ImageView showMenuButton;
	private LinearLayout examFootLayout;
	LinearLayout bottomLayout, lineLayout;
	ArrayList<String> questionIds;
	Question currentQuestion;
	SiteCourse siteCourse;
	String center;
	String flagCenter;
	int currentPosition;
	protected ExamInfo examInfo;
	private TextView questionIdView, questionSumView, questionView,
			titleView;
	TextView queTypeView, timerView;
	MenuController menuHelper;
	/**
	 * Answers given so far, passed by reference to every ExamQuestionAdapter; its size is compared
	 * with questionIds.size() to tell a finished paper from a partial one.
	 */
	Map<String, List<Integer>> answerMap = new HashMap<String, List<Integer>>();
	/**
	 * Ids whose answer footer was toggled with the answer button. One is appended on every press,
	 * so an id can appear more than once; the list is handed to ResultActivity.
	 */
	private List<String> answeredIds = new ArrayList<String>();
	/**
	 * Footer answer/analysis layouts in the order addQuestionView built them; the answer button
	 * looks one up by the current pager position.
	 */
	private List<View> footViews = new ArrayList<View>();
	/**
	 * Lookup from question id to Question; buildPages reads the question for each entry of
	 * questionIds from here.
	 */
	Map<String, Question> questionMap = new HashMap<String, Question>();

	/**
	 * Adapter of every built page, kept so refreshAdapters can redraw all pages at once.
	 */
	private List<ExamQuestionAdapter> adapters = new ArrayList<ExamQuestionAdapter>();
	private RelativeLayout collectionLayout, answerContainer,
			answerCardContainer, overContainer;
	/**
	 * questionNumber is shown as the total on every page; questionIndex is pre-incremented per
	 * page, giving 1-based numbers.
	 */
	int questionNumber = 0, questionIndex = 0;
	private LinearLayout answerLayout, answerCardLayout, viewPagerLayout,
			toastLayout;
	boolean isForeground;
	/**
	 * collectState mirrors the collection icon and decides whether the next tap collects or
	 * cancels. active is cleared in onStop and makes buildPages return early.
	 */
	boolean collected = false, collectState = false,
			loaded = false, isExercise = false, menuShown = false,
			active = true;
	ImageView collectionButton;
	private ImageView answerButton, answerCardButton, overButton;
	private ImageButton backButton;
	private ListView examListView;
	private PopupWindow popupWindow;
	ArrayList<String> collectedIds;
	private ArrayList<Integer> groupStartIndexes;
	MyViewPager viewPager;
	ExamViewPageAdapter pagerAdapter;
	TipDialog tipDialog;
	AnswerSheetView answerSheetView;
	LoadingDialog loadingDialog;
	WaitingDialog waitingDialog;
	SQLiteDatabase database;
	ExitConfirmPopup exitDialog;
	Paper paper;
	/**
	 * Starts at "-1", so the first exam question normally differs from it and opens a header page.
	 * buildPages does not reset it.
	 */
	private String lastPointId = "-1";
	/**
	 * Maps a pager page to its 1-based question number. A header page maps to the first question
	 * of its group.
	 */
	Map<Integer, Integer> indexToPage = new HashMap<Integer, Integer>();
	/**
	 * Maps a 1-based question number to its page, which is the reverse of indexToPage for question
	 * pages.
	 */
	private Map<Integer, Integer> pageToIndex = new HashMap<Integer, Integer>();
	/**
	 * Pages that hold a type header rather than a question.
	 */
	List<Integer> headerIndexes = new ArrayList<Integer>();
	KnowledgePoint point;
	/**
	 * Per-paper, per-user file in the app's files directory. It is deleted when the paper is
	 * handed in from the answer card.
	 */
	File paperFile;
	ArrayList<String> downloadedIds;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initExamData writes to views that initViews finds and creates
		// menuHelper, which bindListeners then initialises.
		super.onCreate(savedInstanceState);
		Logger.info("onCreate", "onCreate");
		setContentView(R.layout.activity_exam);
		initViews();
		initExamData();
		bindListeners();
	}

	/**
	 * This and the other listener fields are field initializers, so they are built with the
	 * activity object, before onCreate runs.
	 */
	Handler handler = new ExamActivityHandler(this);

	private float rawY;

	private void initViews() {
		collectionButton = (ImageView) findViewById(R.id.iv_collection);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		answerCardButton = (ImageView) findViewById(R.id.iv_answer_card);
		overButton = (ImageView) findViewById(R.id.iv_over);
		answerButton = (ImageView) findViewById(R.id.iv_answer);
		answerLayout = (LinearLayout) findViewById(R.id.ll_answer);
		answerCardLayout = (LinearLayout) findViewById(R.id.ll_answer_card);
		toastLayout = (LinearLayout) findViewById(R.id.ll_toast);
		viewPagerLayout = (LinearLayout) findViewById(R.id.ll_viewpager);
		contentLayout = (RelativeLayout) findViewById(R.id.ll_content);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		lineLayout = (LinearLayout) findViewById(R.id.ll_line);
		queTypeView = (TextView) findViewById(R.id.tv_queType);
		timerView = (TextView) findViewById(R.id.tv_timer);
		titleView = (TextView) findViewById(R.id.tv_title);
		// The pager is created in code and added to its container rather than inflated from the
		// layout.
		viewPager = new MyViewPager(context);
		viewPagerLayout.addView(viewPager);
		showMenuButton = (ImageView) findViewById(R.id.iv_showmenu);
		collectionLayout = (RelativeLayout) findViewById(R.id.rl_collection);
		answerContainer = (RelativeLayout) findViewById(R.id.rl_answer);
		answerCardContainer = (RelativeLayout) findViewById(R.id.rl_answer_card);
		overContainer = (RelativeLayout) findViewById(R.id.rl_over);
	}

	private void initExamData() {
		menuHelper = new MenuController();
		database = DatabaseHelper.getDatabase(context);
		viewPager.setScrollDurationFactor(1);
		center = getIntent().getStringExtra("center");
		flagCenter = getIntent().getStringExtra("flagCenter");
		if ("exam".equals(center)) {
			paper = (Paper) getIntent().getExtras().getSerializable(
					"paper");
			// The file name joins the paper view id and the user id, for example view id 12 and
			// uid "u" give "12u.txt".
			paperFile = new File(this.getFilesDir(),
					String.valueOf(paper.getPaperViewId())
							+ AppSettings.getInstance().getUid() + ".txt");
		}
		if (!"".equals(AppSettings.getInstance().getUid())) {
			SettingManager.init(context);
		}
		// flagCenter must be a numeric string, or parseInt throws. Modes 1 and 5 hide the answer
		// card, and modes 2 to 4 hide the answer button. Modes 2 and 3 take the title from paper,
		// which is only read when center is "exam".
		switch (Integer.parseInt(flagCenter)) {
		case 5:
			titleView.setText("对症下药");
			answerCardLayout.setVisibility(View.GONE);
			break;
		case 1:
			titleView.setText("循序渐进");
			answerCardLayout.setVisibility(View.GONE);
			break;
		case 3:
			titleView.setText(paper.getName());
			answerLayout.setVisibility(View.GONE);
			break;
		case 2:
			titleView.setText(paper.getName());
			answerLayout.setVisibility(View.GONE);
			break;
		case 4:
			titleView.setText("智能组卷");
			answerLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// Any exception from starting the load is printed and swallowed, so the activity stays
		// open even if nothing loads.
		try {
			loadCallback.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求加载题目
	 */
	final void loadQuestions() {
		if ("exam".equals(center)) {
			answerLayout.setVisibility(View.GONE);

			// The error dialog only warns; loading still goes on below.
			if (timeRemaining <= 0) {
				showLoadError();
			}
			// When data is already loaded, this sends MSG_LOADED after a short pause instead of
			// starting a new load thread. The pause blocks whichever thread calls this.
			if (loaded) {
				SystemClock.sleep(500);
				handler.sendEmptyMessage(ExamActivityHandler.MSG_LOADED);
			} else {
				startLoadThread();
			}

		} else {
			// Clearing answerMap first means a reload in practice mode starts with no answers.
			answerMap.clear();

			isForeground = true;
			isExercise = true;
			// The async load only starts when ids are already known; otherwise the popup is just
			// dismissed.
			if (questionIds != null && questionIds.size() > 0) {
				loadQuestionsAsync(center);
			}
			dismissPopup(1);
		}

	}

	private void bindListeners() {
		collectionButton.setOnClickListener(this);
		answerButton.setOnClickListener(this);
		answerCardButton.setOnClickListener(this);
		overButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(pageChangeListener);
		showMenuButton.setOnClickListener(this);
		// The menu controller is told the mode so it can lay out the collection, answer,
		// answer-card and submit containers.
		menuHelper.init(collectionLayout, answerContainer,
				answerCardContainer, overContainer, showMenuButton,
				toastLayout, center);
		contentLayout.setOnClickListener(contentClickListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		isForeground = true;
		active = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	protected void onStop() {
		// Popups and dialogs are dismissed here so none remains attached to a window that is
		// stopped. active=false also stops buildPages until onStart sets it again.
		super.onStop();
		isForeground = false;
		active = false;
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (menuDialog != null) {
			menuDialog.dismiss();
			menuDialog = null;
		}
		if (tipDialog != null) {
			tipDialog.dismiss();
			tipDialog = null;
		}
		SettingManager.release();
	}

	private DataLoader loadCallback = new LoadCallbackImpl(ExamActivity.this);
	Runnable loadTask = new LoadTask(ExamActivity.this);
	View.OnClickListener pageClickListener =  new PageClickHandler(ExamActivity.this);
	View.OnClickListener optionClickListener = new OptionClickHandler(ExamActivity.this);
	private View.OnClickListener exitClickListener = new ExitClickHandler(ExamActivity.this);
	View.OnClickListener answerClickListener = new AnswerClickHandler(ExamActivity.this);
	View.OnClickListener submitClickListener = new SubmitClickHandler(ExamActivity.this);
	private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeHandler(ExamActivity.this);
	private Html.ImageGetter imageGetter =  new HtmlImageLoader();
	/**
	 * Adds a header page that names the question type of a new group and gives its description. A
	 * description equal to the literal text "null" is shown as empty.
	 */
	private void addTypeHeader(ExamQuestion question) {
		if (pageViews == null) {
			pageViews = new ArrayList<View>();
		}
		View header = View.inflate(context,
				R.layout.list_exam_queviewtype, null);
		TextView queViewType = (TextView) header
				.findViewById(R.id.tv_queViewType);
		TextView queViewTypeDesc = (TextView) header
				.findViewById(R.id.tv_queViewTypeDesc);
		queViewType.setText(question.getTypeName());
		String typeDesc = question.getTypeDesc();
		queViewTypeDesc.setText("null".equals(typeDesc) ? "" : typeDesc);

		pageViews.add(header);
	}

	/**
	 * Builds one question page from currentQuestion, so the caller must set that field first. Each
	 * call also repoints examListView, questionIdView and the other view fields at the newest
	 * page.
	 */
	private void addQuestionView() {
		if (pageViews == null) {
			pageViews = new ArrayList<View>();
		}
		View view = View.inflate(context, R.layout.list_exam, null);
		examListView = (ListView) view.findViewById(R.id.lv_exam);
		examListView.setDivider(null);
		examListView.setOnTouchListener(listTouchListener);
		examListView.setOnTouchListener(listScrollTouchListener);
		examListView.setOnItemClickListener(this);

		View headView = View.inflate(context, R.layout.list_exam_top_item, null);
		headView.setOnClickListener(contentClickListener);

		questionIdView = (TextView) headView.findViewById(R.id.tv_questionId);
		questionSumView = (TextView) headView
				.findViewById(R.id.tv_questionsum);
		questionView = (TextView) headView.findViewById(R.id.tv_question);
		questionIdView.setText(++questionIndex + "");
		questionSumView.setText(questionNumber + "");

		String content = "";
		// Any parentId other than "0" is looked up, and that question's content is put before this
		// one with a break tag. If the lookup returns null, only this question's own text is
		// shown.
		if (!"0".equals(currentQuestion.getParentId())) {
			questionDao = new QuestionDao(context);
			Question question = questionDao.getQuestion(currentQuestion
					.getParentId());
			if (question != null) {
				content += question.getContent() + "</br>";
			}
		}

		LinearLayout questionLayout = (LinearLayout) headView
				.findViewById(R.id.ll_question);
		String q = content + currentQuestion.getContent();

		// Tables and images need the ExamView renderer; plain or span-only HTML goes through
		// Html.fromHtml with imageGetter. Each branch adds its own leading indent or blank.
		if (q.contains("<table") || q.contains("<img") || q.contains("<TABLE")) {
			ExamView examView = new ExamView(context);
			q = "<div style='text-indent:3.5em;'>" + q + "</div>";
			examView.loadParent(q);
			questionLayout.removeAllViews();
			questionLayout.addView(examView);
		} else if (q.contains("<span")) {
			q = "<div style='text-indent:3.5em;'>&nbsp;</div>" + q;
			questionView.setText(Html.fromHtml(q, imageGetter, null));
		} else {
			q = getResources().getString(R.string.blank) + q;
			questionView.setText(Html.fromHtml(q, imageGetter, null));
		}
		examListView.addHeaderView(headView);
		// The adapter gets the shared answerMap, the pager and the handler, so option taps update
		// the session-wide answers.
		examAdapter = new ExamQuestionAdapter(context, currentQuestion,
				answerMap, viewPager, handler);
		adapters.add(examAdapter);

		View footView = View.inflate(context, R.layout.list_exam_bottom_item,
				null);
		footView.setOnClickListener(contentClickListener);
		LinearLayout knowledgeLayout = (LinearLayout) footView
				.findViewById(R.id.ll_knowledge);
		examFootLayout = (LinearLayout) footView
				.findViewById(R.id.ll_exam_foot);

		if (!footViews.contains(examFootLayout)) {
			footViews.add(examFootLayout);
		}

		TextView rightAnswer = (TextView) footView
				.findViewById(R.id.tv_right_answer);
		TextView analysisView = (TextView) footView
				.findViewById(R.id.tv_analysis);

		// Each row holds two point buttons. The inner ++i consumes the second point, so 3 points
		// give rows (0,1) and (2), and the second button stays hidden in the last row.
		List<KnowledgePoint> points = currentQuestion.getKnowledgePoints();
		if (points != null && points.size() > 0) {
			int count = points.size();
			for (int i = 0; i < count; i++) {
				View pointRow = View.inflate(context,
						R.layout.list_exam_bottom_knowledge_item, null);
				Button point1 = (Button) pointRow.findViewById(R.id.bt_point1);
				final KnowledgePoint p1 = points.get(i);
				point1.setText(points.get(i).getName());
				point1.setOnClickListener(new KnowledgeClickListener(ExamActivity.this,p1));
				// 每个条目显示两个知识点按钮
				if (++i < count) {
					Button point2 = (Button) pointRow.findViewById(R.id.bt_point2);
					point2.setVisibility(View.VISIBLE);
					point2.setText(points.get(i).getName());
					point2.setOnClickListener(new KnowledgeClickListener(ExamActivity.this,points.get(i)));
				}
				knowledgeLayout.addView(pointRow);
			}
		}

		String rightAnswerHtml = currentQuestion.getRightAnswer();
		rightAnswer.setText(Html.fromHtml(rightAnswerHtml, imageGetter, null));
		String analysis = currentQuestion.getAnalysis();
		// A missing analysis or the literal text "null" shows a fixed no-analysis message instead.
		if (analysis == null || "null".equals(analysis)) {
			analysisView.setText("无答案解析");
		} else {
			analysisView.setText(Html.fromHtml(analysis, imageGetter, null));
		}
		// The footer and header are added before setAdapter, so the ListView wraps the adapter
		// together with them.
		examListView.addFooterView(footView);

		examListView.setAdapter(examAdapter);

		pageViews.add(view);
	}

	/**
	 * Sets questionIds and the time limit for a paper. If the paper is already downloaded it is
	 * read from the database; otherwise the API is called and its response is parsed into the
	 * local tables first.
	 */
	final void loadPaper(String paperViewID, String time) {
		paper = (Paper) getIntent().getExtras().getSerializable("paper");

		if (hasDownloadedPaper(paperViewID)) {
			questionIds = new QuestionDao(context).findQuestionIds(paper
					.getPaperId());
			Logger.debug("lzf", "本地获取题目");
			try {
				// limitMinute is given in minutes and turned into seconds: "90" gives 5400, and
				// null gives 0. If parsing fails, timeLimit takes the current timeRemaining
				// instead.
				if (paper.getLimitMinute() != null || !"".equals(paper
						.getLimitMinute())) {
					timeLimit = Integer.parseInt(paper
							.getLimitMinute() == null ? "0" : paper
									.getLimitMinute()) * 60;
				}
				timeRemaining = timeLimit;
			} catch (Exception e) {
				e.printStackTrace();
				timeLimit = timeRemaining;
			}
		} else {
			// With no network, the method returns after a toast, and questionIds and the time
			// fields stay unchanged.
			if (!NetUtil.isNetworkAvailable(context)) {
				Toast.makeText(context, "网络连接中断，请连接网络后重试", Toast.LENGTH_SHORT)
				.show();
				return;
			}

			// The request is signed: pkey is RequestSigner.sign of the same time value that is
			// sent as "time".
			List<BasicNameValuePair> paramNames = RequestHelper.getInstance().buildParams(
					new String[] {
							"uid", "courseid", "paperviewid", "time", "pkey",
							"majorid" },
							new String[] {
									AppSettings.getInstance().getUid(),
									siteCourse.getId(),
									paperViewID,
									time,
									RequestSigner.sign(time),
									ConfigManager.getInstance().getProperties()
									.getProperty("majorid") });
			String url = ConfigManager.getInstance().getProperties().getProperty("memberapi")
					+ "/mobile/qzbank/getPaperPartInfoByPaperViewID.shtm";
			String paperJson = RequestHelper.getInstance().request(url, paramNames);
			// This map repeats the request parameters only so the full URL can be logged.
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", AppSettings.getInstance().getUid());
			params.put("courseid", siteCourse.getId());
			params.put("paperviewid", paperViewID);
			params.put("time", time);
			params.put("pkey", RequestSigner.sign(time));
			params.put("majorid", ConfigManager.getInstance().getProperties()
					.getProperty("majorid"));
			Logger.info("url", UrlUtil.buildUrl(
					ConfigManager.getInstance().getProperties()
					.getProperty("memberapi")
					+ "/mobile/qzbank/getPaperPartInfoByPaperViewID.shtm",
					params));
			// An empty or null response leaves questionIds and the time fields unchanged.
			if (paperJson != null && !"".equals(paperJson)) {
				// A fixed limit from the paper wins, and parsePaper then runs only to store the
				// questions. Otherwise parsePaper's return value in seconds becomes the limit, and
				// it is written back to qz_paper in minutes, so 3600 is stored as 60.
				if (paper.getLimitMinute() != null
						&& !paper.getLimitMinute().equals("")
						&& !paper.getLimitMinute().equals("null")) {
					timeLimit = Integer.parseInt(paper.getLimitMinute()) * 60;
					timeRemaining = timeLimit;
					ChapterCache chapterCache = ChapterCache
							.getInstance(context);
					chapterCache.parsePaper(paperJson);
				} else {
					ChapterCache chapterCache = ChapterCache
							.getInstance(context);
					timeLimit = chapterCache.parsePaper(paperJson);
					timeRemaining = timeLimit;
					// 把qz_paper表中的不是固定时限的时长更新
					ContentValues values = new ContentValues();
					values.put("limitMinute", timeLimit / 60);
					String[] paperIds = { paper.getPaperId() };
					database.update("qz_paper", values, "paperID = ?", paperIds);
				}
				questionIds = new QuestionDao(context).findQuestionIds(paper
						.getPaperId());
			}
			Logger.debug("lzf", "网络获取题目");
		}
	}

	/**
	 * Each call starts a new thread for loadTask; nothing here stops a second thread from
	 * starting.
	 */
	private void startLoadThread() {
		new Thread(loadTask).start();
	}

	/**
	 * All three values are in seconds.
	 */
	long timeLimit = 0, timerStart = 0, timeRemaining = 0;

	/**
	 * Two steps: it finds the point ids of the chapter for this course and user, then collects
	 * each point's question ids in point order. A question linked to several points appears once
	 * for each of them.
	 */
	protected ArrayList<String> queryPointQuestions(String chapterID) {
		ArrayList<String> pointIDs = new ArrayList<String>();
		ArrayList<String> questionIds = new ArrayList<String>();
		String[] columns1 = { "pointID" };
		String[] args1 = { chapterID, siteCourseId, uid };
		Cursor cursor1 = database.query("qz_point", columns1,
				"chapterID=? and courseID=? and userid=?", args1, null, null,
				null);
		while (cursor1.moveToNext()) {
			pointIDs.add(cursor1.getString(0));
		}
		cursor1.close();
		String[] columns2 = { "questionID" };
		for (String pid : pointIDs) {
			String[] args2 = { pid };
			Cursor cursor2 = database.query("qz_point_question", columns2,
					"pointID=?", args2, null, null, null);
			while (cursor2.moveToNext()) {
				questionIds.add(cursor2.getString(0));
			}
			cursor2.close();
		}
		return questionIds;
	}

	/**
	 * Returns the question ids linked to one knowledge point, in cursor order, or an empty list if
	 * none are.
	 */
	protected ArrayList<String> queryQuestionIds(String pointID) {
		ArrayList<String> questionIds = new ArrayList<String>();
		String[] columns2 = { "questionID" };
		String[] args2 = { pointID };
		Cursor cursor2 = database.query("qz_point_question", columns2,
				"pointID=?", args2, null, null, null);
		while (cursor2.moveToNext()) {
			questionIds.add(cursor2.getString(0));
		}
		cursor2.close();
		return questionIds;
	}

	/**
	 * True only if qz_paper has a row for this view id marked hasDownload "1"; the cursor is
	 * closed before returning.
	 */
	final boolean hasDownloadedPaper(String paperViewID) {
		String[] columns = { "paperID" };
		String[] args = { paperViewID, "1" };
		Cursor cursor = database.query("qz_paper", columns,
				"paperViewID=? and hasDownload=?", args, null, null, null);
		boolean downloaded = cursor.moveToNext();
		cursor.close();
		return downloaded;
	}

	/**
	 * Clears the field after dismissing, so later null checks see that no popup is open.
	 */
	private void dismissPopup(int type) {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Dismissed and cleared in onStop.
	 */
	MenuDialog menuDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			// The knowledge result is stored before any finish, so the caller gets it on every
			// exit path.
			saveKnowledgeResult();
			if (!isExercise) {
				finish();
			} else {
				// In exam mode the first back press shows the exit popup and clears isForeground.
				// A second press while the popup is open therefore goes to the else branch and
				// finishes.
				if (isForeground && "exam".equals(center)) {
					exitDialog = new ExitConfirmPopup(context,
							exitClickListener);
					exitDialog.showAtLocation(
							(View) findViewById(R.id.rl_exam_main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					isForeground = false;
				} else {
					finish();
				}
			}
			break;
		case R.id.iv_showmenu:
			// Toggles the menu and tints the bottom bar and its line while the menu is open.
			if (menuShown) {
				menuHelper.hide();
				menuShown = false;
				bottomLayout.setBackgroundResource(R.color.trans);
				lineLayout.setBackgroundResource(R.color.trans);
			} else {
				menuHelper.show();
				menuShown = true;
				bottomLayout
						.setBackgroundResource(R.color.point_inner_cycle_gray);
				lineLayout
						.setBackgroundResource(R.color.point_inner_cycle_gray_trans);
			}
			break;
		case R.id.iv_collection:
			if (NetUtil.isNetworkAvailable(context)) {
				// The icon and toast change right away, before the collect thread finishes.
				// Without a network it shows the network hint.
				if (!collectState) {
					collectionButton
							.setBackgroundResource(R.drawable.shoucang_btn_selector01);
					collectState = true;
					new CollectTask(this).start();
					Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
				} else {
					collectionButton
							.setBackgroundResource(R.drawable.shoucang_btn_selector00);
					collectState = false;
					new CancelCollectTask(this).start();
					Toast.makeText(context, "已取消收藏", Toast.LENGTH_SHORT).show();
				}
			} else {
				NetworkHint.show(context);
			}
			break;
		case R.id.iv_answer:
			// Assumes footer i belongs to page i, which holds only while buildPages added no
			// header pages. The correctness labels are hidden so only the answer and analysis
			// show, then the list scrolls down toward the footer.
			if (footViews.size() != 0) {
				View view = footViews.get(viewPager.getCurrentItem());
				ListView listview = ((ListView) ((LinearLayout) pageViews
						.get(viewPager.getCurrentItem())).getChildAt(0));
				TextView isRight0View = (TextView) view
						.findViewById(R.id.tv_isright0);
				TextView isRightView = (TextView) view
						.findViewById(R.id.tv_isright);
				TextView commaView = (TextView) view
						.findViewById(R.id.tv_comma);
				isRight0View.setVisibility(View.GONE);
				isRightView.setVisibility(View.GONE);
				commaView.setVisibility(View.GONE);
				if (view.getVisibility() == View.GONE) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
				answeredIds.add(questionIds.get(viewPager.getCurrentItem()));
				listview.smoothScrollToPosition(listview.getChildCount());
			}
			break;
		case R.id.iv_over:
			if (NetUtil.isNetworkAvailable(context)) {
				// Exam mode goes through confirmSubmit. The other modes choose their prompt from
				// how many questions were answered.
				if (center.equals("exam")) {
					confirmSubmit();
				} else {

					if (answerMap != null && answerMap.size() != 0) {
						String text = "没做完就交？";
						if (answerMap.size() == questionIds.size()) {
							text = "练习也得认真，这就交了？";
						}
						new AlertDialog.Builder(context)
								.setMessage(text)
								.setPositiveButton(
										"是",
										new SubmitPositiveHandler(
												ExamActivity.this))
								.setNegativeButton("否", null).show();
					} else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								context);
						dialog.setMessage("客官您一道都没做，做几道再提交吧！");
						dialog.setNegativeButton("去答题",
								new GoAnswerNegativeListener(
										ExamActivity.this));
						dialog.show();
					}
				}
			} else {
				Toast.makeText(context, "网络连接中断，请连接网络后重试",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.iv_answer_card:
			// isForeground is cleared for every mode, but only exam mode opens the answer card;
			// its result comes back in onActivityResult with request code 1000.
			isForeground = false;
			if (center.equals("exam")) {
				Intent intent = new Intent(context, ExamCardActivity.class);
				AnswerSheet sheet = new AnswerSheet();
				sheet.setAnswerMap(answerMap);
				sheet.setQuestionMap(questionMap);
				sheet.setQuestionIds(questionIds);
				intent.putExtra("optionMap", sheet);
				intent.putExtra("paperid", paper.getPaperId());
				intent.putExtra("flag", "exam");
				intent.putExtra("paperviewid", paper.getPaperViewId());
				intent.putExtra("siteCourseid", siteCourse.getSiteCourseId());
				intent.putExtra("flagCenter", this.flagCenter);
				// Sends the elapsed time: the limit minus the remaining seconds.
				intent.putExtra("timer", timeLimit - timeRemaining);
				ExamLogUtil.log(context);
				startActivityForResult(intent, 1000);
			}
			break;
		default:
			break;
		}
	}

	final void loadQuestionsAsync(final String center) {
		new LoadQuestionsTask(this,center).start();
	}

	float rawX = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The last page is counted from indexToPage in exam mode, since that map has one entry per
		// page including headers, and from questionIds in the other modes.
		int lastItem = 0;
		if ("exam".equals(center)) {
			if (indexToPage != null) {
				lastItem = indexToPage.size() - 1;
			}
		} else {
			if (questionIds != null) {
				lastItem = questionIds.size() - 1;
			}
		}
		// 在最后一页向左滑动时提示提交
		if (viewPager.getCurrentItem() == lastItem) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				rawX = ev.getRawX();
				rawY = ev.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				float distancex = rawX - ev.getRawX();
				// Only a leftward swipe of more than 30 pixels counts: a press at x=400 released
				// at x=350 gives 50 and opens the submit prompt. The event still goes to super, so
				// the pager sees it too.
				if (distancex > 30) {
					confirmSubmit();
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 提醒确认提交
	 */
	final void confirmSubmit() {
		// With no answers it asks the user to go on answering. Otherwise it opens the submit
		// dialog only when a network is available.
		if (answerMap == null || answerMap.size() == 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setMessage("客官您一道都没做，做几道再提交吧！");
			dialog.setNegativeButton("去答题",
					new MenuGoAnswerHandler(
							ExamActivity.this));
			dialog.show();
		} else {
			if (NetUtil.isNetworkAvailable(context)) {
				showSubmitDialog();
			} else {
				Toast.makeText(context, "网络连接中断，请连接网络后重试",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Finishes this activity and opens ResultActivity with the answers, the mode and the full
	 * timeLimit, not the elapsed time.
	 */
	final void goToResult() {
		isForeground = false;
		saveKnowledgeResult();
		finish();
		Intent intent = new Intent(context, ResultActivity.class);
		AnswerSheet sheet = new AnswerSheet();
		sheet.setAnswerMap(answerMap);
		sheet.setQuestionIds(questionIds);
		sheet.setQuestionMap(questionMap);
		sheet.setAnsweredIds(answeredIds);
		intent.putExtra("optionMap", sheet);
		intent.putExtra("siteCourse", siteCourse);
		intent.putExtra("flag", "exercise");
		intent.putExtra("center", center);
		intent.putExtra("point", point);
		intent.putExtra("flagCenter", flagCenter);
		intent.putExtra("chapterid", getIntent().getStringExtra("chapterid"));
		intent.putExtra("timer", timeLimit);
		startActivityForResult(intent, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2000 jumps to the chosen question, 3000 means the paper was handed in, and 4000 restarts
		// practice: knowledge mode with flagCenter "1" and any other mode as exercise with
		// flagCenter "5".
		if (requestCode == 1000 && resultCode == 2000) {
			if (data != null) {
				String selectQuesID = data.getStringExtra("questionid");
				int position = questionIds.indexOf(selectQuesID);
				if ("exam".equals(center)) {
					// questionIds is 0-based, but pageToIndex keys are 1-based question numbers,
					// hence position + 1. For example, with one header before Q1, the second question
					// (position 1) is opened at page 2.
					viewPager.setCurrentItem(pageToIndex.get(position + 1));
				} else {
					viewPager.setCurrentItem(position);
				}
			}
		} else if (requestCode == 1000 && resultCode == 3000) {
			// handed in from the answer card: the paper opens fresh next time
			if (paperFile != null) {
				paperFile.delete();
			}
			finish();
		} else if (requestCode == 1000 && resultCode == 4000) {
			finish();
			if ("knowledge".equals(center)) {
				Intent intent = new Intent(context,
						ExamActivity.class);
				intent.putExtra("center", "knowledge");
				intent.putExtra("siteCourse", getIntent()
						.getExtras().getSerializable(
								"siteCourse"));
				intent.putExtra("point", getIntent().getExtras()
						.getSerializable("point"));
				intent.putExtra("flagCenter", "1");
				startActivity(intent);
			} else {
				Intent intent = new Intent(context,
						ExamActivity.class);
				intent.putExtra("flagCenter", "5");
				intent.putExtra("center", "exercise");
				intent.putExtra("siteCourse", getIntent()
						.getExtras().getSerializable(
								"siteCourse"));
				startActivity(intent);
			}
		}

	}

	/**
	 * Started by onTimeUp and stopped from onKeyDown while the waiting dialog shows.
	 */
	DataLoader submitCallback = new SubmitCallbackImpl(ExamActivity.this);

	private View.OnClickListener contentClickListener = new ContentClickHandler(ExamActivity.this);

	private View.OnTouchListener listTouchListener = new ListTouchHandler(this);

	private View.OnTouchListener listScrollTouchListener = new ListScrollTouchHandler(ExamActivity.this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is saved on every key press. A showing waiting dialog marks a submission in
		// progress, so it is cancelled and the activity finishes before the back handling below.
		saveKnowledgeResult();
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
			submitCallback.stop();
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (!isExercise) {
				finish();
			} else {
				if (isForeground && "exam".equals(center)) {
					exitDialog = new ExitConfirmPopup(context,
							exitClickListener);
					exitDialog.showAtLocation(
							(View) findViewById(R.id.rl_exam_main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					isForeground = false;
				} else {
					finish();
				}
			}
			// Consuming the back key stops the default handling, so only the branches above decide
			// whether the activity closes.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Item clicks do nothing here; the header and footer have their own click listeners.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * 结束
	 */
	final void onTimeUp() {
		Toast.makeText(context, "考试结束", Toast.LENGTH_SHORT).show();
		if (answerMap != null && answerMap.size() != 0) {
			submitCallback.execute();
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setMessage("考试时间到，您还没有答题哦，退出重新开始考试吧。");
			dialog.setNegativeButton("退出", new ExitNegativeHandler(ExamActivity.this));
			dialog.show();
		}
		isForeground = false;
		isExercise = false;
	}

	/**
	 * 建立题目页面
	 */
	final void buildPages() {
		pageViews = null;
		groupStartIndexes = new ArrayList<Integer>();
		if (questionIds != null && questionIds.size() > 0) {

			for (int i = 0, pageIndex = 0; i < questionIds.size(); i++) {
				currentQuestion = questionMap.get(questionIds.get(i));
				if ("exam".equals(center)) {
					QuestionDao dao = new QuestionDao(context);
					ExamQuestion group = dao.findPointQuestion(
							paper.getPaperId(),
							currentQuestion.getQuestionId());
					// 题型变化时先插入一页题型标题
					if (!lastPointId.equals(group.getPointId())) {
						lastPointId = group.getPointId();
						addTypeHeader(group);
						groupStartIndexes.add(i);
						indexToPage.put(pageIndex, i + 1);
						pageToIndex.put(i + 1, pageIndex);
						headerIndexes.add(pageIndex);
						pageIndex++;
					}
					indexToPage.put(pageIndex, i + 1);
					pageToIndex.put(i + 1, pageIndex);
					pageIndex++;
				}
				// If onStop has run, building stops here, and pagerAdapter is not replaced.
				if (!active) {
					return;
				}
				addQuestionView();
				// For the first question only: its type is requested through the handler, the
				// collection icon is set from collectedIds, and the menu button is hidden in exam
				// mode.
				if (i == 0) {
					ExamDataManager.getInstance().loadQuestionType(handler,
							currentQuestion.getQuestionId());
					if (collectedIds.contains(questionIds.get(i))) {
						collectState = true;
						collectionButton
								.setBackgroundResource(R.drawable.shoucang_btn_selector01);
					} else {
						collectState = false;
						collectionButton
								.setBackgroundResource(R.drawable.shoucang_btn_selector00);
					}
					if ("exam".equals(center)) {// 考试模式下隐藏菜单按钮
						showMenuButton.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		// The adapter wraps pageViews as built. With no question ids, pageViews stays null here.
		pagerAdapter = new ExamViewPageAdapter(pageViews);
	}

	/**
	 * 显示提交确认对话框
	 */
	private void showSubmitDialog() {
		String text = "";
		if ("exam".equals(center)) {
			if (answerMap.size() != questionIds.size()) {
				text = "没做完呢，不怕不及格？";
			} else {
				text = "终于考完了，交卷吗？";
			}
		} else {
			if (answerMap.size() != questionIds.size()) {
				text = "没做完就交？";
			} else {
				text = "做完最后一题，提交？";
			}
		}

		new AlertDialog.Builder(context)
				.setMessage(text)
				.setPositiveButton("是", new SubmitConfirmHandler(ExamActivity.this))
				.setNegativeButton("否", null).show();
	}

	/**
	 * 更新所有最新练习的状态
	 */
	final void refreshAdapters() {
		for (int i = 0; i < adapters.size(); i++) {
			adapters.get(i).notifyDataSetChanged();
		}
	}

	/**
	 * 显示加载数据出错提示框
	 */
	private void showLoadError() {
		ErrorDialog dialog = ErrorDialog.create(activityContext);
		dialog.setMessage("题目数据出错啦！");
		Button overQuestion = (Button) dialog.findViewById(R.id.btn_over_question);
		overQuestion.setOnClickListener(new ErrorDialogExitListener(
				ExamActivity.this, dialog));
		dialog.show();
	}

	/**
	 * 保存知识点测试结果
	 */
	final void saveKnowledgeResult() {
		if ("knowledge".equals(center)) {
			Intent data = new Intent();
			data.putExtra("result", point);
			setResult(RESULT_OK, data);
		}
	}
}
