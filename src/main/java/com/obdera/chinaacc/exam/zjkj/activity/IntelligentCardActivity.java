/*
 * Shows the exam answer card from the answer sheet passed in the launching intent. A background
 * loader groups the sheet's question ids by question type and hands the groups, picked answers and
 * questions to a list adapter. The entry flag decides whether the hand-in button is shown and
 * wired, so only "exam" mode can submit. Submitting checks the network and how many questions were
 * answered, asks for confirmation, then posts the formatted answer history with a signed timestamp
 * through the application's shared Volley queue.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.adapter.ExamCardAdapter;
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.answer.AnswerFormatter;
import com.obdera.chinaacc.exam.zjkj.util.DataLoader;
import com.obdera.chinaacc.exam.zjkj.util.PostRequest;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.ExamPaper;
import com.obdera.chinaacc.exam.zjkj.entity.ExamQuestion;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 答题卡页面
 */
public class IntelligentCardActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created in onCreate and executed once from initCardData; its doInBackground fills questions,
	 * questionIdList, optionMap, userAnswers and answerTexts, which onPostExecute passes to the
	 * adapter.
	 */
	private DataLoader dataCallback;
	private ImageButton backButton;
	private Button handInButton;
	ListView examCardList;
	ExamCardAdapter cardAdapter;
	SQLiteDatabase database;

	ExamPaper examInfo;
	ArrayList<ExamQuestion> questions;
	ArrayList<String> questionIdList;
	Map<String, Question> optionMap;
	/**
	 * Maps a question type code to the ids of that type's questions in sheet order; it holds ids,
	 * not answer text.
	 */
	Map<String, List<String>> answerTexts;
	/**
	 * Question id to picked option indexes, taken from the sheet; its size is the count of
	 * answered questions that onClick compares against questionIdList.
	 */
	Map<String, List<Integer>> userAnswers;
	Context context = this;
	String paperId;
	String entryFlag;
	LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag must be read before initViews, bindListeners and initCardData, because the latter
		// two branch on it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_card);
		this.dataCallback = new CardDataLoader();
		entryFlag = getIntent().getStringExtra("flag");
		initViews();
		bindListeners();
		initCardData();
	}

	private void initViews() {
		examCardList = (ListView) findViewById(R.id.lv_exam_card);
		handInButton = (Button) findViewById(R.id.bt_hand_in_examination);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		examCardList.setDivider(null);
	}

	private void bindListeners() {
		// The hand-in button gets a listener only in "exam" mode; initCardData hides it in every other
		// mode, so it can never be clicked there.
		if ("exam".equals(entryFlag)) {
			handInButton.setOnClickListener(this);
		}
		backButton.setOnClickListener(this);
	}

	private void initCardData() {
		database = DatabaseHelper.getDatabase(context);
		if (!"exam".equals(entryFlag)) {
			handInButton.setVisibility(View.GONE);
		}
		// Must exist before execute, because doInBackground only adds to it and never creates it.
		answerTexts = new HashMap<String, List<String>>();
		dataCallback.execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_hand_in_examination) {
			if (!NetUtil.isNetworkAvailable(context)) {
				Toast.makeText(context, "当前网络中断，请检查网络后重试", Toast.LENGTH_SHORT).show();
			} else if (userAnswers == null || userAnswers.size() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("客官您一道都没做，做几道再提交吧！");
				builder.setNegativeButton("去答题", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The exam is still open under the card, so closing the card goes back to it.
						finish();
					}
				});
				builder.show();
			} else {
				String report = "没做完呢，不怕不及格？";
				// Example: with 20 ids and 20 answered the message urges a second look; with 12 of
				// 20 it warns the exam is unfinished. Both lead to the same confirmation.
				if (userAnswers.size() == questionIdList.size()) {
					report = "这可是考试，不琢磨琢磨了？";
				}
				new AlertDialog.Builder(context).setMessage(report)
						.setPositiveButton("是", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								uploadAnswerHistory();
							}
						}).setNegativeButton("否", null).show();
			}
		} else if (v.getId() == R.id.ib_back) {
			finish();
		}
	}

	class CardDataLoader extends DataLoader {
		// Fills the card from the exam's sheet ("optionMap"): its answers, ids and questions, the
		// ids grouped by question type in the order the types first appear.
		@Override
		protected void doInBackground() {
			AnswerSheet sheet = (AnswerSheet) getIntent().getSerializableExtra("optionMap");
			userAnswers = sheet.getPickedOptions();
			questionIdList = new ArrayList<String>(sheet.getQuestionIds());
			optionMap = sheet.getQuestionMap();
			questions = new ArrayList<ExamQuestion>();
			QuestionDao dao = new QuestionDao(context);
			for (String id : questionIdList) {
				// Every id in the sheet's id list needs an entry in the question map, or this
				// lookup fails.
				String type = optionMap.get(id).getQuestionType();
				List<String> ids = answerTexts.get(type);
				// Example: ids 1, 2, 3 of types A, B, A give groups [A, B] and the mapping A to
				// [1, 3], B to [2]; a group is made only on a type's first appearance.
				if (ids == null) {
					ids = new ArrayList<String>();
					answerTexts.put(type, ids);
					ExamQuestion group = new ExamQuestion();
					group.setType(type);
					group.setTypeName(dao.getQuestionTypeName(type));
					questions.add(group);
				}
				ids.add(id);
			}
		}

		@Override
		protected void onPostExecute() {
			// The adapter receives the same lists and maps the loader filled, not copies made
			// here.
			cardAdapter = new ExamCardAdapter(questions, answerTexts, userAnswers, context,
					entryFlag, examInfo, questionIdList, optionMap);
			examCardList.setAdapter(cardAdapter);
		}
	}

	final void uploadAnswerHistory() {
		// Touching outside does not close the dialog. The same dialog is also passed to the error
		// listener.
		progressDialog = LoadingDialog.create(context);
		progressDialog.setMessage("期待下你的分数吧...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		AnswerFormatter formatter = new AnswerFormatter(context);
		Bundle extras = getIntent().getExtras();
		// The sheet is read again from the intent extras, and optionMap is replaced with its
		// question map before the history is built.
		AnswerSheet answerSheet = (AnswerSheet) extras.getSerializable("optionMap");
		optionMap = answerSheet.getQuestionMap();
		// Defaults to 0 when the launching intent carries no timer. It is sent as a string,
		// together with an empty exam-times value.
		long timer = getIntent().getLongExtra("timer", 0);
		String examTimes = "";
		String answerHistory = formatter.buildHistory(examTimes, timer + "", userAnswers, optionMap);
		final String siteCourseid = getIntent().getStringExtra("siteCourseid");
		// One timestamp is used three times: it is sent as "time", signed into "pkey" and passed
		// to the success listener.
		final String time = RequestSigner.getTime();
		RequestQueue mRequestQueue = BaseApplication.getInstance().getRequestQueue();
		PostRequest mStringRequest = new PostRequest(
				ConfigManager.getInstance().getProperties().getProperty("memberapi") + "/mobile/qzbank/upQuestionHisInfo.shtm",
				new UploadAnswerListener(this, siteCourseid, time),
				new LoadErrorListener(context, progressDialog));
		// Parameters are put into the map returned by getParams, and all of them are added before
		// the request is queued.
		Map<String, String> param = mStringRequest.getParams();
		param.put("uid", uid);
		param.put("siteCourseID", siteCourseid);
		param.put("flat", getIntent().getStringExtra("flagCenter"));
		param.put("time", time);
		param.put("pkey", RequestSigner.sign(time));
		param.put("majorid", ConfigManager.getInstance().getProperties().getProperty("majorid"));
		param.put("quesitonHis", answerHistory);
		mRequestQueue.add(mStringRequest);
	}


}
