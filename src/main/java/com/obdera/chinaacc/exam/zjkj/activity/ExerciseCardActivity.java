/*
 * Shows an answer card for a practice or exam session held in the AnswerSheet extra. After the
 * views and listeners are set up, loadData reads the sheet and calls submitAnswers, which sorts
 * each picked-option list and then branches on the "exercise" flag. In exercise mode the grid is
 * shown at once. Otherwise computeResults grades each answered question locally, and the answers
 * are posted to the address read from the memberapi property. computeResults fills userAnswerText
 * and answerResults, which the wrong-question button and grid taps later read to annotate Question
 * objects before opening CheckItemActivity; in exercise mode a tap instead returns the chosen
 * question id to the caller.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.adapter.CardGridAdapter;
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.answer.AnswerFormatter;
import com.obdera.chinaacc.exam.zjkj.util.PostRequest;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.widget.ToastUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 答题卡，显示答题结果
 */
public class ExerciseCardActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	Context context = this;
	private ImageButton backButton;
	TextView rightCountText, errorCountText;
	GridView cardGrid;// 答题卡
	CardGridAdapter cardAdapter;
	private TextView errorButton;

	/**
	 * Question id to the picked option positions; submitAnswers sorts each list in place.
	 */
	Map<String, List<Integer>> userAnswers;
	List<String> questionIds, sortedIds;
	Map<String, Question> questionMap;

	/**
	 * Counts are reset in loadData and incremented only by computeResults.
	 */
	int rightCount;// 正确题目个数
	int wrongCount = 0;

	/**
	 * Question id to whether the answer matched; holds only answered questions and stays empty in
	 * exercise mode, since only computeResults writes it.
	 */
	Map<String, Boolean> answerResults = new HashMap<String, Boolean>();// 用户作答情况
	/**
	 * Question id to the joined option labels; written together with answerResults, so a key here
	 * always has a result there.
	 */
	private Map<String, String> userAnswerText = new HashMap<String, String>();// 用户真实答案
	LoadingDialog loadingDialog;
	private String answerText;
	String flag;
	private String center;// 知识点，考试

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_card);
		initViews();
		bindListeners();
		loadData();
	}

	/**
	 * 初始化界面对象
	 */
	private void initViews() {
		errorCountText = (TextView) findViewById(R.id.tv_error_count);
		rightCountText = (TextView) findViewById(R.id.tv_right_count);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		cardGrid = (GridView) findViewById(R.id.gv_card_list);
		errorButton = (TextView) findViewById(R.id.bt_error_que);
	}

	/**
	 * 初始化数据(试卷信息,做题情况)
	 */
	private void loadData() {
		rightCount = 0;
		wrongCount = 0;
		AnswerSheet doExamBean = (AnswerSheet) getIntent().getExtras()
				.getSerializable("optionMap");
		userAnswers = doExamBean.getPickedOptions();// 作答结果
		questionIds = doExamBean.getQuestionIds();// 试题IDlist
		sortedIds = doExamBean.getSortedIds();
		questionMap = doExamBean.getQuestionMap();// 基本信息
		flag = getIntent().getStringExtra("flag");
		center = getIntent().getStringExtra("center");
		submitAnswers();
	}

	/**
	 * 设置监听
	 */
	private void bindListeners() {
		backButton.setOnClickListener(this);
		cardGrid.setOnItemClickListener(this);
		errorButton.setOnClickListener(this);
	}

	/**
	 * 提交答案
	 */
	private void submitAnswers() {
		loadingDialog = LoadingDialog.create(context);
		loadingDialog.setMessage("正在批卷，请稍后....");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		// Sorting makes the joined labels follow option order, not pick order: picks [2, 0] become
		// [0, 2], so the string compared with the right answer does not depend on click order.
		for (Map.Entry<String, List<Integer>> entry : userAnswers.entrySet()) {
			Collections.sort(entry.getValue());
		}
		if (!"exercise".equals(flag)) {
			// Grading runs before the history is built and the request is queued, so the counts
			// and maps are filled before any response arrives.
			computeResults();
			/* AnswerFormatter : 获取用户作答情况：ID,使用时间; */
			AnswerFormatter formatter = new AnswerFormatter(context);
			// Elapsed time defaults to 0 when no "timer" extra was passed, and is sent as text.
			long paperTime = getIntent().getLongExtra("timer", 0);
			String historyJson = formatter.buildHistory("",
					paperTime + "", userAnswers, questionMap);
			// The same time value is sent as "time" and signed into "pkey", so both must come from
			// this one call.
			String time = RequestSigner.getTime();
			String flagCenter = getIntent().getStringExtra("flagCenter");
			String chapterId = "";
			// A chapter id is sent only when flagCenter is "1"; a missing chapterid extra becomes
			// an empty string.
			if ("1".equals(flagCenter)) {
				String str = getIntent().getStringExtra("chapterid");
				if (str == null) {
					str = "";
				}
				chapterId = str;
			}
			RequestQueue requestQueue = BaseApplication.getInstance().getRequestQueue();
			// The upload result is handled by UploadListener, a failure by LoadErrorListener.
			PostRequest jsonRequest = new PostRequest(ConfigManager
					.getInstance().getProperties().getProperty("memberapi")
					+ "/mobile/qzbank/upQuestionHisInfo.shtm", new UploadListener(ExerciseCardActivity.this),
					new LoadErrorListener(context, loadingDialog));
				// Parameter keys are sent exactly as spelled here.
				Map<String, String> m = jsonRequest.getParams();
				m.put("uid", uid);
				m.put("siteCourseID", siteCourseId);
				m.put("flat", flagCenter);
				m.put("time", time);
				m.put("pkey", RequestSigner.sign(time));
				m.put("majorid", ConfigManager.getInstance()
						.getProperties().getProperty("majorid"));
				m.put("quesitonHis", historyJson);
				m.put("chapterID", chapterId);
			requestQueue.add(jsonRequest);
		} else {
			// In exercise mode the card shows at once, ungraded, to pick a question from.
			loadingDialog.dismiss();
			// answerResults is still empty here, so the grid shows every question id without any
			// grading.
			cardAdapter = new CardGridAdapter(context, questionIds, answerResults);
			cardGrid.setAdapter(cardAdapter);
		}
	}

	/**
	 * 单击事件：返回、只看错题
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_back:
			// Outside exercise mode the activity closes with result code 3000 for the caller.
			if ("exercise".equals(flag)) {
				finish();
			} else {
				setResult(3000);
				finish();
			}
			break;
		case R.id.bt_error_que:
			Intent error = new Intent(context, CheckItemActivity.class);
			error.putExtra("questionIdSize", questionIds.size());
			Map<String, Question> paperQuestionsError = new HashMap<String, Question>();
			// Only questions with an answer text and a false result are collected; unanswered ones
			// are skipped, and in exercise mode none qualify, so the toast shows.
			for (int i = 0; i < questionIds.size(); i++) {
				Question questionItem = questionMap.get(questionIds.get(i));
				if (userAnswerText.get(questionIds.get(i)) != null) {
					// A result is present here because computeResults writes both maps together
					// for each answered question.
					if (answerResults.get(questionIds.get(i)) == false) {// 如果答错，跳转到checkItem页面
						questionItem.setUserAnswer(userAnswerText.get(questionIds.get(i)));
						questionItem.setUserRecord(new QuestionDao(context).getUserRecord(questionIds.get(i), uid));
						questionItem.setCorrectness(answerResults.get(questionIds.get(i)) + "");
						paperQuestionsError.put(questionIds.get(i),
								questionItem);
					}
				}
			}
			if (paperQuestionsError.size() == 0) {
				ToastUtil.show(context, "您没有做错题哦!");
			} else {
				AnswerSheet doExamBean = new AnswerSheet();
				doExamBean.setQuestionIds(questionIds);
				doExamBean.setQuestionMap(paperQuestionsError);
				error.putExtra("answer", doExamBean);
				startActivity(error);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 计算交卷结果 由submitAnswers()调用
	 */
	private void computeResults() {
		// Questions without picked options get no entry in either map and count as neither right
		// nor wrong.
		for (int i = 0; i < questionIds.size(); i++) {
			String questionId = questionIds.get(i);
			List<Integer> answer = userAnswers.get(questionId);
			if (answer != null) {
				StringBuffer sb = new StringBuffer();
				SQLiteDatabase database = DatabaseHelper.getDatabase(context);
				for (Integer option : answer) {
					// Each position becomes its label from the database and the labels are
					// concatenated; the field answerText ends up holding the full joined string.
					answerText = AnswerFormatter.getOptionLabel(database,
							questionId, option.intValue());
					sb.append(answerText);
				}
				answerText = sb.toString();
				userAnswerText.put(questionId, answerText);
				// The comparison is an exact string match against the question's right answer, so
				// any extra or missing label counts as wrong.
				if (questionMap.get(questionId).getRightAnswer()
						.equals(answerText)) {// 做对了
					answerResults.put(questionId, true);
					rightCount++;
				} else {// 做错了
					answerResults.put(questionId, false);
					wrongCount++;
				}
			}
		}
	}

	/**
	 * 答题卡条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object numberObj = parent.getItemAtPosition(position);
		if (numberObj != null) {
			// The grid's items are question ids, read back through toString.
			String questionId = numberObj.toString();
			if ("exercise".equals(flag)) {
				Intent intent = new Intent(context, ExamActivity.class);
				intent.putExtra("questionid", questionId);
				// Exercise mode hands the id back with result code 2000 and closes, instead of
				// opening a review screen.
				setResult(2000, intent);
				finish();
			} else {
				List<Integer> answer = userAnswers.get(questionId);
				Intent intent = new Intent(context, CheckItemActivity.class);
				intent.putExtra("questionid", questionId);
				intent.putExtra("questionIdSize", questionIds.size());
				// The index is 1-based: the third id in questionIds gives 3.
				intent.putExtra("questionIdIndex", questionIds.indexOf(questionId) + 1);
				intent.putExtra("flag", "doProblems");
				// 进入checkitem查看每个条目的信息
				for (int i = 0; i < questionIds.size(); i++) {
					Question questionItem = questionMap.get(questionIds.get(i));
					if (userAnswerText.get(questionIds.get(i)) != null) {
						questionItem.setUserAnswer(userAnswerText.get(questionIds.get(i)));
					}
					questionItem.setUserRecord(new QuestionDao(context).getUserRecord(questionIds.get(i), uid));
					if (answerResults.get(questionIds.get(i)) != null) {
						questionItem.setCorrectness(answerResults.get(questionIds.get(i)) + "");
					} else {
						questionItem.setCorrectness("");
					}
					// The updated question is written back into the same map that the new sheet
					// carries.
					questionMap.put(questionIds.get(i), questionItem);
				}
				AnswerSheet doExamBean = new AnswerSheet();
				doExamBean.setQuestionIds(questionIds);
				doExamBean.setQuestionMap(questionMap);
				intent.putExtra("answer", doExamBean);
				startActivity(intent);
			}
		}
	}
}
