/*
 * Loads every link the page follows in the same WebView and ties the activity's loading dialog to
 * each page load: it is shown when a page starts and dismissed when the page finishes or fails.
 */
package com.obdera.chinaacc.exam.zjkj.jpush;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdera.chinaacc.exam.zjkj.R;

/**
 * Keeps links inside the WebView, and shows the loading dialog while a page loads.
 */
class WebViewHandler extends WebViewClient {

	private final WebActivity activity;

	WebViewHandler(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true marks the URL as handled by the loadUrl call above, so the WebView does
		// not also load it itself.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.showLoading(activity.getString(R.string.web_loading));
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.dismissLoading();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Dismissing here as well as in onPageFinished means a failed load also closes the dialog.
		activity.dismissLoading();
	}
}
