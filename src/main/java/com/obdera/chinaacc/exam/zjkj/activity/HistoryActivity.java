/*
 * Lists the knowledge points that hold the user's wrong questions and favorite questions, in two
 * tabs chosen by currentTab (2 or 3). Each load method shows a loading dialog and then either asks
 * the server for the point list or, offline, reads it from QuestionDao with type "0" for wrong and
 * "1" for favorites. Tapping a point asks for that point's questions, and listener classes built
 * with this activity take the replies. loadingDialog is one shared field, replaced on each load
 * and passed to LoadErrorListener.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.adapter.WrongQuestionAdapter;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.util.PostRequest;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

public class HistoryActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	Context context = this;

	Map<String, Question> questionInfoMap;

	// 2 = wrong questions tab, 3 = favorite questions tab
	private int currentTab = 2;

	private ImageButton backButton;
	private RelativeLayout wrongTab;
	private RelativeLayout favoriteTab;

	private RelativeLayout tabContent;
	private LinearLayout wrongContent;
	private LinearLayout favoriteContent;
	ListView wrongListView;
	ListView favoriteListView;

	private TextView wrongTabText;
	private TextView favoriteTabText;

	private ImageView wrongTabIcon;
	private ImageView favoriteTabIcon;

	SiteCourse siteCourse;
	String courseId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		initViews();
		bindListeners();
		// The wrong list loads before refreshTabState. With the starting tab 2, refreshTabState
		// only sets colours and icons, so the wrong list loads only once.
		loadWrongList();
		refreshTabState();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ib_back);
		wrongTab = (RelativeLayout) findViewById(R.id.rl_wrong);
		favoriteTab = (RelativeLayout) findViewById(R.id.rl_collection);

		tabContent = (RelativeLayout) findViewById(R.id.rl_content);
		wrongContent = (LinearLayout) findViewById(R.id.ll_content_wrong);
		favoriteContent = (LinearLayout) findViewById(R.id.ll_content_favorite);
		wrongListView = (ListView) findViewById(R.id.lv_wrong);
		favoriteListView = (ListView) findViewById(R.id.lv_favorite);

		favoriteTabText = (TextView) findViewById(R.id.tv_collection);
		wrongTabText = (TextView) findViewById(R.id.tv_wrong);

		wrongTabIcon = (ImageView) findViewById(R.id.iv_wrong);
		favoriteTabIcon = (ImageView) findViewById(R.id.iv_collection);
	}

	private void refreshTabState() {
		// siteCourse is read again from the extras on every call, so the intent must carry extras
		// or getExtras() returns null here.
		siteCourse = (SiteCourse) getIntent().getExtras().getSerializable(
				"siteCourse");
		if (currentTab == 2) {
			wrongTabText.setTextColor(Color.WHITE);
			favoriteTabText.setTextColor(getResources().getColor(
					R.color.history_tab_gray));
			wrongTabIcon
					.setBackgroundResource(R.drawable.knowledge_toptab_left_highlight);
			favoriteTabIcon
					.setBackgroundResource(R.drawable.knowledge_toptab_right_normal);
		} else if (currentTab == 3) {
			// In the favorites tab this also reloads the favorite list. The wrong tab branch only
			// recolours, so a refresh from onActivityResult reloads data only while favorites are
			// showing.
			loadFavoriteList();
			wrongTabText.setTextColor(getResources().getColor(
					R.color.history_tab_gray));
			favoriteTabText.setTextColor(Color.WHITE);
			wrongTabIcon
					.setBackgroundResource(R.drawable.knowledge_toptab_left_normal);
			favoriteTabIcon
					.setBackgroundResource(R.drawable.knowledge_toptab_right_highlight);
		}
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		wrongTab.setOnClickListener(this);
		favoriteTab.setOnClickListener(this);

		wrongListView.setOnItemClickListener(this);
		favoriteListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.rl_collection:
			// Sets the same colours and icons as the tab 3 branch of refreshTabState, also
			// switches which content panel is visible, and reloads every time, even when that tab
			// is already selected.
			currentTab = 3;
			wrongTabText.setTextColor(getResources().getColor(
					R.color.history_tab_gray));
			favoriteTabText.setTextColor(Color.WHITE);
			wrongTabIcon
					.setBackgroundResource(R.drawable.knowledge_toptab_left_normal);
			favoriteTabIcon
					.setBackgroundResource(R.drawable.knowledge_toptab_right_highlight);
			favoriteContent.setVisibility(View.VISIBLE);
			wrongContent.setVisibility(View.GONE);
			loadFavoriteList();
			break;
		case R.id.rl_wrong:
			currentTab = 2;
			wrongTabText.setTextColor(Color.WHITE);
			favoriteTabText.setTextColor(getResources().getColor(
					R.color.history_tab_gray));
			wrongTabIcon
					.setBackgroundResource(R.drawable.knowledge_toptab_left_highlight);
			favoriteTabIcon
					.setBackgroundResource(R.drawable.knowledge_toptab_right_normal);
			favoriteContent.setVisibility(View.GONE);
			wrongContent.setVisibility(View.VISIBLE);
			loadWrongList();
			break;
		}
	}

	private void requestWrongPoints() {
		// Offline, this does nothing; loadWrongList checks the network before calling it, so the
		// check only matters for other callers.
		if (NetUtil.isNetworkAvailable(context)) {
			String time = RequestSigner.getTime();
			RequestQueue mQueue = BaseApplication.getInstance()
					.getRequestQueue();
			PostRequest stringRequest = new PostRequest(
					ConfigManager.getInstance().getProperties()
							.getProperty("memberapi")
							+ "/mobile/qzbank/getPointsByErrorQuestion.shtm",
					new WrongPointsListener(this), new LoadErrorListener(context, loadingDialog));
			Map<String, String> params = stringRequest.getParams();
			params.put("uid", uid);
			params.put("courseid", siteCourseId);
			// The range is fixed at startIndex "1" and endIndex "10" on every call; no code here
			// changes it.
			params.put("startIndex", "1");
			params.put("endIndex", "10");
			params.put("time", time);
			// pkey is signed from the same time string sent as "time", so the pair must come from
			// one getTime() call.
			params.put("pkey", RequestSigner.sign(time));
			params.put("majorid", ConfigManager
					.getInstance().getProperties().getProperty("majorid"));
			mQueue.add(stringRequest);
		}
	}

	private void requestFavoritePoints() {
		if (NetUtil.isNetworkAvailable(context)) {
			String time = RequestSigner.getTime();
			RequestQueue mQueue = BaseApplication.getInstance()
					.getRequestQueue();
			PostRequest stringRequest = new PostRequest(
					ConfigManager.getInstance().getProperties()
							.getProperty("memberapi")
							+ "/mobile/qzbank/getPointsByFavoriteQuestion.shtm",
					new FavoritePointsListener(this), new LoadErrorListener(context, loadingDialog));
			Map<String, String> params = stringRequest.getParams();
			params.put("uid", uid);
			params.put("courseid", siteCourseId);
			params.put("startIndex", "1");
			params.put("endIndex", "10");
			params.put("time", time);
			params.put("pkey", RequestSigner.sign(time));
			params.put("majorid", ConfigManager.getInstance().getProperties()
					.getProperty("majorid"));
			mQueue.add(stringRequest);
		}
	}

	/**
	 * Read by onItemClick to turn a row position into a point; while null or empty, a tap shows a
	 * network-error toast instead of loading.
	 */
	ArrayList<KnowledgePoint> wrongPoints;
	ArrayList<KnowledgePoint> favoritePoints;
	ArrayList<String> pendingIds;
	LoadingDialog loadingDialog;
	private KnowledgePoint selectedPoint;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_favorite:
			if (NetUtil.isNetworkAvailable(context)) {
				if (favoritePoints != null && favoritePoints.size() != 0) {
					// The row position indexes straight into favoritePoints, so that list must
					// keep the same order as the rows on screen.
					selectedPoint = favoritePoints.get(position);
					requestFavoriteQuestionsByPoint();
				} else {
					ToastUtil.show(context, "网络连接异常，请检查网络后重试");
				}
			} else {
				Toast.makeText(context, "当前网络中断，请检查网络后重试", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.lv_wrong:
			if (NetUtil.isNetworkAvailable(context)) {
				if (wrongPoints != null && wrongPoints.size() != 0) {
					// As above, wrongPoints must keep the row order of lv_wrong for position to
					// pick the tapped point.
					selectedPoint = wrongPoints.get(position);
					requestWrongQuestionsByPoint();
				} else {
					ToastUtil.show(context, "网络连接异常，请检查网络后重试");
				}
			} else {
				Toast.makeText(context, "当前网络中断，请检查网络后重试", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	private void requestWrongQuestionsByPoint() {
		// A new dialog replaces the shared field before the network check, and this is the dialog
		// handed to LoadErrorListener.
		loadingDialog = LoadingDialog.create(this);
		loadingDialog.setMessage("正在获取题目信息...");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		if (NetUtil.isNetworkAvailable(context)) {
			String time = RequestSigner.getTime();
			RequestQueue mQueue = BaseApplication.getInstance().getRequestQueue();
			PostRequest stringRequest = new PostRequest(
					ConfigManager.getInstance().getProperties().getProperty("memberapi")
							+ "/mobile/qzbank/getErrorQuestionInfosByPoint.shtm",
							new WrongQuestionsListener(this), new LoadErrorListener(context, loadingDialog));
			Map<String, String> params = stringRequest.getParams();
			params.put("uid", uid);
			params.put("courseid", siteCourseId);
			params.put("startIndex", "1");
			params.put("endIndex", "10");
			params.put("time", time);
			params.put("pkey", RequestSigner.sign(time));
			params.put("majorid", ConfigManager.getInstance().getProperties().getProperty("majorid"));
			// The point id comes from the selectedPoint that onItemClick stored just before
			// calling this method.
			params.put("pointid", selectedPoint.getPointId());
			mQueue.add(stringRequest);
		}
	}

	private void requestFavoriteQuestionsByPoint() {
		loadingDialog = LoadingDialog.create(this);
		loadingDialog.setMessage("正在获取题目信息...");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		if (NetUtil.isNetworkAvailable(context)) {
			String time = RequestSigner.getTime();
			RequestQueue mQueue = BaseApplication.getInstance()
					.getRequestQueue();
			PostRequest stringRequest = new PostRequest(
					ConfigManager.getInstance().getProperties()
							.getProperty("memberapi")
							+ "/mobile/qzbank/getFavQuestionInfosByPoint.shtm",
					new FavoriteQuestionsListener(this), new LoadErrorListener(context, loadingDialog));
			Map<String, String> params = stringRequest.getParams();
			params.put("uid", uid);
			params.put("courseid", siteCourseId);
			params.put("startIndex", "1");
			params.put("endIndex", "10");
			params.put("time", time);
			params.put("pkey", RequestSigner.sign(time));
			params.put("majorid", ConfigManager.getInstance().getProperties()
					.getProperty("majorid"));
			// selectedPoint is set in onItemClick just before this call, so it is non-null
			// here.
			params.put("pointid", selectedPoint.getPointId());
			mQueue.add(stringRequest);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code and the AppSettings refresh flag decide the refresh; resultCode
		// and data are not read.
		if (requestCode == 2000) {
			if (AppSettings.getInstance().isRefreshNeeded()) {
				refreshTabState();
			}
		}
	}

	/**
	 * Returns true when a network request was started, and false when the local cache was used.
	 * Offline with an empty cache, the dialog closes and the list is left unchanged.
	 */
	private boolean loadWrongList() {
		boolean needNetwork = false;
		// Each call creates a new dialog. The null and isShowing checks keep show() from running
		// on a missing dialog or one already shown.
		loadingDialog = LoadingDialog.create(this);
		if (loadingDialog != null) {
			loadingDialog.setMessage("正在获取错题列表...");
			loadingDialog.setCanceledOnTouchOutside(false);
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
		if (NetUtil.isNetworkAvailable(context)) {
			requestWrongPoints();
			needNetwork = true;
		} else {
			// Type "0" asks the local store for wrong-question points; favorites use "1".
			ArrayList<KnowledgePoint> list = new QuestionDao(context)
					.queryQuestions(uid, siteCourseId, "0");
			if (list != null && list.size() > 0) {
				wrongListView.setAdapter(WrongQuestionAdapter.create(context,
						list));
				// The refresh flag is cleared only when the cache gave a non-empty list, so an
				// empty cache leaves a later refresh still pending.
				AppSettings.getInstance().setRefreshNeeded(false);
			}
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		return needNetwork;
	}

	/**
	 * Same flow as loadWrongList for the favorites tab: true when a server request started, false
	 * when the local cache with type "1" was used.
	 */
	private boolean loadFavoriteList() {
		boolean needNetwork = false;
		loadingDialog = LoadingDialog.create(this);
		if (loadingDialog != null) {
			loadingDialog.setMessage("正在获取收藏题列表...");
			loadingDialog.setCanceledOnTouchOutside(false);
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
		if (NetUtil.isNetworkAvailable(context)) {
			requestFavoritePoints();
			needNetwork = true;
		} else {
			ArrayList<KnowledgePoint> list = new QuestionDao(context)
					.queryQuestions(uid, siteCourseId, "1");
			if (list != null && list.size() > 0) {
				favoriteListView.setAdapter(WrongQuestionAdapter.create(
						context, list));
				AppSettings.getInstance().setRefreshNeeded(false);
			}
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		return needNetwork;
	}

}
