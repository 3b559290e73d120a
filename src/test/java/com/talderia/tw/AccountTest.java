/*
 * Robolectric tests of registration, login and password reset. Each test uses a fresh phone
 * number, so the server's sms codes and accounts do not clash between tests.
 */
package com.talderia.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talderia.tw.activity.ChooseTeamActivity;
import com.talderia.tw.activity.ForgotPassword;
import com.talderia.tw.activity.NewPasswordActivity;
import com.talderia.tw.activity.ProtocolActivity;
import com.talderia.tw.activity.RegisterActivity;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.wxapi.WXEntryActivity;

import org.junit.Test;

public class AccountTest extends AppTestBase {

	@Test
	public void registerChecksNumberCodeAndAccount() {
		String cell = newCell();
		RegisterActivity register = open(RegisterActivity.class, null);
		// Dropping the first digit leaves ten digits, which the app refuses locally, so the server
		// never gets a code request.
		type(register, R.id.et_phone, cell.substring(1));
		click(register, R.id.btn_get_authcode);
		assertEquals(register.getString(R.string.phone_number_not_correct), lastToast());
		assertNull(server.lastSmsCode(cell.substring(1)));

		EditText phone = (EditText) register.findViewById(R.id.et_phone);
		phone.setText(cell);
		// Losing focus triggers the server's availability check for the number.
		phone.getOnFocusChangeListener().onFocusChange(phone, false);
		waitForToast("可用");
		click(register, R.id.btn_get_authcode);
		waitForToast("短信发送成功");
		String code = server.lastSmsCode(cell);
		// Choosing between two fixed codes guarantees that the typed code differs from the real
		// one.
		type(register, R.id.et_authcode, code.equals("000000") ? "111111" : "000000");
		type(register, R.id.et_passwd, "pw1");
		type(register, R.id.et_verify_passwd, "pw1");
		click(register, R.id.btn_register);
		waitForToast("验证码错误");
		type(register, R.id.et_authcode, code);
		click(register, R.id.btn_register);
		waitForToast("注册成功！");
		assertTrue(register.isFinishing());

		// A second registration with the same number is refused, both by the availability check
		// and on submit.
		RegisterActivity again = open(RegisterActivity.class, null);
		phone = (EditText) again.findViewById(R.id.et_phone);
		phone.setText(cell);
		phone.getOnFocusChangeListener().onFocusChange(phone, false);
		waitForToast("不可用");
		type(again, R.id.et_authcode, code);
		type(again, R.id.et_passwd, "pw1");
		type(again, R.id.et_verify_passwd, "pw1");
		click(again, R.id.btn_register);
		waitForToast("账号已存在");
		click(again, R.id.protocol);
		assertEquals(ProtocolActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginRoutesAndRefuses() {
		String cell = newCell();
		signUp(cell, "secret");
		WXEntryActivity login = open(WXEntryActivity.class, null);
		type(login, R.id.et_login_account, cell);
		click(login, R.id.btn_login);
		// The empty password is caught locally, so the toast is there without waiting.
		assertEquals("请输入密码", lastToast());
		type(login, R.id.et_login_passwd, "wrong");
		click(login, R.id.btn_login);
		waitForToast("账号或密码错误");
		// A refused login opens no screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		// With the right password, the new user, who has no team, is routed to team choice and
		// holds a token.
		logIn(cell, "secret", ChooseTeamActivity.class);
		assertNotNull(ServerHelper.getUser().getToken());
	}

	@Test
	public void forgotPasswordSetsNewPassword() {
		String cell = newCell();
		signUp(cell, "old");
		// signUp already sent this number a code, so the interval is set to 0 to allow another at
		// once, then set back to 60000 for later tests.
		server.codeInterval = 0;
		ForgotPassword forgot = open(ForgotPassword.class, null);
		type(forgot, R.id.et_phone, cell);
		click(forgot, R.id.btn_get_authcode);
		waitForToast("短信发送成功");
		server.codeInterval = 60000;
		type(forgot, R.id.et_authcode, server.lastSmsCode(cell));
		click(forgot, R.id.btn_register);
		Intent next = waitForStarted(forgot, NewPasswordActivity.class);

		NewPasswordActivity reset = open(NewPasswordActivity.class, next);
		type(reset, R.id.et_password, "new");
		// Mismatched passwords fail locally, with no request.
		type(reset, R.id.et_verfiy_passwd, "other");
		click(reset, R.id.btn_commit);
		assertEquals("两次输入不一样", lastToast());
		type(reset, R.id.et_verfiy_passwd, "new");
		click(reset, R.id.btn_commit);
		// A successful reset goes back to the login screen.
		waitForStarted(reset, WXEntryActivity.class);
		assertEquals("密码修改成功", lastToast());

		WXEntryActivity login = open(WXEntryActivity.class, null);
		type(login, R.id.et_login_account, cell);
		// After the reset the old password is refused and the new one logs in.
		type(login, R.id.et_login_passwd, "old");
		click(login, R.id.btn_login);
		waitForToast("账号或密码错误");
		logIn(cell, "new", ChooseTeamActivity.class);
	}
}
