/*
 * Robolectric tests of the login and register screens against the member-API server replacement.
 * Helpers fill the EditTexts and click the send button. Accepted input is checked by idling until
 * the activity finishes with result 2000 and then reading AppSettings. Rejected input is checked
 * by reading the latest toast straight after the click. The last test follows the agreement link
 * in the register sentence to the agreement screen's WebView.
 */
package com.obdera.chinaacc.exam.zjkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.activity.LoginActivity;
import com.obdera.chinaacc.exam.zjkj.activity.RegisterActivity;
import com.obdera.chinaacc.exam.zjkj.activity.UserRegisterAgreementActivity;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login and register: the session they store, the result 2000 they return, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Shows a new LoginActivity on each call and only clicks login; callers wait for the outcome
	 * themselves, because the reply arrives on Volley's threads.
	 */
	private Activity login(String user, String password) throws Exception {
		Activity login = runner.show(new Intent(runner.app, LoginActivity.class));
		fill(login, R.id.et_login_username, user);
		fill(login, R.id.et_password, password);
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}

	/** The register screen as the guide opens it, filled in and sent. */
	private Activity register(String code, String password, String again, String phone) throws Exception {
		// The guideIn flag opens the screen as the guide does; all four fields are filled before
		// the single click.
		Activity reg = runner.show(new Intent(runner.app, RegisterActivity.class).putExtra("flag", "guideIn"));
		fill(reg, R.id.et_register_code, code);
		fill(reg, R.id.et_register_password, password);
		fill(reg, R.id.et_register_repeat_password, again);
		fill(reg, R.id.et_register_phone, phone);
		reg.findViewById(R.id.bt_register).performClick();
		return reg;
	}

	@Test
	public void registeredUserLogsInAndTheSessionIsStored() throws Exception {
		String uid = runner.server.addUser("zhangsan", "secret1", "13800000001");
		// The padded name " zhangsan " still logs in and is stored as "zhangsan", so the user name
		// is trimmed.
		Activity login = login(" zhangsan ", "secret1");
		assertTrue(runner.waitFor(login::isFinishing));
		assertEquals(2000, shadowOf(login).getResultCode());
		assertEquals(uid, AppSettings.getInstance().getUid());
		assertEquals("zhangsan", AppSettings.getInstance().getLoginName());
		// Only that a pkey was stored is checked, not its value.
		assertFalse(AppSettings.getInstance().getPkey().isEmpty());
	}

	@Test
	public void failedLoginSaysWhyAndStoresNoSession() throws Exception {
		runner.server.addUser("zhangsan", "secret1", "13800000001");
		// Two spaces count as no password: the toast is read without waiting, so this check runs
		// before any request.
		Activity login = login("zhangsan", "  ");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		fill(login, R.id.et_password, "wrong1");
		login.findViewById(R.id.bt_login).performClick();
		assertTrue(runner.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		// The uid is still empty after the wrong password, so no session was stored.
		assertEquals("", AppSettings.getInstance().getUid());
	}

	@Test
	public void newUserRegistersAndIsLoggedIn() throws Exception {
		// The phone is typed with spaces, and the later login by 13800000002 succeeds, so it was
		// stored without them.
		Activity reg = register("lisi_01", "pass01", "pass01", "138 0000 0002");
		assertTrue(runner.waitFor(reg::isFinishing));
		assertEquals(2000, shadowOf(reg).getResultCode());
		assertEquals("lisi_01", AppSettings.getInstance().getLoginName());
		// The uid is cleared before the second part, which logs in with the phone number instead
		// of the code.
		AppSettings.getInstance().setUid("");
		Activity login = login("13800000002", "pass01");
		assertTrue(runner.waitFor(login::isFinishing));
		assertEquals(2000, shadowOf(login).getResultCode());
	}

	@Test
	public void registerRefusesBadInputBeforeSending() throws Exception {
		// Each bad field is tried in turn, with its toast read straight after the click: a
		// two-character code, then differing passwords, then a ten-digit phone.
		Activity reg = register("ab", "pass01", "pass01", "13800000002");
		assertEquals("学员代码只能包含（字符、数字和下划线），4~20个字符，请重新输入", ShadowToast.getTextOfLatestToast());
		fill(reg, R.id.et_register_code, "lisi_01");
		fill(reg, R.id.et_register_repeat_password, "pass02");
		reg.findViewById(R.id.bt_register).performClick();
		assertEquals("您两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		// A password mismatch also empties the password field, which is why it is filled again
		// below.
		assertEquals("", ((EditText) reg.findViewById(R.id.et_register_password)).getText().toString());
		fill(reg, R.id.et_register_password, "pass01");
		fill(reg, R.id.et_register_repeat_password, "pass01");
		fill(reg, R.id.et_register_phone, "1380000000");
		reg.findViewById(R.id.bt_register).performClick();
		assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void agreementTitleOpensTheAgreement() throws Exception {
		Activity reg = runner.show(new Intent(runner.app, RegisterActivity.class));
		TextView sentence = (TextView) reg.findViewById(R.id.tv_register_agreement);
		Spanned text = (Spanned) sentence.getText();
		// links[0] must cover exactly the agreement title; clicking it must start
		// UserRegisterAgreementActivity, whose WebView should have loaded a URL ending in
		// /xieyi/tk_ydb.shtml.
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals("《星河题库用户使用协议》",
				text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
		links[0].onClick(sentence);
		Intent next = runner.nextStarted(100);
		assertEquals(UserRegisterAgreementActivity.class.getName(), next.getComponent().getClassName());
		Activity agreement = runner.show(next);
		assertTrue(shadowOf((android.webkit.WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl()
				.endsWith("/xieyi/tk_ydb.shtml"));
	}
}
