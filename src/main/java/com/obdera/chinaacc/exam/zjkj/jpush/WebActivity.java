/*
 * Shows a web page inside the app, taking its title and address from the launching intent's
 * "Title" and "Url" extras. onCreate binds the views, applies the title and WebView settings,
 * attaches the back button and web clients, and then loads the address. The visible flag is raised
 * in onResume and lowered in onStop, and showLoading reads it to avoid showing the dialog while
 * the screen is stopped.
 */
package com.obdera.chinaacc.exam.zjkj.jpush;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.activity.BaseActivity;
import com.obdera.chinaacc.exam.zjkj.setting.BackClickListener;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;

/**
 * 点击推送消息时显示内嵌web的activity
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
	ProgressBar progressBar;
	private WebView webView;
	private ImageButton backButton;
	private TextView titleView;
	private Intent intent;
	private boolean visible = true;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_web);
		initViews();
		// initWebData reads titleView and webView, so it must run after initViews. initListeners in
		// turn needs backButton and webView.
		initWebData();
		initListeners();
		if (intent != null) {
			String url = intent.getStringExtra("Url");
			// Only http or https addresses are loaded. A null address or one with another scheme
			// leaves the WebView blank, but the address is still logged.
			if (URLUtil.isNetworkUrl(url)) {
				webView.loadUrl(url);
			}
			Log.v("jpush", "web url is " + url);
		}
	}

	/**
	 * loadingDialog is created in initViews, so this must not be called before onCreate has run.
	 */
	protected void dismissLoading() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	protected void showLoading(String msg) {
		if (visible) {
			loadingDialog.setMessage(msg);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		visible = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		visible = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press finishes the activity, and the event is still passed to super, so the
		// base class sees it too.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webView);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		loadingDialog = LoadingDialog.create(this);
	}

	private void initWebData() {
		intent = getIntent();
		if (intent != null) {
			String title = intent.getStringExtra("Title");
			titleView.setText(title);
		}
		// The bar's range is set to 0 to 100; nothing in this class updates it after that.
		progressBar.setMax(100);
		// JavaScript is switched on for this WebView, so it applies to every page the WebView
		// loads.
		webView.getSettings().setJavaScriptEnabled(true);
	}

	private void initListeners() {
		backButton.setOnClickListener(new BackClickListener(this));
		webView.setWebChromeClient(new WebChromeHandler(this));
		webView.setWebViewClient(new WebViewHandler(this));
	}

}
