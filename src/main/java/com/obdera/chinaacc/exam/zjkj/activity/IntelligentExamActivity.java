/*
 * Runs a timed, auto-assembled exam in which each question is a page of a ViewPager. onCreate
 * finds the views, then starts examDataListener, then binds the listeners. checkSavedExam either
 * posts MSG_RESTORE to the handler when a saved exam file exists, or starts loadTask on a new
 * thread. loadQuestions then builds one page per question id through addQuestionPage. The maps
 * answerMap and questionMap and the list questionIds are shared with the page adapters, with the
 * answer card screen and with the helper listener objects, each of which is handed this activity.
 * saveExamState writes the same per-course, per-user file that the restore check looks for.
 * Submitting can start from the submit button, from a left swipe on the last page, or from
 * onExamTimeUp.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.chinaacc.exam.zjkj.db.ExamRecordDao;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.ExamInfo;
import com.obdera.chinaacc.exam.zjkj.entity.ExamSnapshot;
import com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.util.DataLoader;
import com.obdera.chinaacc.exam.zjkj.util.ExamDataManager;
import com.obdera.chinaacc.exam.zjkj.util.HtmlImageLoader;
import com.obdera.chinaacc.exam.zjkj.util.MenuController;
import com.obdera.chinaacc.exam.zjkj.util.NetworkHint;
import com.obdera.chinaacc.exam.zjkj.widget.AnswerSheetView;
import com.obdera.chinaacc.exam.zjkj.widget.ExamView;
import com.obdera.chinaacc.exam.zjkj.widget.ExitConfirmPopup;
import com.obdera.chinaacc.exam.zjkj.widget.MenuDialog;
import com.obdera.chinaacc.exam.zjkj.widget.MyViewPager;
import com.obdera.chinaacc.exam.zjkj.widget.TipDialog;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能组卷
 */
public class IntelligentExamActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvTitle;
	RelativeLayout rlProgress;// 自定义进度条
	private ImageView ivOver;// 交卷
	private ImageButton btnBack;// 返回按钮
	private LinearLayout llAnswer;
	private ListView listView;
	private ImageView ivAnswer;
	private ImageView ivAnswerCard;// 答题卡
	private LinearLayout llExamContent;// 作答内容区域
	private LinearLayout llOver;// 交卷区域
	private LinearLayout llAnswerCard;
	private LinearLayout llViewPager;
	private LinearLayout llToast;
	ImageView ivCollection;// 收藏按钮
	private TextView tvQuestionId;// 题目编号
	private TextView tvQuestionSum;// 试题总数
	TextView tvQueType;// 题型
	TextView tvTimer;// 计时器
	private TextView tvQuestion;// 考试题目
	private ImageView ivShowMenu;

	MenuDialog examPopup;
	private PopupWindow popupWindow;
	TipDialog examDialog;
	AnswerSheetView answerSheetView;
	ExitConfirmPopup exitWindow;// 退出弹窗
	TipDialog remindDialog;
	ExamViewPageAdapter pageAdapter;// 考试的ViewPage适配器
	private ExamQuestionAdapter examAdapter;// 试题详情的适配器
	private QuestionDao questionDao;// 考试数据库
	/**
	 * Holds one inflated page per question, appended in the order addQuestionPage is called, which
	 * is questionIds order; it is created lazily and handed to ExamViewPageAdapter.
	 */
	private ArrayList<View> pageViews;
	/**
	 * Page order follows this list, so a question's index here is its ViewPager position;
	 * onActivityResult and dispatchTouchEvent rely on that.
	 */
	ArrayList<String> questionIds;// 试题Id
	Question currentQuestion;// 当前试题
	ExamInfo examInfo;
	private MenuController menuController;
	String centerId;
	ArrayList<String> collectedIds;
	File examFile;// 考试相关的文件
	private float touchStartX;
	SQLiteDatabase database;
	Context context = this;
	/**
	 * Its size counts answered questions in the submit checks and in the saved progress
	 * percentage; every ExamQuestionAdapter and each ExamSnapshot receive this same map object.
	 */
	Map<String, List<Integer>> answerMap = new HashMap<String, List<Integer>>();
	private List<String> questionKeys = new ArrayList<String>();
	List<View> footViews = new ArrayList<View>();
	protected ExamInfo session;
	/**
	 * On a fresh load it is filled from the database by question id; when the saved file exists,
	 * loadQuestions reads questions from it instead.
	 */
	Map<String, Question> questionMap = new HashMap<String, Question>();
	/**
	 * Keeps one adapter per page so refreshPages can notify them all.
	 */
	private List<ExamQuestionAdapter> adapterList = new ArrayList<ExamQuestionAdapter>();
	int totalCount = 0;
	protected int questionNo;
	/**
	 * Pre-incremented per page and reset to 0 in loadQuestions, so the first page header shows 1.
	 */
	int displayNo = 0;
	boolean isCollected = false;
	boolean isExamStarted = false;
	boolean isMenuOpen = false;
	/**
	 * On a fresh load this is the sum of every question's getTime value parsed as an int; it is
	 * stored in the snapshot and in the progress record.
	 */
	long usedTime = 0;
	long startTime = 0;
	long totalTime = 0;
	String flagCenter;
	MyViewPager viewPager;
	/**
	 * Set true on start and resume, and cleared whenever the exit popup, the answer card or the
	 * time-up path takes over the screen.
	 */
	boolean isVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("onCreate", "onCreate");
		setContentView(R.layout.activity_exam);
		// Order matters: initExamData sets text on views found here, and bindListeners uses the
		// MenuController that initExamData creates.
		initViews();
		initExamData();
		bindListeners();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		ivCollection = (ImageView) findViewById(R.id.iv_collection);
		btnBack = (ImageButton) findViewById(R.id.ib_back);
		rlProgress = (RelativeLayout) findViewById(R.id.rl_progress);
		ivAnswerCard = (ImageView) findViewById(R.id.iv_answer_card);
		ivOver = (ImageView) findViewById(R.id.iv_over);
		ivAnswer = (ImageView) findViewById(R.id.iv_answer);
		llAnswer = (LinearLayout) findViewById(R.id.ll_answer);
		llExamContent = (LinearLayout) findViewById(R.id.ll_exam_content);
		llAnswerCard = (LinearLayout) findViewById(R.id.ll_answer_card);
		llOver = (LinearLayout) findViewById(R.id.ll_over);
		llToast = (LinearLayout) findViewById(R.id.ll_toast);
		llViewPager = (LinearLayout) findViewById(R.id.ll_viewpager);
		tvQueType = (TextView) findViewById(R.id.tv_queType);
		tvTimer = (TextView) findViewById(R.id.tv_timer);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		// The pager is built in code and placed inside the layout's container rather than declared
		// in the layout.
		viewPager = new MyViewPager(context);
		llViewPager.addView(viewPager);
		ivShowMenu = (ImageView) findViewById(R.id.iv_showmenu);
	}

	/**
	 * 初始化数据
	 */
	private void initExamData() {
		menuController = new MenuController();
		database = DatabaseHelper.getDatabase(context);
		centerId = getIntent().getStringExtra("center");
		tvTitle.setText("智能组卷");
		llAnswer.setVisibility(View.GONE);
		// The same path is rebuilt in saveExamState, and checkSavedExam and loadQuestions test
		// whether it exists.
		examFile = new File(getFilesDir(), siteCourseId + this.uid + ".txt");
		examDataListener.execute();
	}

	/**
	 * 添加试题View
	 */
	private void addQuestionPage() {
		if (pageViews == null) {
			pageViews = new ArrayList<View>();
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a fresh page and overwrites listView, tvQuestionId, tvQuestionSum and
		// tvQuestion, so after loading those fields point at the last page.
		View view = inflater.inflate(R.layout.list_exam, null);
		listView = (ListView) view.findViewById(R.id.lv_exam);
		listView.setDivider(null);
		String introduce = "";
		View headView = View.inflate(context, R.layout.list_exam_top_item, null);
		tvQuestionId = (TextView) headView.findViewById(R.id.tv_questionId);
		tvQuestionSum = (TextView) headView.findViewById(R.id.tv_questionsum);
		tvQuestion = (TextView) headView.findViewById(R.id.tv_question);
		tvQuestionId.setText((++displayNo) + "");
		tvQuestionSum.setText(totalCount + "");
		// Any parent id other than "0" loads the parent question and puts its content, followed by
		// a break tag, in front of this question's text.
		if (!"0".equals(currentQuestion.getParentId())) {
			questionDao = new QuestionDao(context);
			Question question = questionDao.getQuestion(currentQuestion
					.getParentId());
			if (question != null) {
				introduce = question.getContent() + "</br>";
			}
		}
		LinearLayout lnlTable = (LinearLayout) headView
				.findViewById(R.id.ll_question);
		// 判断是否有表格或图片
		String questionText = introduce + currentQuestion.getContent();
		// Text with a table or image tag is rendered by an ExamView; the check covers "<table",
		// "<TABLE" and "<img". Other text goes through Html.fromHtml with imageGetter.
		if (questionText.contains("<table") || questionText.contains("<img")
				|| questionText.contains("<TABLE")) {
			ExamView examView = new ExamView(context);
			// The five ideographic spaces indent the first line, as the eight tabs do in the
			// plain-text branch.
			examView.loadParent("\u3000\u3000\u3000\u3000\u3000" + questionText);
			lnlTable.removeAllViews();
			lnlTable.addView(examView);
		} else {
			tvQuestion
					.setText(Html.fromHtml("\t\t\t\t\t\t\t\t" + questionText,
							imageGetter, null));
		}
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		listView.addHeaderView(headView);
		// The adapter gets the shared answerMap together with the pager and the handler, so this
		// page's options work on the same state as every other page.
		examAdapter = new ExamQuestionAdapter(context,
				currentQuestion, answerMap, viewPager, handler);
		adapterList.add(examAdapter);
		View tailView = View.inflate(context,
				R.layout.list_exam_bottom_item, null);
		LinearLayout llKnowledge = (LinearLayout) tailView
				.findViewById(R.id.ll_knowledge);
		llExamFoot = (LinearLayout) tailView
				.findViewById(R.id.ll_exam_foot);
		// Each call inflates a new foot layout, so footViews gains one entry per page; the
		// contains check only skips an identical view object.
		if (!footViews.contains(llExamFoot)) {
			footViews.add(llExamFoot);
		}
		TextView tvRightAnswer = (TextView) tailView
				.findViewById(R.id.tv_right_answer);
		TextView tvAnalysis = (TextView) tailView.findViewById(R.id.tv_analysis);
		// 添加知识点
		List<KnowledgePoint> knowledges = currentQuestion.getKnowledgePoints();
		if (knowledges != null && knowledges.size() > 0) {
			int knowledgeSize = knowledges.size();
			// Points are laid out two per row, and i is also advanced inside the body. With 3
			// points: row one gets #0 and #1; then i becomes 2, #2 fills the first button, ++i
			// reaches 3, and the row is added with only one button before the loop breaks.
			for (int i = 0; i < knowledgeSize; i++) {
				View item = View.inflate(context,
						R.layout.list_exam_bottom_knowledge_item, null);
				Button btPoint1 = (Button) item.findViewById(R.id.bt_point1);
				btPoint1.setText(knowledges.get(i).getName());
				if (!(++i < knowledgeSize)) {
					llKnowledge.addView(item);
					break;
				}
				Button btPoint2 = (Button) item.findViewById(R.id.bt_point2);
				btPoint2.setVisibility(View.VISIBLE);
				btPoint2.setText(knowledges.get(i).getName());
				llKnowledge.addView(item);
			}
		}
		// 添加试题答案
		String rightAnswer = currentQuestion.getRightAnswer();
		tvRightAnswer.setText(Html.fromHtml(rightAnswer, imageGetter, null));
		// A missing analysis, or the literal text "null", shows the placeholder instead.
		if (currentQuestion.getAnalysis() == null
				|| "null".equals(currentQuestion.getAnalysis())) {
			tvAnalysis.setText("无答案解析");
		} else {
			tvAnalysis.setText(Html.fromHtml(currentQuestion.getAnalysis(), imageGetter,
					null));
		}
		listView.addFooterView(tailView);
		listView.setAdapter(examAdapter);
		// Pages are appended in call order, matching the index in questionIds.
		pageViews.add(view);
	}

	/**
	 * 检查是否有保存的考试
	 * */
	final void checkSavedExam() {
		// The existence of the saved file alone decides between restoring and a fresh load.
		if (examFile.exists()) {
			handler.sendEmptyMessage(ExamHandler.MSG_RESTORE);
		} else {
			// 开启线程加载试题
			startLoadThread();
		}
	}

	/**
	 * 绑定按钮的监听器
	 */
	private void bindListeners() {
		ivCollection.setOnClickListener(this);
		ivAnswerCard.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		ivAnswer.setOnClickListener(this);
		ivOver.setOnClickListener(this);
		viewPager.setOnPageChangeListener(pageChangeListener);
		ivShowMenu.setOnClickListener(this);
		menuController.init(ivCollection, ivAnswer, ivAnswerCard, ivOver,
				ivShowMenu, llToast, centerId);
	}

	@Override
	protected void onStart() {
		super.onStart();
		isVisible = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isVisible = false;
		// Open popups and dialogs are dismissed and cleared so they do not outlive the stopped
		// window.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (examDialog != null) {
			examDialog.dismiss();
			examDialog = null;
		}
		if (examPopup != null) {
			examPopup.dismiss();
			examPopup = null;
		}
	}

	final void refreshPages() {
		// Called so every page redraws after shared state such as answerMap changes.
		for (int i = 0; i < adapterList.size(); i++) {
			adapterList.get(i).notifyDataSetChanged();
		}
	}

	/**
	 * 加载试题
	 */
	final void loadQuestions() {
		questionDao = new QuestionDao(context);
		// Collected question ids for the current user are read here before the pages are built.
		collectedIds = questionDao.getCollectedIds(this.uid);
		String questionId = "";
		// With no question ids, no pages are added and totalCount stays at its previous value.
		if (questionIds == null || questionIds.size() <= 0) {
		} else {
			totalCount = questionIds.size();
			displayNo = 0;
			for (int i = 0; i < questionIds.size(); i++) {
				// The saved-file branch takes questions from questionMap, which must already hold
				// them. The fresh branch reads each one from the database, adds its time, resets
				// its answer time to 0 and stores it in questionMap.
				if (examFile != null && examFile.exists()) {
					questionId = questionIds.get(i);
					currentQuestion = questionMap.get(questionId);
					addQuestionPage();
				} else {
					questionId = questionIds.get(i);
					currentQuestion = questionDao.getQuestion(questionId);
					usedTime += Integer.parseInt(currentQuestion.getTime());
					currentQuestion.setAnswerTime(0L);
					questionMap.put(currentQuestion.getQuestionId(), currentQuestion);
					addQuestionPage();
				}
				// Only the first question's type is shown here; it is posted through the handler.
				if (i == 0) {
					showQuestionType(Integer.parseInt(currentQuestion.getQuestionType()));
				}
			}
		}
		// The adapter is built only after every page exists, so it sees the complete list.
		pageAdapter = new ExamViewPageAdapter(pageViews);
	}

	/**
	 * 开启加载试题线程
	 */
	private void startLoadThread() {
		// Loading runs on a background thread; label updates such as the question type go through
		// handler messages.
		new Thread(loadTask).start();
	}

	/**
	 * 隐藏PopupWindow
	 */
	private void dismissPopup(int which) {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:// 返回按钮
			// Before the exam starts, back simply closes the screen; afterwards it asks for
			// confirmation through ExitConfirmPopup.
			if (!isExamStarted) {
				finish();
				break;
			}
			exitWindow = new ExitConfirmPopup(context, exitClickListener);
			exitWindow.showAtLocation((View) findViewById(R.id.rl_exam_main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			this.isVisible = false;
			break;
		case R.id.iv_showmenu:// 更多按钮
			if (isMenuOpen) {
				menuController.hide();
				isMenuOpen = false;
			} else {
				menuController.show();
				isMenuOpen = true;
			}
			break;
		case R.id.iv_collection:// 收藏按钮
			// Collecting needs a network. The icon and the flag switch at once, and the toast
			// shows before the background task finishes.
			if (!NetUtil.isNetworkAvailable(context)) {
				NetworkHint.show(context);
				break;
			}
			if (!isCollected) {
				ivCollection.setBackgroundResource(R.drawable.shoucang_btn_selector01);
				isCollected = true;
				new CollectTask(this).start();
				Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
			} else {
				ivCollection.setBackgroundResource(R.drawable.shoucang_btn_selector00);
				isCollected = false;
				new CancelCollectTask(this).start();
				Toast.makeText(context, "已取消收藏", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_over:// 交卷按钮
			// Submitting with no answers only offers to go back to answering; otherwise a network
			// is required before the confirm dialog appears.
			if (answerMap == null || answerMap.size() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("客官您一道都没做，做几道再提交吧！");
				builder.setNegativeButton("去答题", new GoAnswerNegativeListener(this));
				builder.show();
			} else if (NetUtil.isNetworkAvailable(context)) {
				submitExam();
			} else {
				Toast.makeText(context,
						"网络连接中断，请连接网络后重试", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.iv_answer_card:// 答题卡按钮
			isVisible = false;
			Intent intent = new Intent(context, IntelligentCardActivity.class);
			// The answer card receives the shared maps and ids in a snapshot; its result comes
			// back through request code 1000 in onActivityResult.
			ExamSnapshot details = new ExamSnapshot();
			details.setAnswerMap(answerMap);
			details.setQuestionMap(questionMap);
			details.setQuestionIds(questionIds);
			intent.putExtra("optionMap", details);
			intent.putExtra("flag", "exam");
			intent.putExtra("siteCourseid", siteCourseId);
			intent.putExtra("flagCenter", flagCenter);
			// The answer card gets the seconds used: usedTime counts the seconds left down from
			// totalTime. For example, totalTime 3600 and usedTime 600 give 3000.
			long timer = totalTime - usedTime;
			intent.putExtra("timer", timer);
			ExamLogUtil.log(context);
			startActivityForResult(intent, 1000);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a question type code to its label and posts it to the handler; codes other than 1 to 5
	 * and 21 post nothing.
	 */
	final void showQuestionType(int type) {
		Message msg = new Message();
		Logger.debug("quesTypeID", type + "");
		switch (type) {
		case 1:
			msg.obj = "单选题";
			msg.what = ExamDataManager.MSG_QUESTION_TYPE;
			handler.sendMessage(msg);
			break;
		case 2:
			msg.obj = "多选题";
			msg.what = ExamDataManager.MSG_QUESTION_TYPE;
			handler.sendMessage(msg);
			break;
		case 3:
			msg.obj = "判断题";
			msg.what = ExamDataManager.MSG_QUESTION_TYPE;
			handler.sendMessage(msg);
			break;
		case 4:
			msg.obj = "简答题";
			msg.what = ExamDataManager.MSG_QUESTION_TYPE;
			handler.sendMessage(msg);
			break;
		case 5:
			msg.obj = "材料题";
			msg.what = ExamDataManager.MSG_QUESTION_TYPE;
			handler.sendMessage(msg);
			break;
		case 21:
			msg.obj = "不定项选择题";
			msg.what = ExamDataManager.MSG_QUESTION_TYPE;
			handler.sendMessage(msg);
			break;
		default:
			break;
		}

	}

	/**
	 * 开始倒计时
	 */
	void startCountdown(String leftTime) {
		// Starts ExamCountdownTask with this activity.
		new ExamCountdownTask(this).start();
	}

	/**
	 * 格式化剩余时间
	 */
	String formatMinutes(long time) {
		// Only whole minutes reach the returned text: 125 gives "2 '" and 45 gives "0 '".
		int second = 0;
		int minute = 0;
		if (time < 60) {
			second = (int) time;
		} else {
			minute = (int) Math.floor((int) time / 60);
			second = (int) (time % 60);
		}
		return minute + " '";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 2000 carries a question id, and the pager jumps to that id's index in
		// questionIds; result 3000 closes this screen as well.
		if (requestCode == 1000 && resultCode == 2000) {
			if (data != null) {
				String questionId = data.getStringExtra("questionid");
				int position = questionIds.indexOf(questionId);
				viewPager.setCurrentItem(position);
			}
		}

		else if (requestCode == 1000 && resultCode == 3000) {
			finish();
		}
	}

	/**
	 * 监听返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back press is handled here; repeated back events and other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (!isExamStarted) {
				finish();
			} else {
				exitWindow = new ExitConfirmPopup(context, exitClickListener);
				exitWindow.showAtLocation((View) findViewById(R.id.rl_exam_main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				this.isVisible = false;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 保存考试记录
	 * */
	final void saveExamState() {
		// Writes a snapshot of the answers, questions, ids, current page, used time and total
		// time, then records progress.
		File file = new File(getFilesDir(), siteCourseId + uid + ".txt");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			ExamSnapshot details = new ExamSnapshot();
			details.setAnswerMap(answerMap);
			details.setQuestionMap(questionMap);
			details.setQuestionIds(questionIds);
			details.setCurrentItem(viewPager.getCurrentItem());
			details.setUsedTime(usedTime);
			details.setTotalTime(totalTime);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(details);
			oos.close();
			// Progress is the answered share times 100, computed in float: 5 answered out of 20
			// gives "25.0". Any exception while writing the file also skips this record.
			ExamRecordDao.saveRecord(database, siteCourseId, "0", "智能组卷",
					((float) answerMap.size() / questionIds.size()) * 100
							+ "", this.uid, usedTime + "", totalTime + "",
					viewPager.getCurrentItem() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自定义滑屏事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = false;
		// The custom swipe only applies on the last page, once the question ids are known.
		if (questionIds != null && viewPager.getCurrentItem() == questionIds.size() - 1) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStartX = event.getRawX();
				break;
			case MotionEvent.ACTION_UP:
				// A finger that ends more than 30 px left of where it went down counts as a swipe:
				// down at 400 and up at 350 is 50, which triggers the submit flow.
				if ((touchStartX - event.getRawX()) > 30) {
					if (answerMap == null || answerMap.size() == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage("客官您一道都没做，做几道再提交吧！");
						builder.setNegativeButton("去答题", new GoAnswerNegativeListener(
								this));
						builder.show();
					} else {
						if (NetUtil.isNetworkAvailable(context)) {
							submitExam();
						} else {
							Toast.makeText(context,
									"网络连接中断，请连接网络后重试", Toast.LENGTH_LONG)
									.show();
						}
					}
				}
				break;
			}
		}
		// The event is passed on in every case, so the pager still gets its normal touch handling.
		result = super.dispatchTouchEvent(event);
		return result;
	}

	/**
	 * 交卷提示
	 */
	private void submitExam() {
		String msg = "";
		// The message depends on whether every question has an entry in answerMap; only "是" goes
		// on to IntelligentSubmitConfirmListener.
		if (answerMap.size() != questionIds.size()) {
			msg = "没做完呢，不怕不及格？";
		} else {
			msg = "终于考完了，交卷吗？";
		}
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton("是", new IntelligentSubmitConfirmListener(this))
				.setNegativeButton("否", null).show();
	}

	/**
	 * 考试时间到
	 */
	final void onExamTimeUp() {
		Toast.makeText(context, "考试结束", Toast.LENGTH_SHORT).show();
		// With at least one answer the exam is submitted through timerCallback; with none, the
		// user can only exit. Both paths mark the exam as stopped.
		if (answerMap != null && answerMap.size() != 0) {
			timerCallback.execute();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("考试时间到，您还没有答题哦，退出重新开始考试吧。");
			builder.setNegativeButton("退出", new TimeUpExitListener(this));
			builder.show();
		}
		isVisible = false;
		isExamStarted = false;
	}

	/**
	 * These field initializers run when the object is built, before onCreate. So handler and
	 * loadTask already exist when initExamData() runs.
	 */
	Html.ImageGetter imageGetter = new HtmlImageLoader();
	/**
	 * Refers to the foot layout of the most recently built page.
	 */
	private LinearLayout llExamFoot;

	/**
	 * 试题切换事件的监听器
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ExamPageChangeListener(
			this);

	/**
	 * 时间到时交卷的回调
	 */
	DataLoader timerCallback = new ExamTimerCallback(
			this);
	/** 退出弹窗的点击监听 */
	private View.OnClickListener exitClickListener = new ExitClickListener(
			this);

	/**
	 * Executed from initExamData to start loading the exam data.
	 */
	private DataLoader examDataListener = new ExamDataCallback(
			this);
	/** 加载试题的任务 */
	Runnable loadTask = new ExamLoadTask(this);
	/**
	 * Receives MSG_RESTORE from checkSavedExam and the question type messages, and is given to
	 * every page adapter.
	 */
	Handler handler = new ExamHandler(this);
	/**
	 * These click listeners are created with this activity, so they work on the same shared exam
	 * state.
	 */
	View.OnClickListener nextClickListener = new ExamNextClickListener(
			this);
	View.OnClickListener optionClickListener = new ExamOptionClickListener(
			this);
	View.OnClickListener answerClickListener = new ExamAnswerClickListener(
			this);
}
