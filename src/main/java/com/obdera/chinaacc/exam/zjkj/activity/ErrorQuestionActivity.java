/*
 * Hosts two tabs, the wrong-answer record and wrong-answer practice, each running as an embedded
 * activity launched from this activity's own incoming intent retargeted with setClass. onCreate
 * finds the views, binds the back button and tab listener, and then builds the tabs. styleTabs
 * restyles every indicator after creation and again on each tab change, so only the selected tab
 * carries its highlight drawable.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;

/**
 * 错题页面
 */
public class ErrorQuestionActivity extends TabActivity implements
		View.OnClickListener {

	private String[] tabTitles = new String[] { "错题记录", "错题练习" };
	private TabHost tabHost;
	private TabHost.TabSpec recordTabSpec;
	private TabHost.TabSpec practiceTabSpec;
	/**
	 * Both slots start as null because the specs do not exist yet; initTabs fills them.
	 */
	private TabHost.TabSpec[] tabSpecs = { recordTabSpec, practiceTabSpec };
	/**
	 * Tag of the selected tab, updated by the change listener.
	 */
	private String currentTab = "错题记录";
	private ImageButton backButton;
	private RelativeLayout titleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_select);
		initViews();
		bindListeners();
		initTabs();

	}

	public void initViews() {
		tabHost = getTabHost();
		backButton = (ImageButton) findViewById(R.id.ib_back);
		titleLayout = (RelativeLayout) findViewById(R.id.rl_tab_title);

	}

	public void bindListeners() {
		backButton.setOnClickListener(this);

		tabHost.setOnTabChangedListener(new TabChangeListener());
	}

	public void initTabs() {
		for (int i = 0; i < tabTitles.length; i++) {
			tabSpecs[i] = tabHost.newTabSpec(tabTitles[i]);
			tabSpecs[i].setIndicator(tabTitles[i]);

			if (i == 0) {

				// Tab 0 opens CheckErrorQuestionActivity and tab 1 opens DoErrorQuestionActivity,
				// each carrying the extras of the intent that started this screen.
				Intent intent = getIntent();
				intent.setClass(this, CheckErrorQuestionActivity.class);
				tabSpecs[i].setContent(intent);
			} else {
				Intent intent = getIntent();
				intent.setClass(this, DoErrorQuestionActivity.class);
				tabSpecs[i].setContent(intent);
			}

			tabHost.addTab(tabSpecs[i]);
		}
		// 初始化时设置默认显示的TabHost
		tabHost.setCurrentTabByTag(tabTitles[0]);
		styleTabs(tabHost);
	}

	class TabChangeListener implements TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(String tabId) {
			tabHost.setCurrentTabByTag(tabId);
			currentTab = tabId;

			// Restyling on each change moves the highlight drawable to the newly current tab.
			styleTabs(tabHost);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the whole process and menu is consumed, while every other key returns false
		// without calling the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			System.exit(0);
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {
			return true;
		}

		return false;
	}

	private void styleTabs(TabHost host) {

		// For each indicator, the title is centred in its RelativeLayout, padded on the left and
		// given a fixed container height. Index 0 gets the left drawable and index 1 the right
		// one, switching to the highlighted version when that tab is current.
		for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
			View tabView = host.getTabWidget().getChildAt(i);
			TextView tv = (TextView) host.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			// The cast requires the default indicator to place its title inside a RelativeLayout.
			RelativeLayout.LayoutParams constraints = (RelativeLayout.LayoutParams) tv.getLayoutParams();
			constraints.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			constraints.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.TRUE);
			tv.setLayoutParams(constraints);

			tv.setPadding(getResources().getDimensionPixelSize(R.dimen.text_size), 0,
					0, 0);

			tabView.getLayoutParams().height = this.getResources()
					.getDimensionPixelSize(R.dimen.do_error_title);

			if (i == 0) {
				tv.setBackgroundResource(R.drawable.tab_left_normal);
				if (host.getCurrentTab() == 0) {
					tv.setBackgroundResource(R.drawable.tab_left_highlight);
				}

			}
			if (i == 1) {
				tv.setBackgroundResource(R.drawable.tab_right_normal);
				if (host.getCurrentTab() == 1) {
					tv.setBackgroundResource(R.drawable.tab_right_highlight);
				}

			}
			tv.setTextSize(18);
			tv.setTypeface(Typeface.SERIF, Typeface.ITALIC);
			tv.setTextColor(this.getResources().getColorStateList(
					android.R.color.white));
			// The container background is cleared, so only the title's own drawable shows.
			tabView.setBackgroundDrawable(null);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ib_back:
			finish();
			break;
		}

	}

}
