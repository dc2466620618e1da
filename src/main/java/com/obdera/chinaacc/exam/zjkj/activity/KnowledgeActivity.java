/*
 * Shows a course's knowledge points in two tabs: an expandable chapter list and a pager with one
 * page per star level, from five stars down to one. On creation it shows a loading dialog, then
 * either posts a signed center-info request when the network is up or builds the views straight
 * from QuestionDao. refreshChapters parses a center-info response and builds the same views from
 * the database. Tapping a chapter child or a star-list item checks the network and Wi-Fi-only
 * settings, then opens ExamActivity with request code 5000, and that result triggers a percentage
 * request for the chosen point. The loading steps overwrite the shared fields pageViews,
 * pointAdapters, chapterTree and loadingDialog, and the click handlers overwrite selectedPoint and
 * currentPage.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.adapter.ChapterExpandAdapter;
import com.obdera.chinaacc.exam.zjkj.adapter.KnowledgeViewPageAdapter;
import com.obdera.chinaacc.exam.zjkj.adapter.PointListAdapter;
import com.obdera.chinaacc.exam.zjkj.entity.ChapterTree;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KnowledgeActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, ExpandableListView.OnChildClickListener {

	private Button chapterTabButton, esotericaTabButton;
	private LinearLayout esotericaLayout;
	private RelativeLayout chapterLayout;
	private View chapterView;
	RatingBar ratingBar;
	ExpandableListView chapterListView;
	private ImageButton backButton;
	com.obdera.chinaacc.exam.zjkj.entity.SiteCourse siteCourse;
	private com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint selectedPoint;
	Context context = this;
	ChapterTree chapterTree;
	KnowledgeViewPageAdapter pageAdapter;
	List<View> pageViews;
	List<PointListAdapter> pointAdapters;
	ViewPager viewPager;
	com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog loadingDialog;
	ChapterExpandAdapter chapterAdapter;
	ArrayList<com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint> points;
	/**
	 * Pager index applied after each rebuild. startPointExam records the page the user left from,
	 * and startExam resets it to -1.
	 */
	int currentPage = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge);
		// initViews must run first, because initKnowledgeData calls setDivider on chapterListView.
		// loadChapterData runs last, because it needs siteCourse and the fresh page lists.
		initViews();
		initKnowledgeData();
		bindListeners();
		loadChapterData();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Looks up the tab buttons, the pager and both tab layouts from activity_knowledge, and
	 * inflates a chapter page view separately.
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ib_back);
		chapterTabButton = (Button) findViewById(R.id.bt_chapter);
		esotericaTabButton = (Button) findViewById(R.id.bt_esoterica);
		viewPager = (ViewPager) findViewById(R.id.vp_knowledge);
		chapterView = View.inflate(context, R.layout.viewpager_simulation_chapter, null);
		chapterListView = (ExpandableListView) findViewById(R.id.elv_chapter);
		esotericaLayout = (LinearLayout) findViewById(R.id.ll_esoterica);
		chapterLayout = (RelativeLayout) findViewById(R.id.rl_chapter);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		chapterTabButton.setOnClickListener(this);
		esotericaTabButton.setOnClickListener(this);
		chapterListView.setOnChildClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	private void initKnowledgeData() {
		// Expects the launching intent to carry a serializable SiteCourse under "siteCourse". The
		// loaders, the requests and the exam launches all read its course id.
		siteCourse = (com.obdera.chinaacc.exam.zjkj.entity.SiteCourse) getIntent().getExtras().getSerializable("siteCourse");
		pageViews = new ArrayList<View>();
		pointAdapters = new ArrayList<PointListAdapter>();
		chapterListView.setDivider(null);

	}

	/**
	 * The dialog created here is dismissed later, by loadChaptersOffline or by refreshChapters.
	 */
	private void loadChapterData() {
		loadingDialog = com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog.create(context);
		if (loadingDialog != null) {
			loadingDialog.setMessage("正在努力加载...");
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}
		if (com.obdera.lib.util.NetUtil.isNetworkAvailable(context)) {
			loadChaptersOnline();
		} else {
			loadChaptersOffline();
		}

	}

	/**
	 * Builds both tabs from the local database alone, without a network round trip.
	 */
	private void loadChaptersOffline() {
		com.obdera.chinaacc.exam.zjkj.db.QuestionDao questionDao = new com.obdera.chinaacc.exam.zjkj.db.QuestionDao(context);
		// siteCourseId is not declared here, so it comes from BaseActivity.
		chapterTree = questionDao.getChapterTree(siteCourseId);
		// Both the chapter list and the point lists must be non-empty; otherwise the dialog is
		// closed and a toast asks the user to go online.
		if (chapterTree.getChapters().size() != 0 && chapterTree.getPointLists().size() != 0) {
			chapterAdapter = new ChapterExpandAdapter( context,
					chapterListView, chapterTree);
			chapterListView.setAdapter(chapterAdapter);
			chapterListView.setGroupIndicator(null);
			View pointView;
			ListView listView;
			// Counts down, so pages run from highest star to lowest, and page index 0 holds the
			// five-star points when that level has any.
			for (int star = 5; star > 0; star--) {
				points = questionDao.getPointsByStar(siteCourse.getCourseId(), star);
				pointView = View
						.inflate(context, R.layout.viewpager_simulation_mastery, null);
				ratingBar = (RatingBar) pointView.findViewById(R.id.rb_top_star);
				ratingBar.setRating(star);
				listView = (ListView) pointView.findViewById(R.id.lv_mastery);
				listView.setOnItemClickListener(new PointClickListener(this));
				// The skip comes after the view is built, so an empty star level gets no page. For
				// example, if four-star is empty, the pages are 5, 3, 2, 1, and index 1 is the
				// three-star list.
				if (points == null || points.size() == 0) {
					continue;
				}

				PointListAdapter pointListAdapter = new PointListAdapter(
						context, points);
				listView.setAdapter(pointListAdapter);
				listView.setDivider(null);
				pointAdapters.add(pointListAdapter);
				pageViews.add(pointView);
			}
			pageAdapter = KnowledgeViewPageAdapter.newInstance(context, viewPager, pageViews);
			viewPager.setAdapter(pageAdapter);
			loadingDialog.dismiss();
			// Restores the page recorded by startPointExam. On first load, or after startExam, the
			// value passed is -1.
			viewPager.setCurrentItem(currentPage);
		} else {
			loadingDialog.dismiss();
			com.obdera.lib.widget.ToastUtil.show(context, "请联网获取知识点数据");
		}

	}

	private void loadChaptersOnline() {
		// Fresh lists, so the rebuild in refreshChapters appends pages to empty lists rather than
		// adding to pages from an earlier load.
		pageViews = new ArrayList<View>();
		pointAdapters = new ArrayList<PointListAdapter>();
		String time = com.obdera.chinaacc.exam.zjkj.util.RequestSigner.getTime();
		// The last update time stored for this course is sent so the server can compare it.
		String updateTime = com.obdera.chinaacc.exam.zjkj.config.AppSettings.getInstance().getUpdateTime(siteCourse.getCourseId());
		com.android.volley.RequestQueue requestQueue = BaseApplication
				.getInstance().getRequestQueue();
		com.obdera.chinaacc.exam.zjkj.util.PostRequest request = new com.obdera.chinaacc.exam.zjkj.util.PostRequest(
				ConfigManager.getInstance().getProperties()
						.getProperty("memberapi")
						+ "/mobile/qzbank/getCenterInfo4CTA.shtm",
				new CenterInfoListener(this), new CenterInfoErrorListener(this));
		// The parameters are written into the map returned by request.getParams() before the
		// request is queued, so they must be added before requestQueue.add.
		Map<String, String> params = request.getParams();
		params.put("uid", uid);
		params.put("courseid", siteCourse.getCourseId());
		params.put("flag", "1");
		params.put("time", time);
		params.put("updatetime", updateTime);
		// pkey is derived from the same time value sent as "time", so both must come from one
		// getTime call.
		params.put("pkey", com.obdera.chinaacc.exam.zjkj.util.RequestSigner.sign(time));
		params.put("majorid", ConfigManager.getInstance().getProperties().getProperty("majorid"));

		// Logs the full GET-style URL with all parameters, even though the request itself is a
		// POST.
		Logger.info("url", UrlUtil.buildUrl(ConfigManager.getInstance()
				.getProperties().getProperty("memberapi")
				+ "/mobile/qzbank/getCenterInfo4CTA.shtm", params));
		// Queued only after every parameter has been put into the map.
		requestQueue.add(request);
	}

	final void deleteChapterRecord(String chapterId) {
		com.obdera.chinaacc.exam.zjkj.db.QuestionDao questionDao = new com.obdera.chinaacc.exam.zjkj.db.QuestionDao(context);
		questionDao.deleteChapter(chapterId);
	}

	
	/**
	 * A null or empty response is not parsed, and the views are rebuilt from whatever the database
	 * already holds.
	 */
	final void refreshChapters(String response) {
		if(response != null && !"".equals(response)){
			com.obdera.chinaacc.exam.zjkj.parser.CenterInfoParser.getInstance(context).parse(response);
		}

		com.obdera.chinaacc.exam.zjkj.db.QuestionDao questionDao;
		questionDao = new com.obdera.chinaacc.exam.zjkj.db.QuestionDao(
				context);
		chapterTree = questionDao.getChapterTree(siteCourseId);
		// With no tree, an empty ChapterTree is used and the chapter list keeps its previous
		// adapter. onChildClick then indexes this empty tree.
		if (chapterTree == null) {
			chapterTree = new ChapterTree();
		} else {

			chapterAdapter = new ChapterExpandAdapter( context, chapterListView, chapterTree);
			chapterListView.setAdapter(chapterAdapter);
		}
		
		
		/**
		 * 设置不显示分组的显示标识
		 */
		chapterListView.setGroupIndicator(null);

		
		View pointView;
		ListView listView;
		// Same star-page build as the offline path, appending to the lists reset by
		// loadChaptersOnline or loadPointPercentage.
		for (int star = 5; star > 0; star--) {
			/**
			 * 取到某一星级的列表数据,将其设置为ListView的adapter
			 */
			points = questionDao.getPointsByStar(siteCourse.getCourseId(), star);
			pointView = View
					.inflate(context, R.layout.viewpager_simulation_mastery, null);
			ratingBar = (RatingBar) pointView.findViewById(R.id.rb_top_star);
			ratingBar.setRating(star);
			listView = (ListView) pointView.findViewById(R.id.lv_mastery);
			listView.setOnItemClickListener(new PointClickListener(this));
			if (points == null || points.size() == 0) {
				continue;
			}
			PointListAdapter pointListAdapter = new PointListAdapter(
					context, points);
			listView.setAdapter(pointListAdapter);
			listView.setDivider(null);
			pointAdapters.add(pointListAdapter);
			pageViews.add(pointView);
		}
		pageAdapter = KnowledgeViewPageAdapter.newInstance(context, viewPager, pageViews);
		viewPager.setAdapter(pageAdapter);
		// Assumes loadingDialog was set by loadChapterData or loadPointPercentage before this
		// runs.
		loadingDialog.dismiss();
		viewPager.setCurrentItem(currentPage);
	}

	@Override
	public void onClick(View v) {
		// The two tab buttons swap text color and background, and only one of the two layouts
		// stays visible.
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.bt_esoterica:
			chapterTabButton.setTextColor(getResources().getColor(R.color.knowledge_tab_blue));
			chapterTabButton
					.setBackgroundResource(R.drawable.practice_toptab_right_normal);
			esotericaTabButton.setTextColor(Color.WHITE);
			esotericaTabButton
					.setBackgroundResource(R.drawable.practice_toptab_left_highlight);
			esotericaLayout.setVisibility(View.VISIBLE);
			chapterLayout.setVisibility(View.GONE);
			break;
		case R.id.bt_chapter:

			chapterTabButton.setTextColor(Color.WHITE);
			chapterTabButton
					.setBackgroundResource(R.drawable.practice_toptab_right_highlight);
			esotericaTabButton.setTextColor(getResources().getColor(R.color.knowledge_tab_blue));
			esotericaTabButton
					.setBackgroundResource(R.drawable.practice_toptab_left_normal);
			chapterLayout.setVisibility(View.VISIBLE);
			esotericaLayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both exam launches use 5000. The returned intent carries the finished KnowledgePoint
		// under "result", and its percentage is then fetched.
		if (requestCode == 5000) {
			selectedPoint = (com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint) data.getSerializableExtra("result");
			loadPointPercentage(selectedPoint.getPointId());
		} else if (requestCode == 5555) {
			loadChaptersOnline();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// getPointLists is indexed by group and then child, in parallel with getChapters, which
		// startExam reads at the same group position.
		selectedPoint = chapterTree.getPointLists().get(groupPosition)
				.get(childPosition);
		// With a network, the Wi-Fi-only setting blocks the launch on mobile data. Without a
		// network, the launch depends on the database check.
		if (com.obdera.lib.util.NetUtil.isNetworkAvailable(context)) {
			if (com.obdera.chinaacc.exam.zjkj.config.AppSettings.getInstance().isWifiOnly()
					&& !com.obdera.lib.util.NetUtil.isWifiConnected(context)) {
				com.obdera.lib.widget.ToastUtil.show(activityContext, "您设置了wifi下做题,请先连接wifi");
			} else if (selectedPoint == null) {
				return false;
			} else {
				if (com.obdera.lib.util.NetUtil.isNetworkAvailable(context)) {
					startExam(groupPosition);
				} else {
					com.obdera.chinaacc.exam.zjkj.util.NetworkHint.show(context);
				}
			}
		} else {// 未联网
			if (isPointNotDownloaded(selectedPoint)) {// 判断是否已下载
				startExam(groupPosition);
			} else {
				com.obdera.lib.widget.ToastUtil.show(activityContext, "无网络连接，请联网做题");
			}
		}
		// Returns false in every branch, so the click is never reported as handled.
		return false;
	}

	// 启动考试activity
	private void startExam(int groupPosition) {
		// Chapter launches don't record a pager page, so the next rebuild gets -1.
		currentPage = -1;
		Intent intent = new Intent(context, ExamActivity.class);
		intent.putExtra("center", "knowledge");
		intent.putExtra("siteCourse", siteCourse);
		intent.putExtra("point", selectedPoint);
		intent.putExtra("flagCenter", "1");
		// Only the chapter path sends chapterid, taken from the chapter at the clicked group
		// position.
		intent.putExtra("chapterid", chapterTree.getChapters().get(groupPosition).getChapterId());
		startActivityForResult(intent, 5000);
	}

	/**
	 * Returns true exactly when no qz_point row matches this course's siteCourseId with
	 * hasDownload "0" and the given pointID. The offline paths need true to start an exam.
	 */
	private boolean isPointNotDownloaded(com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint p) {
		SQLiteDatabase db = com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper.getDatabase(context);
		Cursor cursor = db.query("qz_point", null,
				"courseID=? and hasDownload=? and pointID=?",
				new String[] { siteCourse.getSiteCourseId(), "0", p.getPointId() }, null, null, null);
		boolean result = cursor.moveToNext();
		cursor.close();
		return !result;
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrolled(int index, float percent, int dist) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Star-list version of onChildClick. The network, Wi-Fi-only and offline checks are the same,
	 * but the launch goes through startPointExam.
	 */
	final void handlePointClick(AdapterView<?> parent, int position) {
		selectedPoint = (com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint) parent
				.getItemAtPosition(position);
		if (com.obdera.lib.util.NetUtil.isNetworkAvailable(context)) {// 已联网
			if (com.obdera.chinaacc.exam.zjkj.config.AppSettings.getInstance().isWifiOnly()
					&& !com.obdera.lib.util.NetUtil.isWifiConnected(context)) {
				com.obdera.lib.widget.ToastUtil.show(activityContext, "您设置了wifi下做题,请先连接wifi");
			} else {
				startPointExam(parent, position);
			}
		} else {// 未联网
			if (isPointNotDownloaded(selectedPoint)) {// 判断是否已下载
				startPointExam(parent, position);
			} else {
				com.obdera.lib.widget.ToastUtil.show(activityContext, "无网络连接，请联网做题");
			}
		}
	}

	private void startPointExam(AdapterView<?> parent, int position) {
		// Reads the item again and skips the launch when the adapter returns null for this
		// position.
		Object object = parent.getItemAtPosition(position);
		if (object != null) {
			selectedPoint = (com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint) object;
			// Saves the visible star page so the rebuild after the exam returns to it.
			currentPage = viewPager.getCurrentItem();
			System.out.println("flag====" + currentPage);
			Intent intent = new Intent(context, ExamActivity.class);
			intent.putExtra("center", "knowledge");
			intent.putExtra("siteCourse", siteCourse);
			intent.putExtra("point", selectedPoint);
			intent.putExtra("flagCenter", "1");
			startActivityForResult(intent, 5000);
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
		}
	}
	
	/**
	 * Resets the page lists and, only when the network is up, shows the dialog and posts a signed
	 * request for one point's percentage. Offline, it sends nothing and the dialog is created but
	 * never shown.
	 */
	public void  loadPointPercentage(String pointId){
		pageViews = new ArrayList<View>();
		pointAdapters = new ArrayList<PointListAdapter>();
		loadingDialog = com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog.create(context);
		if(com.obdera.lib.util.NetUtil.isNetworkAvailable(context)){
			if (loadingDialog != null) {
				loadingDialog.setMessage("正在努力加载...");
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
			}
			String time = com.obdera.chinaacc.exam.zjkj.util.RequestSigner.getTime();
			com.android.volley.RequestQueue requestQueue = BaseApplication
					.getInstance().getRequestQueue();
			com.obdera.chinaacc.exam.zjkj.util.PostRequest request = new com.obdera.chinaacc.exam.zjkj.util.PostRequest(
					ConfigManager.getInstance().getProperties()
							.getProperty("memberapi")
							+ "/mobile/qzbank/getPointPercentage.shtm",
					new PointPercentageListener(this), new PointPercentageErrorListener(this));
			Map<String, String> params = request.getParams();
			params.put("uid", uid);
			params.put("courseid", siteCourse.getCourseId());
			params.put("time", time);
			params.put("pkey", com.obdera.chinaacc.exam.zjkj.util.RequestSigner.sign(time));
			params.put("pointid", pointId);
			requestQueue.add(request);
		}
	}
}
