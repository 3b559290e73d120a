/*
 * Login screen. It checks that both fields were typed, then posts the account with a SHA1 hex
 * digest of the password. On the login reply it stores the user and opens team choice or the home
 * screen, depending on the stored team. The register and forgot-password links start their own
 * screens.
 */
package com.talderia.tw.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.activity.BaseActivity;
import com.talderia.tw.activity.ChooseTeamActivity;
import com.talderia.tw.activity.ForgotPassword;
import com.talderia.tw.activity.HomeFragmentActivity;
import com.talderia.tw.activity.RegisterActivity;
import com.talderia.tw.bean.Team;
import com.talderia.tw.bean.User;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.utils.Sha1Tool;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能:登录页
 */
public class WXEntryActivity extends BaseActivity implements View.OnClickListener {
	EditText etAccount;//账号
	EditText etPassWord;//密码
	Button btnLogin;//登录
	TextView tvRegister;//注册
	TextView tvForgotPassword;//忘记密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_login);
		etAccount = (EditText) findViewById(R.id.et_login_account);
		etPassWord = (EditText) findViewById(R.id.et_login_passwd);
		btnLogin = (Button) findViewById(R.id.btn_login);
		tvRegister = (TextView) findViewById(R.id.tv_login_register);
		tvForgotPassword = (TextView) findViewById(R.id.tv_login_forgot);
		btnLogin.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		tvForgotPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_login_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.tv_login_forgot:
			startActivity(new Intent(this, ForgotPassword.class));
			break;
		default:
			break;
		}
	}

	private void login() {
		String account = etAccount.getText().toString().trim();
		String passWord = etPassWord.getText().toString().trim();
		// Both fields are trimmed first, so whitespace-only input counts as empty and gets a local
		// toast without any request.
		if (account.length() == 0) {
			show("请输入账号");
			return;
		}
		if (passWord.length() == 0) {
			show("请输入密码");
			return;
		}
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("account", account);
		// Only the digest of the trimmed password is put in the request.
		dataMap.put("passwd", Sha1Tool.encode("SHA1", passWord));
		dataMap.put("type", 0);
		post(ServerHelper.FLAG_LOGIN, ServerHelper.ACTION_LOGIN, dataMap);
	}

	@Override
	public void onSuccess(String data, int flag) {
		// The base class runs first for every reply; only the login flag is handled here.
		super.onSuccess(data, flag);
		if (flag == ServerHelper.FLAG_LOGIN) {
			User user = GsonUtil.Json2Obj(data, User.class);
			ServerHelper.saveUser(user);
			getBaseApplication().setUser(user);
			// The team in memory is cleared so the new user does not start in a previous user's
			// team; the routing below reads the stored team.
			getBaseApplication().setTeam(null);
			Team team = ServerHelper.getTeam();
			// A team counts as missing when it is null, has id 0 or has an empty name, and then
			// the user is sent to choose one.
			if (team == null || team.getTeam_id() == 0 || TextUtils.isEmpty(team.getTeam_name())) {
				startActivity(new Intent(this, ChooseTeamActivity.class));
			} else {
				getBaseApplication().updateClient(false);
				startActivity(new Intent(this, HomeFragmentActivity.class));
			}
			// Finishing removes the login screen, so back does not return to it.
			finish();
		}
	}

	@Override
	public void onBusinessError(int flag, int errno) {
		super.onBusinessError(flag, errno);
		// Only errno 1001 on login gets this toast; other errors are left to the base class.
		if (flag == ServerHelper.FLAG_LOGIN && errno == 1001) {
			show("账号或密码错误");
		}
	}

	@Override
	protected void refresh(String... params) {
	}
}
