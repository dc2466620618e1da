package com.obdera.chinaacc.exam.zjkj.jpush;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress in the activity's progress bar, hidden once the page is loaded.
 */
class WebChromeHandler extends WebChromeClient {

	private final WebActivity activity;

	WebChromeHandler(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		// Hidden at 100 and shown again on any lower value, so the bar reappears when a new page
		// starts loading.
		activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
		super.onProgressChanged(view, newProgress);
	}
}
