/*
 * Shows the user's wrong questions one pager page at a time, read-only, with each question's
 * content, options, correctness, knowledge points, correct answer and analysis, and lets the user
 * add or remove the shown question as a favorite. onCreate binds the views and listeners and then
 * starts the data loader. buildQuestionPage appends one list-based page per question to pageViews
 * and advances the display number, so pages have to be built in display order. showQuestion reads
 * questionList by pager index and refreshes the type label and the favorite icon from the local
 * database. addFavorite and removeFavorite change the icon at once and post a signed form request
 * to the member API.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.adapter.ExamViewPageAdapter;
import com.obdera.chinaacc.exam.zjkj.adapter.QuestionContentAdapter;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.answer.AnswerFormatter;
import com.obdera.chinaacc.exam.zjkj.util.DataLoader;
import com.obdera.chinaacc.exam.zjkj.util.HtmlImageLoader;
import com.obdera.chinaacc.exam.zjkj.util.PostRequest;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.chinaacc.exam.zjkj.widget.ExamOptionWidget;
import com.obdera.chinaacc.exam.zjkj.widget.ExamView;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查看我的错题解析
 */
public class CheckErrorQuestionActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Explicit reference to this activity, used as the Context for inflating views, creating DAOs
	 * and showing toasts.
	 */
	CheckErrorQuestionActivity activity = CheckErrorQuestionActivity.this;
	private TextView typeText;
	private ImageButton backButton;
	private ListView listView;
	ViewPager viewPager;
	private ImageView collectionView;
	LoadingDialog examPanel;
	/**
	 * Pages built so far, one per question, kept in the order buildQuestionPage was called; the
	 * list is created lazily on the first call.
	 */
	ArrayList<View> pageViews;
	ExamOptionWidget optionWidget;
	Map<String, Question> questionMap;
	private QuestionDao questionDao;
	private QuestionContentAdapter contentAdapter;
	ExamViewPageAdapter pagerAdapter;
	private List<String> favoriteIds = new ArrayList<String>();
	/** 题目数据 */
	List<Question> questionList = new ArrayList<Question>();
	/** 当前页码 */
	protected int currentIndex;
	/** 当前题 */
	Question currentQuestion;
	/** 总题数 */
	int totalCount;
	/** 题目序号 */
	int questionNumber;
	/** 是否收藏该题 */
	protected boolean isCollected;
	/**
	 * Each helper receives this activity instance, and the members left package-private are
	 * reachable from them.
	 */
	Handler handler = new ErrorQuestionHandler(this);
	private DataLoader dataLoader = new ErrorQuestionDataLoader(this);
	Html.ImageGetter imageGetter = new HtmlImageLoader();
	private ViewPager.OnPageChangeListener pageChangeListener = new ErrorQuestionPageListener(this);

	View.OnClickListener backClickListener = new ItemBackListener(this);
	private View.OnClickListener collectClickListener = new ErrorQuestionCollectListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_item);
		initViews();
		bindListeners();
		// Order matters: initViews assigns the widgets that bindListeners attaches to, and both
		// run before the loader starts.
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the pager position and recomputes favorite state from the database, so the icon
		// and type label match the stored data each time the activity resumes; nothing changes
		// while questionList is empty.
		currentIndex = viewPager.getCurrentItem();
		showQuestion(currentIndex);
	}

	private void initViews() {
		typeText = (TextView) findViewById(R.id.tv_type);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		collectionView = (ImageView) findViewById(R.id.iv_check_item_collection);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(pageChangeListener);
		collectionView.setOnClickListener(collectClickListener);
	}

	private void loadData() {
		dataLoader.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			// Result code 111 is handed back to the launching activity before it closes.
			setResult(111);
			finish();
			break;
		}
	}

	/**
	 * 生成viewPager的视图
	 */
	void buildQuestionPage(Question question) {
		if (pageViews == null) {
			pageViews = new ArrayList<View>();
		}
		View contentView = View.inflate(activity,R.layout.activity_check_item_content, null);
		// listView and contentAdapter are overwritten on every call, so these fields always refer
		// to the page built most recently.
		listView = (ListView) contentView.findViewById(R.id.lv_check_item_content);
		listView.setDivider(null);
		/** 加载试题基础信息 */
		View topView = View.inflate(activity, R.layout.list_exam_top_item, null);
		TextView numberText = (TextView) topView.findViewById(R.id.tv_questionId);
		TextView questionSumText = (TextView) topView.findViewById(R.id.tv_questionsum);
		TextView questionContentText = (TextView) topView.findViewById(R.id.tv_question);
		// Post-increment: this page shows the current number and the next call shows one more; for
		// example, with questionNumber at 1, three calls display 1, 2 and 3.
		numberText.setText(questionNumber++ + "");
		questionSumText.setText(totalCount + "");
		String structQuestion = "";
		/** 如果是复合题 */
		if (!"0".equals(question.getParentId())) {
			/** 获取材料题的内容 */
			questionDao = new QuestionDao(activity);
			// A parent id of "0" marks a standalone question; any other value names a material
			// question whose content is prepended with a break tag. If that parent is not in the
			// database, only the question's own content is shown.
			Question parentQuestion = questionDao.getQuestion(question.getParentId());
			if (parentQuestion != null) {
				structQuestion = parentQuestion.getContent() + "</br>";
			}
		}

		LinearLayout ll_question = (LinearLayout) topView.findViewById(R.id.ll_question);
		String topQuestionSum = structQuestion + question.getContent();
		// Content holding a table or image tag is rendered in an ExamView that replaces everything
		// inside ll_question, including the default text view. Other content goes through
		// Html.fromHtml into that text view with an indent prefix.
		if (topQuestionSum.contains("<table") || topQuestionSum.contains("<img") || topQuestionSum.contains("<TABLE")) {

			ExamView web = new ExamView(activity);
			web.loadParent("<div style='text-indent:3.5em;'>"+ topQuestionSum + "</div>");
			ll_question.removeAllViews();
			ll_question.addView(web);
		} else {
			// Content with span markup gets an indented non-breaking-space block in front; plain
			// content gets the blank string resource instead.
			if (topQuestionSum.contains("<span")) {
				questionContentText.setText(Html.fromHtml(
						"<div style='text-indent:3.5em;'>&nbsp;</div>" + topQuestionSum, imageGetter, null));
			} else {
				questionContentText.setText(Html.fromHtml(activity
						.getResources().getString(R.string.blank)
						+ topQuestionSum, imageGetter, null));
			}
		}
		// The question header sits above the options supplied by the adapter, and it is added
		// before setAdapter is called below.
		listView.addHeaderView(topView);

		/** 加载选项 */
		contentAdapter = new QuestionContentAdapter(activity, question);

		/** 底部详情 */
		View bottomView = View.inflate(activity, R.layout.list_exam_bottom_item, null);
		LinearLayout knowledgeLayout = (LinearLayout) bottomView.findViewById(R.id.ll_knowledge);
		LinearLayout ll_exam_foot = (LinearLayout) bottomView.findViewById(R.id.ll_exam_foot);
		ll_exam_foot.setVisibility(View.VISIBLE);
		TextView text_right_answer = (TextView) bottomView.findViewById(R.id.tv_right_answer);
		TextView tv_isright = (TextView) bottomView.findViewById(R.id.tv_isright);
		TextView tv_isright0 = (TextView) bottomView.findViewById(R.id.tv_isright0);
		TextView tv_analysis = (TextView) bottomView.findViewById(R.id.tv_analysis);

		List<KnowledgePoint> points = question.getKnowledgePoints();
		if (points != null && points.size() > 0) {
			int len = points.size();
			for (int i = 0; i < len; i++) {
				/** 加载知识点 */
				View items = View.inflate(activity,R.layout.list_exam_bottom_knowledge_item, null);
				Button bt_point1 = (Button) items.findViewById(R.id.bt_point1);
				KnowledgePoint p = points.get(i);
				bt_point1.setText(p.getName());
				bt_point1.setOnClickListener(new KnowledgeClickListener(this, p));
				// i is advanced a second time here so each inflated row holds two points. Example:
				// three points give row one with points 0 and 1, and row two with point 2 alone,
				// where its second button keeps its inflated visibility.
				if (++i < len) {
					Button bt_point2 = (Button) items
							.findViewById(R.id.bt_point2);
					bt_point2.setVisibility(View.VISIBLE);
					bt_point2.setText(points.get(i).getName());
					bt_point2.setOnClickListener(new KnowledgeClickListener(this, points.get(i)));
				}
				knowledgeLayout.addView(items);
			}
		}

		/** 是否正确 */
		if (TextUtils.isEmpty(question.getUserAnswer())) {
			// With no user answer, the verdict view is hidden and a not-answered message is shown
			// instead.
			tv_isright.setVisibility(View.GONE);
			tv_isright0.setText("您木有做本题目");
		} else if (!question.getIsRight().equals("")) {
				// parseBoolean yields true only for the text true in any letter case, so every
				// other non-empty value shows as wrong; an empty isRight string leaves the verdict
				// view untouched.
				if (Boolean.parseBoolean(question.getIsRight())) {
					tv_isright.setText("正确 ");
				} else {
					tv_isright.setText("错误 ");
				}
		}

		/** 正确答案 */
		text_right_answer.setText(Html.fromHtml(question.getRightAnswer(), imageGetter, null));

		/** 答案解析 */
		if (question.getAnalysis() != null && !"null".equals(question.getAnalysis())) {
			// A null analysis and the literal string "null" both fall back to the no-analysis
			// placeholder.
			tv_analysis.setText(Html.fromHtml(question.getAnalysis(), imageGetter, null));
		} else {
			tv_analysis.setText("无答案解析");
		}
		// The footer, like the header, is added before the adapter is set.
		listView.addFooterView(bottomView);
		listView.setAdapter(contentAdapter);
		// The content view that wraps the list is what gets stored as the page.
		pageViews.add(contentView);

	}

	/**
	 * 显示当前题目
	 */
	void showQuestion(int position) {

		// Does nothing when the list is empty; a position outside the list's range throws.
		if (questionList != null && questionList.size() > 0) {
			currentQuestion = questionList.get(position);
			// A new DAO is created on each call, and the favorite check uses the uid loaded in
			// BaseActivity.initData.
			questionDao = new QuestionDao(activity);
			/** 是否收藏题 */
			if (questionDao.isFavorite(
					currentQuestion.getQuestionId(), uid)) {
				// Favorite state is read from the local database rather than from the question
				// object, then copied into both the question and isCollected.
				collectionView
						.setBackgroundResource(R.drawable.shoucang_btn_selector1);
				isCollected = true;
				currentQuestion.setFavorite(true);
			} else {
				collectionView
						.setBackgroundResource(R.drawable.shoucang_btn_selector);
				isCollected = false;
				currentQuestion.setFavorite(false);
			}
			/** 当前页的题型 */
			String qtype = currentQuestion.getQuestionType();
			// The stored type code is translated into a display name through the DAO.
			qtype = questionDao.getQuestionTypeName(qtype);
			typeText.setText(qtype);
		}

	}

	final void addFavorite() {
		// The icon and question flag change before the request is sent, and the toast and
		// favoritesChanged flag follow right after queuing, so none of them waits for the server's
		// response.
		currentQuestion.setFavorite(true);
		collectionView
				.setBackgroundResource(R.drawable.shoucang_btn_selector1);
		String currentQuestionId = currentQuestion.getQuestionId();
		/** 收藏问题 */
		ArrayList<String> questionIds = new ArrayList<String>();
		questionIds.add(currentQuestionId);
		// The single id is wrapped in a list because AnswerFormatter.buildFavorites takes a list
		// of ids.
		String answerInfoFav = AnswerFormatter.buildFavorites(questionIds);

		// pkey signs the same time value sent in the time field, so both have to come from this
		// one getTime call.
		String time = RequestSigner.getTime();
		com.android.volley.RequestQueue requestQueue = BaseApplication.getInstance().getRequestQueue();
		String url = ConfigManager.getInstance().getProperties()
				.getProperty("memberapi") + "/mobile/qzbank/saveFavors.shtm";
		PostRequest saveFavoriteAnswerRequest = new PostRequest(url,
				new SaveFavoriteSuccessListener(this, currentQuestionId),
				new SaveFavoriteErrorListener(this));

			// Form fields are written into the map returned by getParams after the request is
			// built and before it is queued.
			Map<String, String> map = saveFavoriteAnswerRequest.getParams();
			map.put("uid", AppSettings.getInstance().getUid());
			map.put("siteCourseID", AppSettings.getInstance().getSiteCourseId());
			map.put("time", time);
			map.put("pkey", RequestSigner.sign(time));
			String siteMajorId = ConfigManager.getInstance().getProperties()
					.getProperty("majorid");
			map.put("majorid", siteMajorId);
			map.put("favorites", answerInfoFav);
		requestQueue.add(saveFavoriteAnswerRequest);
		Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
		// Raises the favoritesChanged flag in the shared settings singleton.
		AppSettings.getInstance().setFavoritesChanged(true);
	}

	/**
	 * 取消收藏
	 */
	final void removeFavorite() {
		// Like addFavorite, the icon and the question's flag change immediately without waiting
		// for the server.
		collectionView.setBackgroundResource(R.drawable.shoucang_btn_selector);
		currentQuestion.setFavorite(false);
		String currentQuestionId = currentQuestion.getQuestionId();
		String questionIdsStr = currentQuestionId;
		String time = RequestSigner.getTime();
		com.android.volley.RequestQueue requestQueue = BaseApplication.getInstance().getRequestQueue();
		String url = ConfigManager.getInstance().getProperties().getProperty("memberapi") + "/mobile/qzbank/deleteFavoriteQuestion.shtm";
		// The error listener used for saving is reused for this delete request.
		PostRequest deleteFavoriteRequest = new PostRequest(url, new DeleteFavoriteSuccessListener(this, currentQuestionId), new SaveFavoriteErrorListener(this));
			Map<String, String> map = deleteFavoriteRequest.getParams();
			map.put("uid", AppSettings.getInstance().getUid());
			map.put("siteCourseID", AppSettings.getInstance().getSiteCourseId());
			// The site course id is sent under both siteCourseID and courseid.
			map.put("courseid", AppSettings.getInstance().getSiteCourseId());
			map.put("time", time);
			map.put("pkey", RequestSigner.sign(time));
			String siteMajorId = ConfigManager.getInstance().getProperties()
					.getProperty("majorid");
			map.put("majorid", siteMajorId);
			// questionids carries the single id as plain text, whereas addFavorite formats its ids
			// through AnswerFormatter.
			map.put("questionids", questionIdsStr);

		requestQueue.add(deleteFavoriteRequest);
		Toast.makeText(activity, "已取消收藏", Toast.LENGTH_SHORT).show();
		AppSettings.getInstance().setFavoritesChanged(true);
	}
}
