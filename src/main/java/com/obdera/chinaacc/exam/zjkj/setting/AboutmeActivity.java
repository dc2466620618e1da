/*
 * Shows the about screen: a title, the app version read through AppUtil and four text blocks from
 * string resources, with a back button that closes the screen. onCreate binds the views in
 * initViews before setTexts fills them. onResume and onPause report the screen's visits to the
 * Umeng analytics agent.
 */
package com.obdera.chinaacc.exam.zjkj.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.activity.BaseActivity;
import com.obdera.lib.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

public class AboutmeActivity extends BaseActivity implements View.OnClickListener {
    /** 关于 */
    private TextView titleText;
    private Button backButton;
    private TextView aboutText0;
    private TextView aboutText1;
    private TextView aboutText2;
    private TextView aboutText3;
    private TextView aboutText4;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_aboutme);
        initViews();
        // Must run after initViews, because it writes to the views that initViews looks up; in the
        // reverse order those fields would still be null.
        setTexts();
    }

    protected void initViews() {
        // 标题
        titleText = (TextView) findViewById(R.id.titlebarTextView);
        // 返回按钮
        backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        aboutText0 = (TextView) findViewById(R.id.about_text0);
        aboutText1 = (TextView) findViewById(R.id.about_text1);
        aboutText2 = (TextView) findViewById(R.id.about_text2);
        aboutText3 = (TextView) findViewById(R.id.about_text3);
        aboutText4 = (TextView) findViewById(R.id.about_text4);
        versionText = (TextView) findViewById(R.id.appvesion_text);
    }

    private void setTexts() {
        titleText.setText("关于我们");
        versionText.setText(getVersionName());
        // This view holds only the label, while the version string itself goes into versionText.
        aboutText0.setText("当前版本");
        aboutText1.setText(getString(R.string.about_text1));
        aboutText2.setText(getString(R.string.about_text2));
        aboutText3.setText(getString(R.string.about_text3));
        aboutText4.setText(getString(R.string.about_text4));
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, so every other view falls to the
        // default branch.
        switch (view.getId()) {
        case R.id.backButton:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * 获取当前应用的版本号
     */
    private String getVersionName() {
        return AppUtil.getVersionName(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the analytics agent can mark when the screen is
        // shown and left.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
