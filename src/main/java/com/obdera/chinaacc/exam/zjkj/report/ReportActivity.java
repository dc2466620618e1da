/*
 * Shows an ability report as five swipeable pages: a trend chart, then four ring pages that take
 * report items. Start-up follows BaseUiActivity. findViews also sets the title, fills the first
 * dot and checks for the no-data case; initPages builds the pages and the indicator dots; loadData
 * fetches from the server when online and otherwise reads the local QuestionDao. The back button
 * and the left and right arrows go through onClick, and the dots are redrawn after each arrow
 * press. Server requests are signed by addSignedParams with a hash of uid, time and a configured
 * key.
 */
package com.obdera.chinaacc.exam.zjkj.report;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.adapter.ExamViewPageAdapter;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.ReportItem;
import com.obdera.chinaacc.exam.zjkj.entity.TrendResult;
import com.obdera.chinaacc.exam.zjkj.report.widget.CyclePage;
import com.obdera.chinaacc.exam.zjkj.report.widget.TrendChartPage;
import com.obdera.chinaacc.exam.zjkj.request.ReportRequest;
import com.obdera.chinaacc.exam.zjkj.request.TrendRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ReportActivity extends BaseUiActivity {

	List<ReportItem> reportItems;

	boolean reportRequested = false;

	private CyclePage cyclePage;

	private List<View> pages;
	ViewPager pager;

	private Button backButton;

	private ImageView leftPagerButton;

	private ImageView rightPagerButton;

	private ImageView pointOne;

	private ImageView pointTwo;

	private ImageView pointThree;

	private ImageView pointFour;

	private ImageView pointFive;

	private List<ImageView> pointViews;
	TrendChartPage trendChartPage;

	@Override
	protected void initContentView() {
		this.setContentView(R.layout.activity_report);

	}

	@Override
	protected void findViews() {
		backButton = (Button) findViewById(R.id.backButton);
		leftPagerButton = (ImageView) findViewById(R.id.to_left_pager_img);
		rightPagerButton = (ImageView) findViewById(R.id.to_right_pager_img);
		pointOne = (ImageView) findViewById(R.id.small_point_one);
		pointTwo = (ImageView) findViewById(R.id.small_point_two);
		pointThree = (ImageView) findViewById(R.id.small_point_three);
		pointFour = (ImageView) findViewById(R.id.small_point_four);
		pointFive = (ImageView) findViewById(R.id.small_point_five);
		pager = (ViewPager) findViewById(R.id.report_viewpager);
		// This runs this class's own initViews, not the private one in BaseUiActivity. pointViews
		// does not exist yet at this point, which is why the first dot is set directly.
		initViews();
	}

	private void initViews() {
		TextView header = (TextView) findViewById(R.id.titlebarTextView);
		header.setText("\u80fd\u529b\u8bc4\u4f30\u62a5\u544a"); // 显示标题

		pointOne.setImageResource(R.drawable.roung_button_gray);
		// A missing extra reads as 0, which shows nothing.
		int assessedNum = getIntent().getIntExtra("assessedValue", 0);
		showNoDataAlert(assessedNum);
	}

	@Override
	protected void initPages() {

		// The dots are added in the same order as pages below, so dot i marks page i.
		// updatePointIndicator relies on this pairing.
		pointViews = new ArrayList<ImageView>();
		pointViews.add(pointOne);
		pointViews.add(pointTwo);
		pointViews.add(pointThree);
		pointViews.add(pointFour);
		pointViews.add(pointFive);

		pages = new ArrayList<View>();
		// The trend chart goes in at index 0, and the CyclePages take indexes 1 to 4, which
		// showReportItems fills by page index.
		trendChartPage = new TrendChartPage(context, pager);
		CyclePage rhythmPage = new CyclePage(context);
		CyclePage technicalPage = new CyclePage(context);
		CyclePage knowledgePage = new CyclePage(context);
		CyclePage scorePage = new CyclePage(context);

		pages.add(trendChartPage);
		pages.add(rhythmPage);
		pages.add(technicalPage);
		pages.add(knowledgePage);
		pages.add(scorePage);

		ExamViewPageAdapter adapter = new ExamViewPageAdapter(pages);
		pager.setAdapter(adapter);

	}

	@Override
	protected void initListeners() {
		setClickListeners(backButton, leftPagerButton, rightPagerButton);
		pager.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	protected void loadData() {
		// Server data needs both a live connection and online mode, and both requests are queued
		// under a single loading message. Otherwise cached trend points and report items are read
		// from the local database, and a null trend result leaves the chart unset.
		if (isNetworkAvailable() && AppSettings.getInstance().isOnlineMode()) {
			showLoading(getString(R.string.data_loading));
			requestReportData();
			requestTrendData();
		} else {
			TrendResult result = new QuestionDao(context).getTrendResult(uid, siteCourseId);
			if (result != null) {
				trendChartPage.setTrendData(result.getUserPoints(), result.getAllPoints());
			}
			reportItems = new QuestionDao(context)
					.getReportItems(uid, siteCourseId);
			showReportItems(reportItems);
		}
	}

	/**
	 * The listener is built at field initialisation, before onCreate, so it already exists when
	 * initListeners attaches it.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(
			this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.to_left_pager_img:
			showPreviousPage();
			break;
		case R.id.to_right_pager_img:
			showNextPage();
			break;
		default:
			break;
		}
	}

	private void showPreviousPage() {
		int position = pager.getCurrentItem();
		// On the first page the pager stays where it is and a toast says so.
		if (position > 0)
			pager.setCurrentItem(position - 1);
		else {
			showToast(R.string.the_first_page);
		}
		updatePointIndicator();
	}

	private void showNextPage() {
		int position = pager.getCurrentItem();
		// For pager positions 0 to 4 this check always passes, so a move is always requested. On
		// the last page, setCurrentItem(5) is clamped by ViewPager to its final page, so the page
		// stays and the last-page toast is shown.
		if (position < pages.size()) {
			pager.setCurrentItem(position + 1);
		}
		if (position == pages.size() - 1) {
			showToast(R.string.the_last_page);
		}
		updatePointIndicator();
	}

	/**
	 * Fills the dot whose index equals the pager's current item and shows every other dot hollow.
	 */
	final void updatePointIndicator() {
		int position = pager.getCurrentItem();
		for (int i = 0; i < pointViews.size(); i++) {
			ImageView imgView = pointViews.get(i);
			if (i == position) {
				imgView.setImageResource(R.drawable.roung_button_gray);
			} else {
				imgView.setImageResource(R.drawable.hollowround_button_gray);
			}
		}
	}

	private void requestReportData() {
		ReportRequest reportRequest = new ReportRequest(context,
				new ReportSuccessListener(this), new ReportErrorListener(this));
		addSignedParams(reportRequest.getRequestParams());
		BaseApplication.getInstance().getRequestQueue().add(reportRequest);

	}

	final void requestTrendData() {
		TrendRequest trendRequest = new TrendRequest(context,
				new TrendSuccessListener(this), new TrendErrorListener(this));
		addSignedParams(trendRequest.getRequestParams());
		// Only this method sets reportRequested; requestReportData leaves it unchanged.
		reportRequested = true;
		BaseApplication.getInstance().getRequestQueue().add(trendRequest);
	}

	/***
	 * 显示报告数据
	 * 
	 * @param list
	 *            报告数据
	 */
	void showReportItems(List<ReportItem> list) {

		// Each item's page index selects its page and must be 1 to 4. Index 0 holds the
		// TrendChartPage, which the CyclePage cast would reject, and values outside 0 to 4 fall
		// outside pages. A null or empty list leaves every page as built.
		if (list != null && list.size() > 0) {
			for (ReportItem reportItem : list) {
				cyclePage = (CyclePage) pages.get(reportItem.getPageIndex());
				cyclePage.bindReport(reportItem.getPageIndex(), reportItem);
			}
		} else {
			return;
		}
	}

	private Map<String, String> addSignedParams(Map<String, String> params) {
		// The signature is built from the same local uid that is sent, so the uid parameter and
		// the uid inside pkey always agree. pkey is HashUtil.hash of uid, then time, then the
		// personalkey property, joined together. Entries are written into the passed map, and the
		// callers ignore the return value, so the entries count only through that map.
		String curTime = com.obdera.lib.util.DateUtil.format(new Date());
		String uid = AppSettings.getInstance()
				.getUid();
		String pkey = com.obdera.lib.crypto.HashUtil.hash(uid + curTime
				+ ConfigManager.getInstance().getProperties()
						.getProperty("personalkey"));

		params.put("time", curTime);
		params.put("uid", uid);
		params.put("pkey", pkey);
		params.put("sitecourseid", AppSettings.getInstance().getSiteCourseId());
		return params;
	}

	@Override
	protected void refresh() {

	}

	/**
	 * 显示没有数据的弹出框
	 */
	private void showNoDataAlert(int assessedNum) {
		// This runs during findViews, so the toast can appear before any report data has loaded.
		if (assessedNum == -2) {
			showToast(R.string.no_data_alert);
		}
	}
}
