/*
 * Shows the answer card for one exam and, when opened with the flag "exam", lets the user hand in
 * the answers. onCreate reads the flag, finds the views, binds the clicks, then starts dataLoader,
 * whose callback object is built around this activity. A hand-in click checks the network and
 * userAnswers, then asks for confirmation. SubmitConfirmListener, also built with this activity,
 * leads to uploadQuestionHistory, which posts the answer history it builds from intent extras. The
 * card fields are package-visible, so helper classes built with this activity can reach them.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.adapter.ExamCardAdapter;
import com.obdera.chinaacc.exam.zjkj.answer.AnswerFormatter;
import com.obdera.chinaacc.exam.zjkj.util.PostRequest;
import com.obdera.chinaacc.exam.zjkj.util.DataLoader;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.ExamPaper;
import com.obdera.chinaacc.exam.zjkj.entity.ExamQuestion;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.NetUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamCardActivity extends BaseActivity implements View.OnClickListener {

	Context context = this;

	private Button handInButton;
	private ImageButton backButton;
	String entryFlag;

	LoadingDialog loadingDialog;

	ArrayList<String> allQuestionIds;
	/**
	 * Built at field initialisation around this activity and started once, from initCardData.
	 */
	private DataLoader dataLoader = new ExamCardLoaderCallback(this);
	ListView examCardList;
	ExamCardAdapter cardAdapter;
	String examTitle;
	ExamPaper paperInfo;
	Map<String, List<Integer>> userAnswers;
	ArrayList<ExamQuestion> questionList;
	Map<String, List<String>> typeQuestionIds;
	Map<String, Question> questionMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_card);

		// Only the exact string "exam" turns on hand-in; null or any other value hides the button
		// and leaves it with no click listener.
		entryFlag = getIntent().getStringExtra("flag");
		initViews();
		bindClickListeners();
		initCardData();
	}

	private void initViews() {
		examCardList = (ListView) findViewById(R.id.lv_exam_card);
		handInButton = (Button) findViewById(R.id.bt_hand_in_examination);
		backButton = (ImageButton) findViewById(R.id.ib_back);

		// A null divider removes the separator lines between card rows.
		examCardList.setDivider(null);
	}

	private void bindClickListeners() {
		if ("exam".equals(entryFlag)) {
			handInButton.setOnClickListener(this);
		}
		backButton.setOnClickListener(this);
	}

	private void initCardData() {
		if (!"exam".equals(entryFlag)) {
			handInButton.setVisibility(View.GONE);
		}
		// Created empty right before dataLoader.execute(), so the map exists from the moment the
		// load starts.
		typeQuestionIds = new HashMap<String, List<String>>();
		dataLoader.execute();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_hand_in_examination) {
			if (NetUtil.isNetworkAvailable(context)) {
				// A null or empty answer map means no question was answered, so the dialog offers
				// only a way back to the questions and no submit.
				if (userAnswers == null || userAnswers.size() == 0) {
					AlertDialog.Builder handInBuilder = new AlertDialog.Builder(
							context);
					handInBuilder.setMessage("客官您一道都没做，做几道再提交吧！");
					handInBuilder.setNegativeButton("去答题",
							new GoDoQuestionListener(this));
					handInBuilder.show();
				} else {
					// The prompt is chosen by comparing counts: with 20 of 20 answered the first
					// message shows, with 15 of 20 the second. Only "是" goes on, through
					// SubmitConfirmListener; "否" just closes the dialog.
					String warnMessage = (userAnswers.size() == allQuestionIds
							.size()) ? "这可是考试，不琢磨琢磨了？" : "没做完呢，不怕不及格？";
					new AlertDialog.Builder(context).setMessage(warnMessage)
							.setPositiveButton("是", new SubmitConfirmListener(this))
							.setNegativeButton("否", null).show();
				}
			} else {
				Toast.makeText(context, "当前网络中断，请检查网络后重试", Toast.LENGTH_SHORT)
						.show();
			}

		} else if (id == R.id.ib_back) {
			finish();
		}
	}

	/**
	 * Sends the answers with the time spent. The loading dialog stays up and cannot be dismissed
	 * by touching outside it, so the upload's reply or error listener closes it.
	 */
	final void uploadQuestionHistory() {
		loadingDialog = LoadingDialog.create(context);
		loadingDialog.setMessage("期待下你的分数吧...");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();

		AnswerFormatter formatter = new AnswerFormatter(context);
		// The intent must carry an AnswerSheet under "optionMap". Its question map is kept in
		// questionMap and given to the formatter together with userAnswers.
		AnswerSheet optionAnswerSheet = (AnswerSheet) getIntent().getExtras()
				.getSerializable("optionMap");
		questionMap = optionAnswerSheet.getQuestionMap();
		// A missing "timer" extra counts as 0 and is sent as a decimal string through costTime +
		// "".
		long costTime = getIntent().getLongExtra("timer", 0l);

		String jsonStr = formatter.buildHistory(
				getIntent().getStringExtra("paperviewid"),
				costTime + "", userAnswers, questionMap);

		Logger.info("json", jsonStr);
		String siteCourseid = getIntent().getStringExtra("siteCourseid");
		// The same time value is sent as "time", signed into "pkey" and handed to
		// UploadHistoryListener, so all three match.
		String time = RequestSigner.getTime();
		RequestQueue requestQueue = BaseApplication.getInstance().getRequestQueue();
		// Uploads the answers together with the elapsed exam time
		PostRequest stringRequest = new PostRequest(
				ConfigManager.getInstance().getProperties()
						.getProperty("memberapi")
						+ "/mobile/qzbank/upQuestionHisInfo.shtm",
				new UploadHistoryListener(this, siteCourseid, time),
				new LoadErrorListener(context, loadingDialog));
		Map<String, String> params = stringRequest.getParams();
		params.put("uid", uid);
		params.put("siteCourseID", siteCourseid);
		params.put("flat", getIntent().getStringExtra("flagCenter"));
		params.put("time", time);
		params.put("pkey", RequestSigner.sign(time));
		params.put("majorid", ConfigManager.getInstance()
				.getProperties().getProperty("majorid"));
		params.put("quesitonHis", jsonStr);
		// The request runs asynchronously on the shared queue, and this method returns while the
		// dialog is still showing.
		requestQueue.add(stringRequest);
	}

}
