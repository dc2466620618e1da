/*
 * Runs a practice session over wrong-answer questions, with each question shown as one page in a
 * custom ViewPager. Each page is a ListView with a question header, an ExamQuestionAdapter for the
 * options, and a footer holding the right answer, the analysis and knowledge-point buttons.
 * refreshPages walks questionIds, looks each id up in questionMap, sets currentQuestion and calls
 * addQuestionPage. addQuestionPage appends to pageViews, footViews and listAdapters in the same
 * order, so one pager index selects the matching entry in each. selectedAnswers is handed to every
 * option adapter, and its size drives the submit prompts. goToResult packs the answers into an
 * AnswerSheet and starts ResultActivity.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.util.DataLoader;
import com.obdera.chinaacc.exam.zjkj.util.ExamDataManager;
import com.obdera.chinaacc.exam.zjkj.util.HtmlImageLoader;
import com.obdera.chinaacc.exam.zjkj.util.NetworkHint;
import com.obdera.chinaacc.exam.zjkj.util.MenuController;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.widget.ExamOptionWidget;
import com.obdera.chinaacc.exam.zjkj.widget.ExamView;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;
import com.obdera.chinaacc.exam.zjkj.widget.MyViewPager;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 错题练习Activity
 */
public class DoErrorQuestionActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Points at this activity, so inflation, dialogs, toasts and DAO calls all use the activity as
	 * their Context.
	 */
	Context context = this;

	/** 题目原始数据 */
	List<Question> questions = new ArrayList<Question>();

	/** 当前大题对应的小题ID集合 */
	ArrayList<String> questionIds = new ArrayList<String>();

	/** 题目选择集合（题目ID,索引） */
	private Map<String, List<Integer>> selectedAnswers = new HashMap<String, List<Integer>>();

	/** 已答试题集合 */
	private List<String> answeredIds = new ArrayList<String>();

	/** 解析区域 */
	private List<View> footViews = new ArrayList<View>();

	/** 题目内容集合（题目ID,题目对象） */
	Map<String, Question> questionMap = new HashMap<String, Question>();

	/** 列表Adapter集合 */
	private List<ExamQuestionAdapter> listAdapters = new ArrayList<ExamQuestionAdapter>();

	/** 题目数量 */
	int questionCount = 0;

	/** 当前题目首位序号(小题数量叠加累计) */
	int questionIndex = 0;

	/** 当前题目是否收藏 */
	boolean collected = false;

	/** 引导框是否显示 */
	boolean menuShown = false;

	/** 当前计时 */
	long timer = 0;

	/** 计时开始时间 */
	long startTime = 0;

	/** 计时结束时间 */
	long endTime = 0;

	/** 做题模式 */
	String center = "error";

	List<Integer> indexList = new ArrayList<Integer>();

	/** 已收藏的题目ID列表 */
	ArrayList<String> collectedIds = new ArrayList<String>();

	/** Handler句柄 */
	Handler resultHandler = new ResultHandler(this);

	/** 数据加载 */
	private DataLoader dataLoader = new DataLoadCallback(this);

	/** 当前页面题目内容 */
	Question currentQuestion;

	private KnowledgePoint point;
	SiteCourse siteCourse;
	/**
	 * Set to "5" in initPracticeData and forwarded to the result screen under the "flagCenter"
	 * key.
	 */
	private String flagCenter;

	// 图片变量
	ImageView collectionImage, lineImage, menuImage;
	private ImageView overImage, answerImage;
	ExamOptionWidget sideMenu;

	TextView queTypeText;

	// 加载视图
	private PopupWindow loadingPopup;
	LoadingDialog examStatusView;

	// 页面布局
	LinearLayout bottomLayout;
	/**
	 * Created in code rather than found in the layout. Its current item is the index used into
	 * pageViews, footViews, questionIds and questions.
	 */
	MyViewPager viewPager;
	private LinearLayout examFootLayout, toastLayout, viewPagerContainer;
	private RelativeLayout collectionLayout, answerLayout, answerCardLayout,
			overLayout, contentLayout;

	// Listview
	private ListView questionListView;

	// ListItem
	private TextView questionIdText, questionText, questionSumText;

	// 页面集合
	private ArrayList<View> pageViews;
	/**
	 * Holds only the adapter of the most recently built page; every page's adapter is also kept in
	 * listAdapters.
	 */
	private ExamQuestionAdapter listAdapter;
	ExamViewPageAdapter pageAdapter;

	/**
	 * Obtained through DatabaseHelper in initPracticeData.
	 */
	SQLiteDatabase database;
	// 数据库帮组类
	private QuestionDao questionDao;

	// 侧边栏
	MenuController menuController;

	/**
	 * The order matters: initViews must create viewPager and find the image views before
	 * initPracticeData sets the scroll factor on the pager. bindListeners also needs the
	 * menuController that initPracticeData creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("onCreate", "onCreate");
		setContentView(R.layout.activity_do_error_question);
		initViews();
		initPracticeData();
		bindListeners();
	}

	/**
	 * Re-reads the favourite flag and type label for the visible page, so the icon matches the
	 * database when the screen becomes active again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateCollectState(viewPager.getCurrentItem());

	}

	/**
	 * 初始化页面布局控件
	 */
	private void initViews() {
		collectionImage = (ImageView) findViewById(R.id.iv_collection);
		overImage = (ImageView) findViewById(R.id.iv_over);
		answerImage = (ImageView) findViewById(R.id.iv_answer);
		toastLayout = (LinearLayout) findViewById(R.id.ll_toast);
		viewPagerContainer = (LinearLayout) findViewById(R.id.ll_viewpager);
		contentLayout = (RelativeLayout) findViewById(R.id.ll_content);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		lineImage = (ImageView) findViewById(R.id.iv_line);
		queTypeText = (TextView) findViewById(R.id.tv_queType);

		viewPager = new MyViewPager(context);
		viewPagerContainer.addView(viewPager);
		menuImage = (ImageView) findViewById(R.id.iv_showmenu);
		collectionLayout = (RelativeLayout) findViewById(R.id.rl_collection);
		answerLayout = (RelativeLayout) findViewById(R.id.rl_answer);
		answerCardLayout = (RelativeLayout) findViewById(R.id.rl_answer_card);
		overLayout = (RelativeLayout) findViewById(R.id.rl_over);
	}

	private void initPracticeData() {

		flagCenter = "5";
		
		menuController = new MenuController();
		database = DatabaseHelper.getDatabase(context);

		// 设置ViewPager每页加载的速度
		viewPager.setScrollDurationFactor(1.0);

		// An exception thrown while starting the load is only printed, so the activity stays open.
		try {
			// 加载数据
			dataLoader.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 重新加载界面
	 */
	final void reload() {

		// Empties the map in place rather than replacing it, so the reference handed to each
		// ExamQuestionAdapter remains the same object.
		selectedAnswers.clear();

		// The loading popup is dismissed only when at least one question id exists.
		if (questionIds != null && questionIds.size() > 0) {
			// 消除加载中效果
			dismissPopup(1);
		}
	}

	/**
	 * 控件时间绑定
	 */
	private void bindListeners() {
		collectionImage.setOnClickListener(this);
		answerImage.setOnClickListener(this);
		overImage.setOnClickListener(this);
		viewPager.setOnPageChangeListener(pageChangeListener);
		menuImage.setOnClickListener(this);
		menuController.init(collectionLayout, answerLayout, answerCardLayout,
				overLayout, menuImage, toastLayout, center);
		contentLayout.setOnClickListener(bodyClickListener);
	}

	/**
	 * 添加一道大题<br>
	 * 填充页面布局视图
	 */
	private void addQuestionPage() {

		// refreshPages resets pageViews to null, so the first page added after a refresh starts a
		// new list.
		if (pageViews == null) {
			pageViews = new ArrayList<View>();
		}

		// 加载试题组视图
		View listViewLayout = View.inflate(context, R.layout.list_exam, null);
		questionListView = (ListView) listViewLayout
				.findViewById(R.id.lv_exam);
		questionListView.setDivider(null);
		questionListView.setOnTouchListener(listTouchListener);
		questionListView.setOnTouchListener(listScrollTouchListener);

		questionListView.setOnItemClickListener(DoErrorQuestionActivity.this);

		// 加载试题头视图
		View headView = View.inflate(context, R.layout.list_exam_top_item,
				null);
		headView.setOnClickListener(bodyClickListener);
		questionIdText = (TextView) headView
				.findViewById(R.id.tv_questionId);
		questionSumText = (TextView) headView
				.findViewById(R.id.tv_questionsum);
		questionText = (TextView) headView.findViewById(R.id.tv_question);
		// questionIndex is pre-incremented, so the first page built shows 1, the next 2, and so
		// on.
		questionIdText.setText("" + (++questionIndex));
		questionSumText.setText("" + questionCount);

		String parentQuestion = "";

		// 如果有独立题组则进行拼装显示
		if (!"0".equals(currentQuestion.getParentId())) {

			// A parentId other than "0" marks a question inside a group. The parent's content is
			// fetched and prefixed, followed by a </br> break; a missing parent leaves the prefix
			// empty.
			questionDao = new QuestionDao(context);

			Question topQuestion = questionDao.getQuestion(currentQuestion
					.getParentId());

			if (topQuestion != null) {
				parentQuestion = topQuestion.getContent() + "</br>";
			}

		}

		LinearLayout questionLayout = (LinearLayout) headView
				.findViewById(R.id.ll_question);

		StringBuilder queContent = new StringBuilder().append(parentQuestion)
				.append(currentQuestion.getContent());

		// Content containing "<table", "<img" or the uppercase "<TABLE" is rendered by ExamView,
		// and anything else goes through Html.fromHtml into the header TextView. For example,
		// "<IMG" in capitals matches none of the three checks and takes the TextView path.
		if (queContent.toString().contains("<table")
				|| queContent.toString().contains("<img")
				|| queContent.toString().contains("<TABLE")) {
			ExamView examQuestionView = new ExamView(context);

			// Indents the content with a 3.5em div, whereas the TextView path prepends the blank
			// string resource instead.
			examQuestionView.loadParent("<div style='text-indent:3.5em;'>"
					+ queContent.toString() + "</div>");

			questionLayout.removeAllViews();
			questionLayout.addView(examQuestionView);

		} else {
			// sb为包装后题目内容
			StringBuilder sb = new StringBuilder().append(
					context.getResources().getString(R.string.blank)).append(
					queContent);
			questionText.setText(Html.fromHtml(sb.toString(), imageGetter, null));
		}

		// 添加头
		questionListView.addHeaderView(headView);

		// 加载列表Adapter
		listAdapter = new ExamQuestionAdapter(context, currentQuestion,
				selectedAnswers, viewPager, resultHandler);

		// Adapters, footers and page views are appended in step, so index i in each list refers to
		// the same question.
		listAdapters.add(listAdapter);

		View footView = View.inflate(context, R.layout.list_exam_bottom_item,
				null);
		footView.setOnClickListener(bodyClickListener);
		LinearLayout llFootKnowledge = (LinearLayout) footView
				.findViewById(R.id.ll_knowledge);

		examFootLayout = (LinearLayout) footView
				.findViewById(R.id.ll_exam_foot);

		// 填充大题解析
		if (!footViews.contains(examFootLayout)) {
			// onClick reads footViews by pager index, which relies on one entry being added per
			// page. Each call inflates a fresh footer, so the contains check passes here.
			footViews.add(examFootLayout);
		}

		// 正确答案
		TextView rightAnswerText = (TextView) footView
				.findViewById(R.id.tv_right_answer);

		// 题目解析
		TextView analysisText = (TextView) footView
				.findViewById(R.id.tv_analysis);

		List<KnowledgePoint> knowledges = currentQuestion.getKnowledgePoints();

		// 加载试题相关知识点视图，每行放两个知识点
		if (knowledges != null && knowledges.size() > 0) {
			View knowledgeView = null;
			int knowledgeLen = knowledges.size();
			// Lays out two knowledge points per row. The body fills the left button from index i,
			// increments i to fill the right button when one remains, and the loop step then moves
			// past it. With 3 points, row one gets points 0 and 1, and row two gets point 2 with
			// its right button not made visible.
			for (int i = 0; i < knowledgeLen; i++) {
				knowledgeView = View.inflate(context,
						R.layout.list_exam_bottom_knowledge_item, null);
				// 试题相关知识点1
				Button btPoint1 = (Button) knowledgeView
						.findViewById(R.id.bt_point1);

				// 试题相关知识点2
				Button btPoint2 = (Button) knowledgeView
						.findViewById(R.id.bt_point2);
				final KnowledgePoint point = knowledges.get(i);
				String pointContent = knowledges.get(i).getName();
				btPoint1.setText(pointContent);
				btPoint1.setOnClickListener(new KnowledgeClickListener(this,
						point));
				i++;
				if (i < knowledgeLen) {
					btPoint2.setVisibility(View.VISIBLE);
					String pointContent2 = knowledges.get(i).getName();
					btPoint2.setText(pointContent2);
					final KnowledgePoint knowledge2 = knowledges.get(i);
					btPoint2.setOnClickListener(new KnowledgeClickListener(
							this, knowledge2));
				}
				llFootKnowledge.addView(knowledgeView);
			}
		}

		rightAnswerText.setText(Html.fromHtml(currentQuestion.getRightAnswer(),
				imageGetter, null));


		// Both a real null and the literal string "null" count as missing analysis and show a
		// fixed placeholder text.
		if (currentQuestion.getAnalysis() == null
				|| "null".equals(currentQuestion.getAnalysis())) {
			analysisText.setText("无答案解析");
		} else {
			analysisText.setText(Html.fromHtml(currentQuestion.getAnalysis(),
					imageGetter, null));
		}

		// 添加适配器
		questionListView.addFooterView(footView);

		// The header and footer are attached before setAdapter, because older ListView versions
		// reject header or footer views added after an adapter is set.
		questionListView.setAdapter(listAdapter);

		// 添加页面视图
		pageViews.add(listViewLayout);

	}

	/**
	 * 为提交加载功能消除对话框
	 * 
	 */
	final void dismissPopup(int index) {
		// Clears the reference after dismissing, so a second call does nothing.
		if (loadingPopup != null) {
			loadingPopup.dismiss();
			loadingPopup = null;
		}

	}

	/**
	 * 提交
	 */
	private void submit() {
		// 未答题
		if (selectedAnswers == null || selectedAnswers.size() == 0) {
			// An empty selection map means nothing was answered, so the dialog offers only a
			// button back to answering.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("客官您一道都没做，做几道再提交吧！");
			builder.setNegativeButton("去答题", new GoAnswerNegativeListener(this));
			builder.show();
		} else {

			// 完成后提交
			if (NetUtil.isNetworkAvailable(context)) {
				// Network is checked before asking for confirmation; when offline, only a toast is
				// shown and no dialog appears.
				confirmSubmit();
			} else {
				Toast.makeText(context, "网络连接中断，请连接网络后重试", Toast.LENGTH_LONG)
						.show();
			}

		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Toggles the side menu. Opening it also refreshes the favourite state for the visible
		// page and tints the bottom bar and line, and closing it restores their transparent
		// backgrounds.
		case R.id.iv_showmenu:
			if (menuShown) {
				menuController.hide();
				menuShown = false;
				bottomLayout.setBackgroundResource(R.color.trans);
				lineImage.setBackgroundResource(R.color.trans);
			} else {
				menuController.show();
				menuShown = true;
				updateCollectState(viewPager.getCurrentItem());
				bottomLayout.setBackgroundResource(R.color.point_inner_cycle_gray);
				lineImage
						.setBackgroundResource(R.color.point_inner_cycle_gray_trans);
			}
			break;


		case R.id.iv_collection:
			// The icon, the collected flag and the toast all change immediately, as soon as
			// CollectTask or CancelCollectTask is started and without waiting for it to finish.
			if (NetUtil.isNetworkAvailable(context)) {
				if (!collected) {// 没有被收藏则点击后收藏
					collectionImage
							.setBackgroundResource(R.drawable.shoucang_btn_selector01);
					collected = true;
					new CollectTask(this).start();
					Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();

				} else {// 如果已被收藏为再次点击取消收藏
					collectionImage
							.setBackgroundResource(R.drawable.shoucang_btn_selector00);
					collected = false;
					new CancelCollectTask(this).start();
					Toast.makeText(context, "已取消收藏", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				NetworkHint.show(context);
			}

			break;

		case R.id.iv_answer:

			// 显示统计区
			View foot = footViews.get(viewPager.getCurrentItem());

			// The page root is cast to LinearLayout and its child 0 is taken as the list, which
			// relies on list_exam having that structure.
			ListView listView = (ListView) ((LinearLayout) pageViews
					.get(viewPager.getCurrentItem()))
					.getChildAt(0);

			TextView tv_isright_0 = (TextView) foot
					.findViewById(R.id.tv_isright0);

			TextView tv_isright = (TextView) foot
					.findViewById(R.id.tv_isright);

			TextView tv_comma = (TextView) foot.findViewById(R.id.tv_comma);
			// The correctness labels are hidden on every press, whichever way the footer toggles.
			tv_isright_0.setVisibility(View.GONE);
			tv_isright.setVisibility(View.GONE);
			tv_comma.setVisibility(View.GONE);

			// Each press flips the analysis footer between visible and gone.
			if (foot.getVisibility() == View.GONE) {

				foot.setVisibility(View.VISIBLE);
			}else {
				foot.setVisibility(View.GONE);
				}


			// 给已答试题集合添加当前试题
			answeredIds.add(questionIds.get(viewPager.getCurrentItem()));

			// The current id is appended to answeredIds on every press, so pressing twice adds it
			// twice. Scrolling to the child count, which is the number of visible rows, moves the
			// list toward the footer.
			listView.smoothScrollToPosition(listView.getChildCount());


			break;

		case R.id.iv_over:

			// Network is checked first, and the empty-answer prompt appears only when online.
			if (NetUtil.isNetworkAvailable(context)) {
				if (selectedAnswers == null || selectedAnswers.size() == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("客官您一道都没做，做几道再提交吧！");
					builder.setNegativeButton("去答题",
							new GoAnswerNegativeListener(this));
					builder.show();
				} else {
					String message = "";
					// Compares the number of distinct answered ids with the question count. For
					// example, 5 of 5 gives the "hand in already" message and 3 of 5 the "not
					// finished" one.
					if (selectedAnswers.size() == questionIds.size()) {
						message = "错题要认真，这就交了？";
					} else {
						message = "没做完就交？";
					}
					new AlertDialog.Builder(context)
							.setMessage(message)
							.setPositiveButton("是",
									new SubmitPositiveListener(this))
							.setNegativeButton("否", null).show();

				}
			} else {
				Toast.makeText(context, "网络连接中断，请连接网络后重试", Toast.LENGTH_LONG)
						.show();
			}
			break;
		}
	}

	/**
	 * 在最后一题向左滑动时进行提交
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When questionIds is null, lastItem stays 0, so the swipe check still runs on page 0.
		int lastItem = 0;
		if (questionIds != null) {
			lastItem = questionIds.size() - 1;
		}
		int pageIndex = viewPager.getCurrentItem();
		// The gesture is tracked only on the last page. ACTION_DOWN stores the start point, and
		// ACTION_UP submits when the finger moved more than 30 px left with under 60 px vertical
		// drift. For example, down at x=400 and up at x=350 with a 20 px vertical change triggers
		// submit.
		if (pageIndex == lastItem) {
			float eventRawX = 0;
			float eventRawY = 0;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getRawX();
				touchStartY = ev.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				eventRawX = ev.getRawX();
				eventRawY = ev.getRawY();
				if (downX - eventRawX > 30) {
					if (Math.abs(touchStartY - eventRawY) < 60) {
						submit();
					}
				}
				break;
			}
		}
		// The event is always passed on, so the pager still receives the swipe even when it
		// triggers submit.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 返回键有效
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes the activity and consumes the key, while held repeats fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Registered on each page's list, but item taps are accepted and ignored here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * 填充页面数据
	 */
	final void refreshPages() {
		// Rebuilds the pages from scratch: a null pageViews makes addQuestionPage start a new
		// list.
		pageViews = null;

		if (questionIds != null && questionIds.size() > 0) {

			for (int i = 0; i < questionIds.size(); i++) {
				// currentQuestion must be set before addQuestionPage, which reads it for the
				// content, parent group, answer and analysis.
				currentQuestion = questionMap.get(questionIds.get(i));
				// 添加大题视图（填充页码）
				addQuestionPage();

				// Only the first page needs its question data requested and its collection icon set,
				// because the pager opens on item 0; later pages are refreshed by the page change
				// listener.
				if (i == 0) {
					// 请求首题相关数据
					ExamDataManager.getInstance().loadQuestionType(resultHandler,
							currentQuestion.getQuestionId());

					// 根据题目ID确定收藏状态
					if (collectedIds.contains(questionIds.get(i))) {
						collected = true;
						collectionImage
								.setBackgroundResource(R.drawable.shoucang_btn_selector01);
					} else {
						collected = false;
						collectionImage
								.setBackgroundResource(R.drawable.shoucang_btn_selector00);
					}
				}
			}
		}
		// With no question ids, pageViews stays null and the adapter is constructed over null.
		pageAdapter = new ExamViewPageAdapter(pageViews);
	}

	/**
	 * 交卷提示
	 */
	private void confirmSubmit() {
		// Unlike the finish button, an equal count here reads as having finished the last
		// question.
		String message = "";
		if (selectedAnswers.size() != questionIds.size()) {
			message = "没做完就交？";
		} else {
			message = "做完最后一题，提交？";
		}
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("是", new SubmitPositiveListener(this))
				.setNegativeButton("否", null).show();
	}

	/**
	 * 侧滑栏按钮点击监听 监听器
	 */
	View.OnClickListener menuClickListener = new OptionClickListener(this);

	/**
	 * 试题切换监听
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(
			this);

	/**
	 * 文字中插入的图片
	 */
	private Html.ImageGetter imageGetter = new HtmlImageLoader();

	/**
	 * X position where the current touch on the last page began, recorded on ACTION_DOWN by
	 * dispatchTouchEvent.
	 */
	float downX = 0;
	private float touchStartY;

	/**
	 * 更新收藏状态
	 * 
	 * @param index 页码
	 */
	void updateCollectState(int index) {

		// Indexes questions rather than questionMap, so it requires that list to share the pager's
		// page order; an empty list updates nothing. The favourite flag comes from the local DAO
		// for the current user id, and the label from the question's type code.
		if (questions != null && questions.size() > 0) {
			currentQuestion = questions.get(index);
			questionDao = new QuestionDao(context);
			boolean ifCollected = questionDao.isFavorite(
					currentQuestion.getQuestionId(), uid);
			if (ifCollected) {
				collectionImage
						.setBackgroundResource(R.drawable.shoucang_btn_selector01);
				collected = true;
			} else {
				collectionImage
						.setBackgroundResource(R.drawable.shoucang_btn_selector00);
				collected = false;
			}
			String type = questionDao.getQuestionTypeName(currentQuestion
					.getQuestionType());
			queTypeText.setText(type);

		}
	}

	/**
	 * 结果页面
	 */
	final void goToResult() {
		// Calling finish first still leaves this method free to build and start the intent,
		// because finishing takes effect after the current call returns.
		finish();
		Intent intent = new Intent(context, ResultActivity.class);

		// The sheet carries the selection map, ids, answered ids and question map into the Intent
		// extra, so it must be Serializable or Parcelable.
		AnswerSheet answerSheet = new AnswerSheet();
		answerSheet.setAnswerMap(selectedAnswers);
		answerSheet.setQuestionIds(questionIds);
		answerSheet.setAnsweredIds(answeredIds);
		answerSheet.setQuestionMap(questionMap);

		intent.putExtra("optionMap", answerSheet);
		intent.putExtra("siteCourse", siteCourse);
		intent.putExtra("flag", "over");
		intent.putExtra("center", center);
		intent.putExtra("point", point);
		intent.putExtra("flagCenter", flagCenter);
		// chapterid is copied straight from the intent that launched this activity.
		intent.putExtra("chapterid",
				getIntent().getStringExtra("chapterid"));
		intent.putExtra("timer", timer);
		startActivityForResult(intent, 1000);

	}

	/**
	 * 点击屏幕时侧边栏有效
	 */
	private View.OnClickListener bodyClickListener = new BodyClickListener(this);

	/**
	 * 列表滑动监听
	 */
	private View.OnTouchListener listTouchListener = new ListScrollTouchListener(this);

	/**
	 * 滑动时侧边栏无效
	 */
	private View.OnTouchListener listScrollTouchListener = new ListScrollTouchListener(
			this);

}
