/*
 * Shows questions one pager page at a time for read-only review, using the same page layout as the
 * wrong-question screen: a header with the question, options from the adapter, then correctness,
 * knowledge points, correct answer and analysis. onCreate binds views and listeners before
 * starting the data loader. buildQuestionPage appends pages in build order and advances the
 * display number. showQuestion takes favorite state from each question object itself, with no
 * database lookup, and the activity does no refresh on resume.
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

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.adapter.ExamViewPageAdapter;
import com.obdera.chinaacc.exam.zjkj.adapter.QuestionContentAdapter;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.util.DataLoader;
import com.obdera.chinaacc.exam.zjkj.util.HtmlImageLoader;
import com.obdera.chinaacc.exam.zjkj.widget.ExamOptionWidget;
import com.obdera.chinaacc.exam.zjkj.widget.ExamView;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查看收藏的解析页面
 */
public class CheckItemActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Explicit reference to this activity, used as the Context for inflation and DAO creation.
	 */
	CheckItemActivity activity = CheckItemActivity.this;
	private TextView typeText;
	private ImageButton backButton;
	private ListView listView;
	ViewPager viewPager;
	ImageView collectionView;
	LoadingDialog examPanel;
	ArrayList<View> pageViews;
	ExamOptionWidget optionWidget;
	Map<String, Question> questionMap;
	private QuestionDao questionDao;
	private QuestionContentAdapter contentAdapter;
	ExamViewPageAdapter pagerAdapter;
	List<String> favoriteIds = new ArrayList<String>();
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
	 * Each helper receives this activity instance, and the package-private members, including
	 * collectionView and favoriteIds, are reachable from them.
	 */
	Handler handler = new ItemHandler(this);
	private DataLoader dataLoader = new ItemDataLoader(this);
	Html.ImageGetter imageGetter = new HtmlImageLoader();
	private ViewPager.OnPageChangeListener pageChangeListener = new ItemPageListener(
			this);

	View.OnClickListener backClickListener = new ItemBackListener(this);
	private View.OnClickListener collectClickListener = new ItemCollectListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		initViews();
		bindListeners();
		// initViews must assign the widgets before bindListeners attaches to them, and both run
		// before the loader starts.
		loadData();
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
			// Result code 111 is returned to the launching activity before it closes.
			setResult(111);
			finish();
			break;
		default:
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
		View contentView = View.inflate(activity, R.layout.activity_check_item_content, null);
		// listView and contentAdapter are replaced on every call, so these fields refer to the
		// most recently built page.
		listView = (ListView) contentView.findViewById(R.id.lv_check_item_content);
		listView.setDivider(null);
		/** 加载试题基础信息 */
		View topView = View.inflate(activity, R.layout.list_exam_top_item, null);
		TextView numberText = (TextView) topView.findViewById(R.id.tv_questionId);
		TextView questionSumText = (TextView) topView.findViewById(R.id.tv_questionsum);
		TextView questionContentText = (TextView) topView.findViewById(R.id.tv_question);
		// Post-increment: with questionNumber at 5, this page shows 5 and the next page built
		// shows 6.
		numberText.setText(questionNumber++ + "");
		questionSumText.setText(totalCount + "");
		String structQuestion = "";
		/** 如果是复合题 */
		if (!"0".equals(question.getParentId())) {
			/** 获取材料题的内容 */
			questionDao = new QuestionDao(activity);
			// Any parent id other than "0" pulls the parent's content in front, separated by a
			// break tag; a parent missing from the database is skipped.
			Question parentQuestion = questionDao.getQuestion(question.getParentId());
			if (parentQuestion != null) {
				structQuestion = parentQuestion.getContent() + "</br>";
			}
		}

		LinearLayout ll_question = (LinearLayout) topView.findViewById(R.id.ll_question);
		String topQuestionSum = structQuestion + question.getContent();
		// Table or image markup switches to an ExamView that replaces the contents of ll_question;
		// everything else is set as HTML on the text view.
		if (topQuestionSum.contains("<table") || topQuestionSum.contains("<img") || topQuestionSum.contains("<TABLE")) {

			ExamView web = new ExamView(activity);
			web.loadParent("<div style='text-indent:3.5em;'>"+ topQuestionSum + "</div>");
			ll_question.removeAllViews();
			ll_question.addView(web);
		} else {
			// Span markup gets an indented non-breaking-space block in front; plain content gets
			// the blank string resource.
			if (topQuestionSum.contains("<span")) {
				questionContentText.setText(Html.fromHtml(
						"<div style='text-indent:3.5em;'>&nbsp;</div>" + topQuestionSum, imageGetter, null));
			} else {
				questionContentText.setText(Html.fromHtml(activity
						.getResources().getString(R.string.blank)
						+ topQuestionSum, imageGetter, null));
			}
		}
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
				// The second increment pairs points two per row; for example, five points make
				// rows (0,1), (2,3) and (4) alone.
				if (++i < len) {
					Button bt_point2 = (Button) items.findViewById(R.id.bt_point2);
					bt_point2.setVisibility(View.VISIBLE);
					bt_point2.setText(points.get(i).getName());
					bt_point2.setOnClickListener(new KnowledgeClickListener(this, points.get(i)));
				}
				knowledgeLayout.addView(items);
			}
		}

		/** 是否正确 */
		if (TextUtils.isEmpty(question.getUserAnswer())) {
			// An empty user answer hides the verdict and shows the not-answered message instead.
			tv_isright.setVisibility(View.GONE);
			tv_isright0.setText("您木有做本题目");
		} else if (!question.getIsRight().equals("")) {
				// Only the text true, in any letter case, counts as correct; an empty isRight
				// string leaves the verdict view as inflated.
				if (Boolean.parseBoolean(question.getIsRight())) {
					tv_isright.setText("正确 ");
				} else {
					tv_isright.setText("错误 ");
				}
		}

		/** 正确答案 */
		if (question.getRightAnswer() == null || question.getRightAnswer().equals("null")) {
				// A null answer or the literal string "null" shows a placeholder instead of being
				// parsed as HTML.
				text_right_answer.setText("无");
		} else {
			text_right_answer.setText(Html.fromHtml(question.getRightAnswer(), imageGetter, null));

		}

		// A null analysis or the literal string "null" shows the no-analysis placeholder.
		if (question.getAnalysis() != null && !"null".equals(question.getAnalysis())) {
			tv_analysis.setText(Html.fromHtml(question.getAnalysis(), imageGetter, null));
		} else {
			tv_analysis.setText("无答案解析");
		}
		// The header and footer are both added before setAdapter.
		listView.addFooterView(bottomView);
		listView.setAdapter(contentAdapter);
		pageViews.add(contentView);

	}

	/**
	 * 显示当前题目
	 */
	void showQuestion(int position) {
		// Skipped when the list is empty; an out-of-range position throws.
		if (questionList != null && questionList.size() > 0) {
			currentQuestion = questionList.get(position);
			// The icon and isCollected follow the question's own favorite flag, with no database
			// query.
			if (currentQuestion.isFavorite()) {
				collectionView.setBackgroundResource(R.drawable.shoucang_btn_selector1);
				isCollected = true;
			} else {
				collectionView.setBackgroundResource(R.drawable.shoucang_btn_selector);
				isCollected = false;
			}
			
			// A fresh DAO is created on each call, only to translate the type code into its
			// display name.
			questionDao = new QuestionDao(activity);
			/** 当前页的题型 */
			String qtype = currentQuestion.getQuestionType();
			qtype = questionDao.getQuestionTypeName(qtype);
			typeText.setText(qtype);
		}
	}

}
