/*
 * Login screen that trims and checks the username and password, then, when the network is
 * available, starts a LoginTask that reports back through loginHandler. The register link either
 * opens RegisterActivity or, when the intent's "flag" extra is "guideIn", just closes this screen.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.exam.zjkj.R;

/**
 * 登录类
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	Context context = this;

	EditText usernameInput, passwordInput;
	private ImageButton backButton;

	private TextView registerText;
	private Button loginButton;
	private com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog loadingDialog;

	private String username, password, sessionToken, loginChannel;
	/**
	 * Bound to this activity and handed to every LoginTask so login results come back here.
	 */
	private Handler loginHandler = new LoginHandler(LoginActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		bindListeners();
		initLocalData();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ib_login_back);
		registerText = (TextView) findViewById(R.id.tv_register);
		usernameInput = (EditText) findViewById(R.id.et_login_username);
		passwordInput = (EditText) findViewById(R.id.et_password);
		loginButton = (Button) findViewById(R.id.bt_login);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerText.setOnClickListener(this);
	}

	private void initLocalData() {

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_login_back:
			finish();
			break;

		case R.id.tv_register:	
			// A missing flag extra counts as not "guideIn", so in that case RegisterActivity is
			// opened.
			if(getIntent().getStringExtra("flag")!=null&&getIntent().getStringExtra("flag").equals("guideIn")){
				finish();
			}else{
				startActivity(new Intent(context, RegisterActivity.class));
			}
			break;
		case R.id.bt_login: 
			if (validateInput()) {
				if (com.obdera.lib.util.NetUtil.isNetworkAvailable(context)) {
					// The task receives username and password as set by validateInput just above,
					// so validation must run first.
					new com.obdera.chinaacc.exam.zjkj.task.LoginTask( context,
							loginHandler, loadingDialog, username, password,
							sessionToken, loginChannel, siteCourseId).login();
				} else {
					com.obdera.chinaacc.exam.zjkj.util.NetworkHint.show(context);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Trims both fields into username and password. It toasts the first empty one and returns
	 * false, so input of only spaces counts as empty.
	 */
	private boolean validateInput() {
		username = usernameInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
 
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(getApplicationContext(), "用户名不能为空",Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

}
