/*
 * Shows exam text in a WebView that first loads a bundled HTML page, then hands it strings by
 * running setContent or setParent through javascript: URLs. Until PageLoadClient sees
 * onPageFinished, those calls are instead posted to handler 100 ms later as messages 1 and 2
 * carrying the text. Page alerts are confirmed without a dialog.
 */
package com.obdera.chinaacc.exam.zjkj.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ExamView extends WebView {
	private JavaScriptInterface jsInterface;
	/**
	 * Created with the instance fields, after super(context) returns and before init() runs.
	 */
	private Handler handler = new ExamViewHandler(this);
	private boolean pageLoaded = false;

	public ExamView(Context context) {
		super(context);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	public void init() {
		// 支持JavaScript
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(true);
		// 设置滚动
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.setWebViewClient(new PageLoadClient());
		this.setWebChromeClient(new WebChromeAlertClient());

		jsInterface = new JavaScriptInterface();
		// 将JS的功能管理器交给了JavaScriptInterface类来管理
		this.addJavascriptInterface(jsInterface, "js");
		this.loadUrl("file:///android_asset/ExamView.html");
	}

	public void loadContent(String content) {
		// pageLoaded is never reset, so after the first finished load every call goes straight to
		// the page.
		if (pageLoaded) {
			this.loadUrl("javascript:setContent('"
					+ com.obdera.lib.util.EscapeUtil.escape(content) + "')");
		} else {
			// 页面未加载完成，稍后重试
			Message msg = handler.obtainMessage(1, content);
			handler.sendMessageDelayed(msg, 100);
		}
	}

	public void loadParent(String content) {
		if (pageLoaded) {
			this.loadUrl("javascript:setParent('"
					+ com.obdera.lib.util.EscapeUtil.escape(content) + "')");
		} else {
			Message msg = handler.obtainMessage(2, content);
			handler.sendMessageDelayed(msg, 100);
		}
	}

	class JavaScriptInterface {
		/**
		 * 供Js调用的方法
		 */
		@JavascriptInterface
		public void clickOnAndroid() {
			// Interface methods run on the WebView's JavaScript bridge thread, so the work is
			// posted to handler instead of being done here.
			handler.post(new JsClickRunnable(this));
		}

		@JavascriptInterface
		public String unescape(String text) {
			// A failure while unescaping gives the page an empty string instead of an exception.
			String content = "";
			try {
				content = com.obdera.lib.util.EscapeUtil.unescape(text);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return content;
		}

		/** The view the page is shown in. */
		ExamView getView() {
			return ExamView.this;
		}

	}

	final class WebChromeAlertClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Returning true after confirm tells WebView the alert is handled, so no default
			// dialog appears.
			result.confirm();
			return true;
		}
	}

	class PageLoadClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pageLoaded = true;
		}
	}

}
