/*
 * Shows a submitted exam's outcome on two swipeable pages: a score page with knowledge-point lists
 * and an answer-card page. onCreate finds the views, points every listener at this activity, then
 * showResult reads the ExamPaper extra and builds both pages. initCard fills the card's list from
 * the AnswerSheet extra and, unless the flag is "inteligent", also from QuestionDao.
 * onPageSelected rewrites the shared button's text, and onClick reads that text back to choose
 * between jumping to the card and collecting wrong questions for CheckItemActivity. The back
 * button and the hardware back key follow one rule: from the card return to the score page,
 * otherwise finish.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.adapter.ExamViewPageAdapter;
import com.obdera.chinaacc.exam.zjkj.adapter.ResultCardAdapter;
import com.obdera.chinaacc.exam.zjkj.adapter.ResultPointAdapter;
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.answer.AnswerFormatter;
import com.obdera.chinaacc.exam.zjkj.util.NetworkHint;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.ExamPaper;
import com.obdera.chinaacc.exam.zjkj.entity.ExamResultInfo;
import com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 成绩结果显示类
 * 
 */
public class ExamResultActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Order matters: index 0 is the score page and index 1 the card, which the back handling and
	 * onPageSelected assume.
	 */
	private ArrayList<View> pages = new ArrayList<View>();// ViewPager页面：考试成绩、答题卡
	private ExamResultInfo resultInfo;
	private ExamPaper resultBean;
	private TextView scoreText;// 考试成绩
	private TextView avgScoreText;// 全站平均分
	private TextView errorPointsText;// 错误知识点
	private TextView allPointsText;// 知识点总量
	private TextView userYcScoreText, userYcScoreAllText;
	private TextView paperViewTimeText, paperViewTimeAllText;
	private ListView resultListView;
	private ImageButton backButton;
	private ViewPager viewPager;
	private TextView titleText;
	private TextView errorQuestionButton;// 只看错题，答题卡
	private RelativeLayout knowledgeLayout, errorLayout;// 知识点(本次知识点、错误知识点)

	private View resultView;// 考试成绩
	private View cardView;// 答题卡
	/**
	 * Question id to answer state; in onClick a state of 0 marks a wrongly answered question.
	 */
	private HashMap<String, Integer> answerStates;// 用户作答情况
	private ArrayList<KnowledgePoint> knowledgePoints;// 本次涉及知识点
	private ArrayList<KnowledgePoint> errorPoints;// 本次涉及错误知识点

	private ResultPointAdapter knowledgeAdapter;
	private ResultPointAdapter errorAdapter;
	private KnowledgePoint selectedPoint;
	/**
	 * Question id to the options stored for it in the database; filled only by initCard's
	 * non-"inteligent" branch, and only for questions with at least one stored option.
	 */
	private Map<String, List<String>> answerMap = new HashMap<String, List<String>>();
	/**
	 * Opened in showResult and used later by onClick to turn picked option positions into labels.
	 */
	private SQLiteDatabase database;
	Map<String, Question> paperQuestions;// 用户试卷信息
	ArrayList<Question> questionList;

	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_result);
		initViews();
		bindListeners();
		showResult();
	}

	private void initViews() {
		// The score page is inflated detached, so its views are looked up on resultView, while
		// header controls come from the activity layout.
		resultView = View.inflate(context, R.layout.item_exam_result, null);
		scoreText = (TextView) resultView.findViewById(R.id.tv_userScore);// 您的得分
		avgScoreText = (TextView) resultView.findViewById(R.id.tv_avgScore);// 全站平均分
		resultListView = (ListView) resultView.findViewById(R.id.lv_result_list);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		titleText = (TextView) findViewById(R.id.tv_title);
		errorQuestionButton = (TextView) findViewById(R.id.bt_error_que);
		knowledgeLayout = (RelativeLayout) resultView
				.findViewById(R.id.rl_exam_knowadgle);
		errorLayout = (RelativeLayout) resultView
				.findViewById(R.id.rl_exam_error_knowadgle);
		errorPointsText = (TextView) resultView
				.findViewById(R.id.tv_error_points);// 待巩固知识点
		allPointsText = (TextView) resultView.findViewById(R.id.tv_all_points);// 全部知识点
		userYcScoreText = (TextView) resultView.findViewById(R.id.tv_userYcScore);// 原始得分
		userYcScoreAllText = (TextView) resultView
				.findViewById(R.id.tv_userYcScoreAll);// 原始总分
		paperViewTimeText = (TextView) resultView
				.findViewById(R.id.tv_userPaperVierTime);// 答题用时
		paperViewTimeAllText = (TextView) resultView
				.findViewById(R.id.tv_userPaperVierTimeAll);// 考试时限
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		resultListView.setOnItemClickListener(this);
		viewPager.setOnPageChangeListener(this);
		errorQuestionButton.setOnClickListener(this);
		errorLayout.setOnClickListener(this);
		knowledgeLayout.setOnClickListener(this);
	}

	/**
	 * 显示考试结果
	 */
	private void showResult() {
		database = DatabaseHelper.getDatabase(context);
		resultBean = (ExamPaper) getIntent().getExtras().getSerializable(
				"examResultBean");
		// A missing paper extra means submission failed: the user gets a toast and the activity
		// closes without building any page.
		if (resultBean == null) {// 交卷失败
			Toast.makeText(context, "交卷失败", Toast.LENGTH_SHORT).show();
			finish();
		} else {// 交卷成功，显示考试成绩
			resultInfo = resultBean.getSummary();
			answerStates = resultBean.getResultMap();
			// The score arrives as text; the literal "null" shows as 0, anything else as given,
			// e.g. "85" stays "85".
			scoreText.setText("null".equals(resultInfo.getUserScore()) ? "0" : ""
					+ resultInfo.getUserScore());
			avgScoreText.setText(resultInfo.getAvgScore());
			userYcScoreText.setText(resultInfo.getUserYcScore());
			userYcScoreAllText.setText(resultInfo.getUserYcScoreAll());
			paperViewTimeText.setText(resultInfo.getPaperViewTime());
			paperViewTimeAllText.setText(resultInfo.getPaperViewTimeAll());
			knowledgePoints = resultInfo.getKnowledgePoints();
			errorPoints = resultInfo.getErrorPoints();
			// Both adapters are built once and kept, so switching tabs in onClick only swaps which
			// one the list shows.
			if (knowledgeAdapter == null) {
				knowledgeAdapter = new ResultPointAdapter(context,
						knowledgePoints);
			}
			if (errorAdapter == null) {
				errorAdapter = new ResultPointAdapter(context, errorPoints);
			}
			// The list starts on all knowledge points, matching the initially highlighted left
			// tab.
			resultListView.setAdapter(knowledgeAdapter);
			pages.add(resultView);
			/* 给答题卡适配器赋值数据 */
			initCard();
			pages.add(cardView);
			viewPager.setAdapter(new ExamViewPageAdapter(pages));
		}
	}

	/**
	 * 初始化答题卡
	 */
	private void initCard() {
		cardView = View.inflate(context, R.layout.item_exam_result_card, null);
		ListView resultCardListView = (ListView) cardView
				.findViewById(R.id.lv_result_exam_card);
		QuestionDao examDao = new QuestionDao(context);
		/* AnswerSheet : 对象信息包含用户作答情况 */
		AnswerSheet sheet = (AnswerSheet) getIntent().getExtras()
				.getSerializable("optionMap");
		// This branch passes questionList and answerMap as they stand; only the other branch fills
		// them from the database.
		if ("inteligent".equals(getIntent().getStringExtra("flag"))) {// 智能批卷
			resultCardListView.setAdapter(new ResultCardAdapter(questionList,
						answerMap, 
						sheet.getPickedOptions(),
					context, "result", resultBean,
						(ArrayList<String>) sheet.getQuestionIds(),
						sheet.getQuestionMap()));
		} else {// 已做试卷
			String paperid = getIntent().getStringExtra("paperid");
			questionList = examDao.getQuestions(paperid);
			// Each question's stored options are looked up by paper and question id; e.g. with
			// three questions of which one has no stored options, answerMap ends with two entries.
			if (questionList != null && questionList.size() > 0) {
				int size = questionList.size();
				String questionid = "";
				for (int i = 0; i < size; i++) {
					questionid = questionList.get(i).getQuestionId();
					ArrayList<String> options = examDao.getOptions(paperid,
							questionid);
					if (options != null && options.size() > 0) {// 仅记录非空结果
						answerMap.put(questionid, options);
					}
				}
			}
			resultCardListView.setAdapter(new ResultCardAdapter(questionList,
					answerMap,
					sheet.getPickedOptions(),
					context,
					"result", resultBean,
					(ArrayList<String>) sheet.getQuestionIds(),
					sheet.getQuestionMap()));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_back:
			// On the card page, back returns to the score page instead of closing.
			if(viewPager.getCurrentItem() == 1){
				viewPager.setCurrentItem(0);
			}else{
				finish();
			}
			break;
		case R.id.bt_error_que:// 答题卡 / 只看错题
			// The button text, set by onPageSelected, picks the action: on the score page it reads
			// 答题卡 and jumps to the card; on the card page it collects wrong questions.
			if ("答题卡".equals(errorQuestionButton.getText())) {
				viewPager.setCurrentItem(1);
			} else {
				HashMap<String, Integer> states = resultBean.getResultMap();
				// 获取用户试卷信息（答案），跳转到单题显示
				AnswerSheet doExamBean = (AnswerSheet) getIntent()
						.getExtras().getSerializable("optionMap");
				paperQuestions = doExamBean.getQuestionMap();
				Map<String, List<Integer>> pickedOpt = doExamBean.getPickedOptions();
				Map<String, Question> wrongQue = new HashMap<String, Question>();
				Question item = null;
				// Each entry with state 0 is taken from the sheet's question map, given its stored
				// user record, marked "false", and given the user's answer if options were picked.
				for (Map.Entry<String, Integer> entry : states.entrySet()) {
					if (entry.getValue() == 0) {
						String quesId = entry.getKey();
						item = paperQuestions.get(quesId);
						item.setUserRecord(new QuestionDao(context).getUserRecord(quesId, uid));
						item.setCorrectness("false");// 交卷结果

						if (pickedOpt != null) {
							List<Integer> picked = pickedOpt.get(quesId);
							if (picked != null) {
								// Labels for each picked position are joined in list order with no
								// separator, so picks at positions 0 and 2 yield the label for 0
								// followed by the label for 2.
								StringBuffer sb = new StringBuffer();
								for (Integer opt : picked) {
									int position = opt.intValue();
									String pick = AnswerFormatter.getOptionLabel(database,
											quesId, position);
									sb.append(pick);
								}
								item.setUserAnswer(sb.toString());
							}
						}
						wrongQue.put(quesId, item);
					}
				}

				// With no wrong entries only a toast is shown and nothing is launched.
				if (wrongQue.size() == 0) {
					ToastUtil.show(context, "您没有做错题哦!");
				} else {
					Intent intent = new Intent(context,
							CheckItemActivity.class);
					// The sheet's question map is replaced by the wrong questions only, so
					// CheckItemActivity receives just those.
					doExamBean.setQuestionMap(wrongQue);
					intent.putExtra("answer", doExamBean);
					startActivity(intent);
				}
			}
			break;
		case R.id.rl_exam_knowadgle:// 本次知识点
			// Left tab: the list shows all points, and the two tab labels swap colors to match the
			// highlight.
			resultListView.setAdapter(knowledgeAdapter);
			knowledgeLayout
					.setBackgroundResource(R.drawable.examscore_tab_left_highlight);
			errorLayout
					.setBackgroundResource(R.drawable.examscore_tab_right_normal);
			errorPointsText
					.setTextColor(getResources().getColor(R.color.knowledge_tab_blue));
			allPointsText.setTextColor(Color.WHITE);
			break;
		case R.id.rl_exam_error_knowadgle:// 错误知识点
			// Right tab: the list shows the error points, with the highlight and label colors
			// mirrored.
			resultListView.setAdapter(errorAdapter);
			knowledgeLayout
					.setBackgroundResource(R.drawable.examscore_tab_left_normal);
			errorLayout
					.setBackgroundResource(R.drawable.examscore_tab_right_highlight);
			errorPointsText.setTextColor(Color.WHITE);
			allPointsText
					.setTextColor(getResources().getColor(R.color.knowledge_tab_blue));
			break;
		default:
			break;
		}
	}

	/* 本次知识点 或 错误知识点适配器点击事件 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The tapped item is cast straight to KnowledgePoint, so both adapters must hold
		// KnowledgePoint items.
		selectedPoint = (KnowledgePoint) adapter.getItemAtPosition(position);
		if (null != selectedPoint) {
			// Practising a knowledge point needs the network; without it, the network hint is
			// shown instead.
			if(NetUtil.isNetworkAvailable(context)){
				// ExamActivity receives the point, its chapter id and the "knowledge" and "1"
				// markers in its extras.
				Intent intent = new Intent(context, ExamActivity.class);
				intent.putExtra("center", "knowledge");
				intent.putExtra("point", selectedPoint);
				intent.putExtra("flagCenter", "1");
				intent.putExtra("chapterid", selectedPoint.getChapterId());
				startActivity(intent); 
			}else{
				NetworkHint.show(context);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Besides the title, this sets the button text that onClick compares against, so changing
		// these strings changes what the button does.
		if (position == 0) {
			titleText.setText("考试成绩");
			errorQuestionButton.setText("答题卡");
		} else {
			titleText.setText("答题结果");
			errorQuestionButton.setText("只看错题");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, mirroring the back button; repeats and other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(viewPager.getCurrentItem() == 1){
				viewPager.setCurrentItem(0);
			}else{
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
