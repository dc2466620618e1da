/*
 * Shows the registration agreement in a WebView. The preference "RegisterAgreement" defaults to
 * true. If it is still true and there is no network, only a toast is shown; otherwise it is set to
 * false. The page then always loads with cache-first mode, so once the flag is cleared, offline
 * visits skip the toast and rely on any cached copy.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.widget.ToastUtil;

public class UserRegisterAgreementActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_agreement);

		// Views must be bound before listeners, because bindListeners uses backButton.
		bindViews();

		bindListeners();

		loadAgreement();
	}

	private void bindViews() {
		webView = (WebView) findViewById(R.id.webview);
		backButton = (ImageButton) findViewById(R.id.ib_back);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
	}

	private void loadAgreement() {
		if (shouldShowAgreement() && !NetUtil.isNetworkAvailable(activityContext)) {
			ToastUtil.show(activityContext, "请连接网络");
		} else {
			// The result is discarded; the call only comes before the use of the static
			// preferences field, as in shouldShowAgreement.
			AppSettings.getInstance();
			// commit writes the cleared flag synchronously before the page loads.
			AppSettings.preferences.edit().putBoolean("RegisterAgreement", false).commit();
		}
		
		// LOAD_CACHE_ELSE_NETWORK uses a cached copy, even an expired one, and goes to the network
		// only when none is cached.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.loadUrl("http://www.exam-portal.example/xieyi/tk_ydb.shtml");
	}

	private boolean shouldShowAgreement() {
		AppSettings.getInstance();
		return AppSettings.preferences.getBoolean("RegisterAgreement", true);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity handles the click first, then the back button finishes this screen.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		}
	}

}
