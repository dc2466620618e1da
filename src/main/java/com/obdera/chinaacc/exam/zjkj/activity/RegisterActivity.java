/*
 * Collects registration details, checks them on the device and, when the network is available,
 * starts a RegisterRequestTask with the phone, password and user code, passing this activity's
 * handler to receive the reply. onCreate finds the views, binds click listeners and builds a
 * tappable underlined agreement notice, in that order, because the listeners and the notice text
 * need the views found first. The login link either closes this screen or, when the activity was
 * started with the "guideIn" flag, opens LoginActivity for a result and passes a 2000 result back
 * to this activity's caller.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.task.RegisterRequestTask;
import com.obdera.chinaacc.exam.zjkj.util.NetworkHint;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StringUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	private Button registerButton;
	private TextView loginLink, agreementText;
	private EditText phoneInput;
	private EditText passwordInput;
	private EditText repeatPasswordInput;

	private EditText codeInput;

	/**
	 * Set by validateInput and then read when onClick starts the register task, so they always
	 * hold the last trimmed and formatted input.
	 */
	private String phone;
	private String password;
	private String userCode;
	Context context = RegisterActivity.this;
	String registerCode;

	private Handler handler = new RegisterHandler(this);
	private String registerKey;

	private LoadingDialog loadingDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initViews();

		bindListeners();

		initAgreement();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ib_register_back);
		loginLink = (TextView) findViewById(R.id.tv_login);
		agreementText = (TextView) findViewById(R.id.tv_register_agreement);
		phoneInput = (EditText) findViewById(R.id.et_register_phone);
		passwordInput = (EditText) findViewById(R.id.et_register_password);
		repeatPasswordInput = (EditText) findViewById(R.id.et_register_repeat_password);
		codeInput = (EditText) findViewById(R.id.et_register_code);
		registerButton = (Button) findViewById(R.id.bt_register);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		loginLink.setOnClickListener(this);
		registerButton.setOnClickListener(this);
	}

	private void initAgreement() {
		SpannableString agreementNotice = new SpannableString("点击上面注册按钮，即表示您同意接受《星河题库用户使用协议》");
		// Offsets 17 to 29 cover the bracketed agreement title that ends the 29-character notice;
		// the click span below uses the same range.
		agreementNotice.setSpan(new UnderlineSpan(), 17, 29,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 下划线
		agreementNotice.setSpan(new AgreementClickSpan(this), 17, 29,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementText.setText(agreementNotice);
		// Without LinkMovementMethod, taps on the TextView never reach the clickable span.
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_register_back:
			finish();
			break;
		case R.id.bt_register:
			// The input is checked before the network, so an offline user who has invalid input
			// sees the validation message first.
			if (validateInput()) {
				if (NetUtil.isNetworkAvailable(context)) {
					new RegisterRequestTask(context, handler, loadingDialog,
							userCode, registerKey, password, phone).start();
				} else {
					NetworkHint.show(context);
				}
			}
			break;
		case R.id.tv_login:
			// The null check comes before equals, so an intent without a flag takes the else
			// branch and finishes.
			if (getIntent().getStringExtra("flag") != null
					&& getIntent().getStringExtra("flag").equals("guideIn")) {
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("flag", "guideIn");
				// Request code 2000 is the one that onActivityResult matches.
				startActivityForResult(intent, 2000);
			} else {
				finish();
			}
			break;
		}
	}

	/**
	 * Reads all four fields into members, then runs the checks in a fixed order: user code,
	 * password, repeated password, match, phone. Only the first failure shows a toast, and the
	 * method returns true only if every check passes.
	 */
	private boolean validateInput() {
		phone = phoneInput.getText().toString().trim();
		// The phone is formatted before the length check below, so the 11-character rule applies
		// to the formatted value.
		phone = StringUtil.formatPhone(phone);
		password = passwordInput.getText().toString().trim();
		userCode = codeInput.getText().toString().trim();
		String passwordAgain = repeatPasswordInput.getText().toString().trim();
		boolean validateResult = false;
		if (TextUtils.isEmpty(userCode)) {
			Toast.makeText(context, "请输入用户名", Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.isValidUserName(userCode)) {
			Toast.makeText(context,
					"学员代码只能包含（字符、数字和下划线），4~20个字符，请重新输入", Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.isValidPassword(password)) {
			// On any password failure both password fields are cleared so the user types them
			// again.
			passwordInput.setText("");
			repeatPasswordInput.setText("");
			Toast.makeText(context, "密码只能包含（字符、数字和下划线），4~20个字符，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(passwordAgain)) {
			Toast.makeText(context, "请再次输入密码", Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.isValidPassword(passwordAgain)) {
			passwordInput.setText("");
			repeatPasswordInput.setText("");
			Toast.makeText(context, "密码只能包含（字符、数字和下划线），4~20个字符，请重新输入",
					Toast.LENGTH_SHORT).show();
		} else if (!password.equals(passwordAgain)) {
			passwordInput.setText("");
			repeatPasswordInput.setText("");
			Toast.makeText(context, "您两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (phone.length() != 11) {
			Toast.makeText(context, "手机格式不正确", Toast.LENGTH_SHORT).show();
		} else {
			validateResult = true;
		}
		return validateResult;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 2000. The result is then passed to this activity's caller, so a
		// successful login also closes the register screen.
		if (requestCode == 2000 && resultCode == 2000) {
			setResult(2000);
			finish();
		}
	}

}
