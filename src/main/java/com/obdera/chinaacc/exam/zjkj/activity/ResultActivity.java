/*
 * Shows the result of a finished exam or practice session from the answer sheet in the launching
 * intent, and opens analysis screens for the questions. onCreate must find the views before
 * loadExtras, which sets the title. loadExtras must run before showScore, because scoring reads
 * the flag, the question ids and the result map that loadExtras prepares. In exam mode the score,
 * counts and time come from the ExamPaper extra, and the questions are grouped by the paper's
 * types. In other modes the activity grades the answers itself, saves each graded answer to the
 * local database and posts the answer history to the member API.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.adapter.ExamCardAdapter;
import com.obdera.chinaacc.exam.zjkj.answer.AnswerFormatter;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.chinaacc.exam.zjkj.db.ExamRecordDao;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.ExamPaper;
import com.obdera.chinaacc.exam.zjkj.entity.ExamQuestion;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.entity.QuestionResult;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.util.PostRequest;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.TimeUtil;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	private RelativeLayout wrongAnalysisLayout, allAnalysisLayout;
	/**
	 * Question ids in paper order; they are the denominator for the right percentage.
	 */
	List<String> questionIds;
	/**
	 * Maps a question id to the option indexes the user picked. Questions the user did not answer
	 * have no entry.
	 */
	Map<String, List<Integer>> answerIndexes;
	Map<String, Question> questionAnswers;
	ListView resultList;
	private TextView scoreText, timeText, rightNumText, wrongNumText,
			rightPercentText, wrongAnalysisText, allAnalysisText, titleText;
	private float score, totalScore, rightPercent;
	private int rightCount, wrongCount;

	private String usedTime;

	private String flag;

	private SiteCourse siteCourse;

	private SQLiteDatabase database;

	private QuestionDao questionDao;

	/**
	 * Its result map gives 1 for a right answer and 0 for a wrong one, keyed by question id.
	 */
	ExamPaper examResult;

	ArrayList<ExamQuestion> typeGroups;
	LoadingDialog loadingDialog;

	Context context = ResultActivity.this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		initViews();
		bindListeners();
		loadExtras();
		showScore();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.rl_wrong_knowledge_analysis:
			openWrongAnalysis();
			break;
		case R.id.rl_all_knowledge_analysis:
			openAllAnalysis();
			break;
		}
	}

	/**
	 * Marks every question with the user's option labels, saved record and correctness, then opens
	 * CheckItemActivity with the whole sheet. The start and end times only feed the debug log
	 * line.
	 */
	public void openAllAnalysis() {
		long startTime = System.currentTimeMillis();
		Intent intent = new Intent(context, CheckItemActivity.class);
		for (int i = 0; i < questionIds.size(); i++) {
			String userChoice = "";
			if (answerIndexes != null) {
				List<Integer> answerList = answerIndexes.get(questionIds.get(i));
				if (answerList != null) {
					StringBuffer answerBuffer = new StringBuffer();
					SQLiteDatabase db = DatabaseHelper.getDatabase(context);
					for (int index : answerList) {
						// Labels are appended in the order of the stored indexes, so the result
						// matches what computeResults graded after sorting.
						answerBuffer.append(AnswerFormatter.getOptionLabel(db, questionIds.get(i), index));
					}
					userChoice = answerBuffer.toString();
				}
			}
			Question question = questionAnswers.get(questionIds.get(i));
			if (!TextUtils.isEmpty(userChoice)) {
			    question.setUserAnswer(userChoice);
			}
			question.setUserRecord(new QuestionDao(context).getUserRecord(questionIds.get(i),
			        AppSettings.getInstance().getUid()));
			// A missing entry gives correctness "". In practice mode this means the question was
			// unanswered, because computeResults records only answered questions.
			if (examResult.getResultMap().get(questionIds.get(i)) != null) {
				question.setCorrectness(examResult.getResultMap().get(questionIds.get(i)) == 0 ? "false"
						: "true");
			} else {
			    question.setCorrectness("");
			}
			questionAnswers.put(questionIds.get(i), question);
		}
		AnswerSheet answerSheet = new AnswerSheet();
		answerSheet.setQuestionMap(questionAnswers);
		answerSheet.setQuestionIds(questionIds);
		intent.putExtra("answer", answerSheet);
		intent.putExtra("flag", "doProblems");
		long endTime = System.currentTimeMillis();
		Logger.debug("aaa", endTime - startTime + "----- ms");
		startActivity(intent);
	}

	/**
	 * 打开错题解析页面
	 */
	private void openWrongAnalysis() {
		// Collects the questions whose result is 0. HashMap iteration order decides idSet's order,
		// so the wrong questions may not appear in paper order.
		HashMap<String, Integer> examResultBeanMap = examResult.getResultMap();
		AnswerSheet optionSheet = (AnswerSheet) getIntent().getExtras().getSerializable(
				"optionMap");
		List<String> idSet = new ArrayList<>();
		Map<String, List<Integer>> optionMap = optionSheet.getPickedOptions();
		Map<String, Question> questionMap = new HashMap<String, Question>();
		for (Map.Entry<String, Integer> entry : examResultBeanMap.entrySet()) {
			if (entry.getValue() == 0) {
				String id = entry.getKey();
				idSet.add(id);
				Question question = questionAnswers.get(id);
				question.setUserRecord(new QuestionDao(context).getUserRecord(id,
				        uid));
				question.setCorrectness("false");
				if (optionMap != null) {
					List<Integer> indexList = optionMap.get(id);
					if (indexList != null) {
						StringBuffer answerBuffer = new StringBuffer();
						for (int index : indexList) {
							answerBuffer.append(AnswerFormatter.getOptionLabel(database, id, index));
						}
						question.setUserAnswer(answerBuffer.toString());
					}
				}
				questionMap.put(id, question);
			}
		}
		// With no wrong answers the user only gets a toast and stays on this screen.
		if (questionMap.size() == 0) {
		    ToastUtil.show(context,"您没有做错题哦!");
		} else {
			Intent intent = new Intent(context, CheckItemActivity.class);
			// The sheet taken from the intent extras is reused, with its question map and ids
			// replaced by only the wrong questions.
			optionSheet.setQuestionMap(questionMap);
			optionSheet.setQuestionIds(idSet);
			intent.putExtra("answer", optionSheet);
			intent.putExtra("flag", "doProblems");
			intent.putExtra("siteCourse", siteCourse);
			startActivity(intent);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ib_back);
		scoreText = (TextView) findViewById(R.id.tv_userScore);
		timeText = (TextView) findViewById(R.id.tv_use_time);
		rightNumText = (TextView) findViewById(R.id.tv_right_num);
		wrongNumText = (TextView) findViewById(R.id.tv_wrong_num);
		rightPercentText = (TextView) findViewById(R.id.tv_right_percent);
		titleText = (TextView) findViewById(R.id.tv_title);
		allAnalysisText = (TextView) findViewById(R.id.tv_all_knowledge_analysis);
		wrongAnalysisText = (TextView) findViewById(R.id.tv_wrong_knowledge_analysis);
		resultList = (ListView) findViewById(R.id.lv_result_list);
		resultList.setDivider(null);
		wrongAnalysisLayout = (RelativeLayout) findViewById(R.id.rl_wrong_knowledge_analysis);
		allAnalysisLayout = (RelativeLayout) findViewById(R.id.rl_all_knowledge_analysis);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		allAnalysisLayout.setOnClickListener(this);
		wrongAnalysisLayout.setOnClickListener(this);
	}

	/**
	 * 显示做题结果
	 */
	private void showScore() {
		// calculateScore must run first, because in practice mode it rewrites score as a
		// percentage.
		calculateScore();
		scoreText.setText(Math.round(score * 10) / 10f + "");
		timeText.setText(usedTime);
		rightNumText.setText(rightCount + "");
		wrongNumText.setText(wrongCount + "");
		// Rounds to one decimal place, e.g. 66.67 becomes 667 and shows as 66.7.
		rightPercentText.setText(Math.round(rightPercent * 10) / 10f + "%");
	}

	/**
	 * 计算做题结果
	 */
	private void calculateScore() {
		// In modes other than exam, score becomes the share of question points earned. For
		// example, questions worth 2, 2 and 1, with the first and last right, give (3 / 5) * 100 =
		// 60, shown as 60.0.
		if (!"exam".equals(flag)) {
			totalScore = 0;
			score = 0;
			HashMap<String, Integer> examResultBeanMap = examResult.getResultMap();
			for (String questionID : questionIds) {
				float questionScore = questionDao.getQuestionScore(questionID);
				if (examResultBeanMap.containsKey(questionID)
						&& examResultBeanMap.get(questionID) == 1) {
					score += questionScore;
				}
				totalScore += questionScore;
			}
			// The int cast drops the fraction, so 2 of 3 equal points gives 66, not 66.7.
			score = (int) ((score / totalScore) * 100);
		} else {
			if (examResult != null) {
				try {
					// The exam score arrives as text, and text that cannot be parsed shows as 0.
					score = Float.parseFloat(examResult.getSummary()
							.getScore());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					score = 0.0f;
				}
			}
		}
	}

	private void loadExtras() {
		siteCourse = (SiteCourse) getIntent().getExtras().getSerializable(
				"siteCourse");
		AnswerSheet answerMsgBean = (AnswerSheet) getIntent().getExtras()
				.getSerializable("optionMap");
		answerIndexes = answerMsgBean.getPickedOptions();
		questionIds = answerMsgBean.getQuestionIds();
		questionAnswers = answerMsgBean.getQuestionMap();
		database = DatabaseHelper.getDatabase(context);
		questionDao = new QuestionDao(context);
		flag = getIntent().getStringExtra("flag");
		if ("exam".equals(flag)) {
			titleText.setText("考试成绩");
			examResult = (ExamPaper) getIntent().getExtras()
					.getSerializable("examResultBean");
			// onCreate still calls showScore after this return. The null check in calculateScore
			// then leaves the score unchanged.
			if (examResult == null) {
			    Toast.makeText(context, "交卷失败", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			usedTime = examResult.getSummary()
					.getUsedTime();
			try {
			 // The used time must be a whole number of seconds as text. Anything else is shown as
			 // "--".
			 usedTime = TimeUtil.formatSeconds(Integer.parseInt(usedTime));
			} catch (NumberFormatException e) {
			    e.printStackTrace();
			    usedTime = "--";
			}
			rightCount = examResult.getSummary().getRightCount();
			wrongCount = examResult.getSummary().getWrongCount();
			// The denominator is every question id. For example, 8 right out of 10 questions gives
			// 80.
			rightPercent = (float) rightCount / questionIds.size() * 100;
		} else {
			titleText.setText("答题结果");
			// An empty ExamPaper is created so computeResults has an object to store its result
			// map in.
			examResult = new ExamPaper();
			long time = getIntent().getLongExtra("timer", 0);
			if (time != 0) {
				// A missing timer extra reads as 0 and shows as 00:00:00.
				usedTime = TimeUtil.formatSeconds((int) time);
			} else {
				usedTime = "00:00:00";
			}
		}
		loadQuestionTypes();
	}

	Map<String, List<String>> typeQuestionIds = new HashMap<String, List<String>>();

	private void loadQuestionTypes() {
		if ("exam".equals(flag)) {
			String paperid = getIntent().getStringExtra("paperid");
			typeGroups = questionDao
					.getPaperTypes(paperid);
			if (typeGroups != null && typeGroups.size() > 0) {
				int groupCount = typeGroups.size();
				for (int i = 0; i < groupCount; i++) {
					String type = typeGroups.get(i).getType();
					ArrayList<String> typeIds = questionDao.getQuestionIds(paperid, type);
					// Types with no question ids are left out of the map that the card adapter
					// reads.
					if (typeIds != null && typeIds.size() > 0) {
						typeQuestionIds.put(type, typeIds);
					}
				}
				ExamCardAdapter accountAdapter = new ExamCardAdapter(typeGroups,
						typeQuestionIds, answerIndexes, context, "result",
						examResult, (ArrayList<String>) questionIds,
						questionAnswers);
				resultList.setAdapter(accountAdapter);
			}
		} else {
			// In practice mode, grading happens inside submitAnswers via computeResults, and that
			// call is what fills examResult, the counts and the type groups used later.
			submitAnswers();
		}

	}

	/**
	 * 上传做题结果
	 */
	private void submitAnswers() {
		loadingDialog = LoadingDialog.create(context);
		loadingDialog.setMessage("正在批卷，请稍后....");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		// Sorting makes the option labels come out in ascending index order, so picks [2, 0]
		// become [0, 2] before grading and before the history string is built.
		for (Map.Entry<String, List<Integer>> entry : answerIndexes.entrySet()) {
			Collections.sort(entry.getValue());
		}
		// 评分
		computeResults();
		AnswerFormatter answerFormatter = new AnswerFormatter(
				context);
		long time = getIntent().getLongExtra("timer", 0);
		String practiceID = "";
		String answerRecord = answerFormatter.buildHistory(practiceID, time
				+ "", answerIndexes, questionAnswers);
		String sysTime = DateUtil.format(new Date());
		String fromPage = getIntent().getStringExtra("flagCenter");
		String chapterID = "";
		// The chapter id is sent only when flagCenter is "1". A missing chapterid extra becomes
		// "".
		if ("1".equals(fromPage)) {
			chapterID = getIntent().getStringExtra("chapterid") == null ? ""
					: getIntent().getStringExtra("chapterid");
		}
		RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
		PostRequest submitHistoryRequest = new PostRequest(
				ConfigManager.getInstance().getProperties()
						.getProperty("memberapi") + "/mobile/qzbank/upQuestionHisInfo.shtm",
				new SubmitHistoryListener(this), new LoadErrorListener(context, loadingDialog));
		Map<String, String> params = submitHistoryRequest.getParams();
		params.put("uid", uid);
		params.put("siteCourseID", siteCourseId);
		params.put("flat", fromPage);
		params.put("time", sysTime);
		// pkey is signed from the same sysTime value that is sent as time, so both must come from
		// the one timestamp.
		params.put("pkey", RequestSigner.sign(sysTime));
		params.put("majorid", ConfigManager.getInstance().getProperties()
				.getProperty("majorid"));
		params.put("quesitonHis", answerRecord);
		params.put("chapterID", chapterID);
		// The request is only queued here. The listener objects handle the response later, and the
		// loading dialog goes to the error listener.
		queue.add(submitHistoryRequest);
	}

	/**
	 * Grades each answered question by comparing its concatenated option labels with the stored
	 * right answer. It saves each graded answer, counts right and wrong answers, and then groups
	 * the questions by type codes 1, 2 and 3 for the card list.
	 */
	private void computeResults() {
		rightCount = 0;
		wrongCount = 0;
		rightPercent = 0;
		Map<String, String> answerIds = new HashMap<String, String>();
		HashMap<String, Integer> examResultBeanMap = new HashMap<String, Integer>();
		// One QuestionResult is reused. Its id, answer and score are overwritten on each pass
		// before saveRecord is called.
		QuestionResult examRecordBean = new QuestionResult();
		for (int i = 0; i < questionIds.size(); i++) {
			String id = questionIds.get(i);
			examRecordBean.setQuestionId(id);
			List<Integer> answerList = answerIndexes.get(id);
			// Unanswered questions are skipped, so they count as neither right nor wrong but still
			// count toward the percentage. For example, 10 questions with 6 right, 2 wrong and 2
			// blank give 60%.
			if (answerList != null) {
				StringBuffer answerBuffer = new StringBuffer();
				for (int index : answerList) {
					answerBuffer.append(AnswerFormatter.getOptionLabel(database, id, index));
				}
				String answerString = answerBuffer.toString();
				examRecordBean.setUserAnswer(answerString);
				answerIds.put(id, answerString);
				// The comparison is an exact string match, so the label order produced by the
				// earlier sort must match the stored answer's order.
				if (questionAnswers.get(id).getRightAnswer().equals(answerString)) {
					examResultBeanMap.put(id, 1);
					examRecordBean.setScore(1);
					rightCount++;
				} else {
					examResultBeanMap.put(id, 0);
					examRecordBean.setScore(0);
					wrongCount++;
				}
				ExamRecordDao.saveRecord(database, examRecordBean);
			}
		}
		rightPercent = (float) rightCount / questionIds.size() * 100;
		examResult.setResultMap(examResultBeanMap);
		ArrayList<String> singleChoiceSet = new ArrayList<String>();
		ArrayList<String> multiChoiceSet = new ArrayList<String>();
		ArrayList<String> judgeChoiceSet = new ArrayList<String>();
		for (String questionID : questionIds) {
			String type = questionDao.getQuestionType(questionID);
			// Only type codes "1", "2" and "3" are grouped; questions of any other type appear in
			// no group.
			if (type.equals("1")) {
				singleChoiceSet.add(questionID);
			} else if (type.equals("2")) {
				multiChoiceSet.add(questionID);
			} else if (type.equals("3")) {
				judgeChoiceSet.add(questionID);
			}
		}
		typeGroups = new ArrayList<ExamQuestion>();
		// Groups are added in the fixed order 1, 2, 3, and only when their list is non-empty.
		for (int i = 1; i < 4; i++) {
		    ExamQuestion group = new ExamQuestion();
			group.setType(i + "");
			if (i == 1 && singleChoiceSet.size() > 0) {
				group.setTypeName("单项选择题");
				typeGroups.add(group);
			} else if (i == 2 && multiChoiceSet.size() > 0) {
				group.setTypeName("多项选择题");
				typeGroups.add(group);
			} else if (i == 3 && judgeChoiceSet.size() > 0) {
				group.setTypeName("判断题");
				typeGroups.add(group);
			}
		}
		// All three keys are stored even when a list is empty, unlike the exam path, which skips
		// empty types.
		typeQuestionIds.put("1", singleChoiceSet);
		typeQuestionIds.put("2", multiChoiceSet);
		typeQuestionIds.put("3", judgeChoiceSet);
	}
}
