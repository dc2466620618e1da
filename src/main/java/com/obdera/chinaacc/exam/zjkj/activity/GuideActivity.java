/*
 * Shows a three-page introduction in a ViewPager. Only the last page has buttons: start and
 * register. Start opens SubjectActivity when the network is up. Register opens RegisterActivity
 * for a result, and the guide closes if that result matches. onResume and onPause report the
 * session to Umeng analytics.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.adapter.KnowledgeViewPageAdapter;
import com.obdera.chinaacc.exam.zjkj.util.NetworkHint;
import com.obdera.lib.util.NetUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener {

	private Context context = this;

	private ViewPager viewPager;
	private List<View> pageViews;
	private Button startButton;
	private Button registerButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		pageViews = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// Pages go into the pager in list order, so page3, the only page with the buttons, is the
		// last one swiped to.
		View page1 = View.inflate(context, R.layout.activity_guide1, null);
		pageViews.add(page1);

		View page2 = View.inflate(context, R.layout.activity_guide2, null);
		pageViews.add(page2);

		View page3 = View.inflate(context, R.layout.activity_guide3, null);
		startButton = (Button) page3.findViewById(R.id.ib_start);
		registerButton = (Button) page3.findViewById(R.id.ib_register);
		pageViews.add(page3);

		viewPager.setAdapter(KnowledgeViewPageAdapter.newInstance(context,
				viewPager, pageViews));

		startButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_start:
			if (NetUtil.isNetworkAvailable(context)) {
				// The guide flag is set only when the network is available. Offline, the guide
				// stays unmarked and the network hint shows instead.
				AppSettings.getInstance().setGuideFlag("1");
				// Finishing the guide before opening the subject screen takes the guide off the
				// back stack, so Back from SubjectActivity does not come back here.
				finish();
				startActivity(new Intent(context, SubjectActivity.class));
			} else
				NetworkHint.show(context);
			break;
		case R.id.ib_register:
			Intent intent = new Intent(context, RegisterActivity.class);
			// The extra "flag" is set to "guideIn", and request code 2000 is the code matched in
			// onActivityResult.
			intent.putExtra("flag", "guideIn");
			startActivityForResult(intent, 2000);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The guide closes only when both the request code and the result code are 2000. Any other
		// result, such as RESULT_CANCELED (0) after Back, keeps the guide open.
		if (requestCode == 2000
				&& resultCode == 2000) {
			finish();
		}
	}
}
