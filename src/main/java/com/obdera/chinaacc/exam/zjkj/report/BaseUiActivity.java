/*
 * Base for report screens that fixes the start-up order. onCreate sets the layout, fills context,
 * application, uid and siteCourseId, measures the screen, and then runs findViews, initPages,
 * initListeners and loadData in that order. Subclasses can therefore rely on those fields and on
 * the static screen values from findViews onward. The screen values are static, so every instance
 * overwrites the same shared fields. One loading dialog is created on demand and dropped by
 * dismissLoading, so the first showLoading after a dismiss builds a fresh dialog.
 */
package com.obdera.chinaacc.exam.zjkj.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.obdera.chinaacc.exam.zjkj.activity.ModelApplication;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.lib.widget.ToastUtil;

public abstract class BaseUiActivity extends BaseActivity implements
		View.OnClickListener {
	public static int screenHeight = 0;
	public static int screenWidth = 0;
	/**是否是大屏幕*/
	public static boolean isLargeScreen = false;
	/**缩放比例*/
	public static float scale;
	/**屏幕密度*/
	public static float density;

	public static int screenDensityDpi;

	public static float heightScale, widthScale;
	/** 当前进入的application */
	protected ModelApplication application;
	protected Context context;

	protected String uid;

	protected String siteCourseId;

	/**加载对话框*/
	protected LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		initCommonFields();
		initScreenMetrics();
		initViews();
	}

	/** 初始化页面所要的数据. */
	private void initViews() {
		findViews();
		initPages();
		initListeners();
		loadData();
	}

	private void initCommonFields() {
		context = this;
		application = (ModelApplication) context.getApplicationContext();
		uid = AppSettings.getInstance().getUid();
		siteCourseId = AppSettings.getInstance().getSiteCourseId();
	}

	/**
	 * Registers this activity as the click handler of each view. Every view passed must be
	 * non-null; a null or empty array does nothing.
	 */
	protected void setClickListeners(View... views) {
		if (views != null && views.length > 0) {
			for (View v : views) {
				v.setOnClickListener(this);
			}
		}
	}

	protected abstract void initListeners();

	protected abstract void initPages();

	protected abstract void loadData();

	@Override
	protected void initData() {

	}

	@Override
	protected void bindEvents() {

	}

	@Override
	protected void release() {
	}

	@Override
	protected abstract void initContentView();

	@Override
	protected abstract void findViews();

	public void showToast(int resId) {
		ToastUtil.show(this, resId);
	}

	/**
	 * 网络是否可用
	 */
	protected boolean isNetworkAvailable() {
		// Reads context, so it works only after initCommonFields has run in onCreate. The network
		// counts as usable only when there is an active network that reports itself available.
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				return true;
			}
		}
		return false;
	}

	protected LoadingDialog getLoadingDialog() {
		// A dialog kept from an earlier call is dismissed before it is returned, so callers get it
		// hidden and can set a new message before showing it.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(context);
			loadingDialog.setCanceledOnTouchOutside(false);
		} else {
			loadingDialog.dismiss();
		}
		return loadingDialog;
	}

	/** 显示通用弹出框 */
	protected void showLoading(String message) {
		getLoadingDialog().setMessage(message);
		loadingDialog.show();
	}

	/** 关闭通用弹出框 */
	protected void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}

	private void initScreenMetrics() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Width and height are swapped when needed so that width is always the shorter side, which
		// makes the results the same in either orientation.
		if (screenWidth > screenHeight) {
			int temp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = temp;
		}
		density = this.getResources().getDisplayMetrics().density;
		screenDensityDpi = this.getResources().getDisplayMetrics().densityDpi;
		// 将手机分成两类，一类是大屏幕手机
		if (Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight)
				/ (160 * density) > 6) {
			isLargeScreen = true;
		} else {
			isLargeScreen = false;
		}

		if (isLargeScreen) {
			scale = 1;
		} else {
			scale = screenWidth / 480f;
		}
		// Unlike scale, these ratios against a 480x800 base are set on large screens too. For
		// example, 1080x1920 gives a widthScale of 2.25 and a heightScale of 2.4.
		widthScale = screenWidth / 480f;
		heightScale = screenHeight / 800f;
	}
}
