/*
 * Last step of a password reset: it takes "authCode" and "phoneNumber" from the starting intent,
 * checks the two password fields, and posts the phone, the code and a SHA1 hash of the new
 * password. On success it opens WXEntryActivity and finishes. Business errors for this request are
 * turned into messages by their code.
 */
package com.talderia.tw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.utils.Sha1Tool;
import com.talderia.tw.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置新密码
 */
public class NewPasswordActivity extends BaseActivity implements View.OnClickListener {

	/** 认证码 */
	String authCode;
	/** 手机号码 */
	String phoneNumber;

	ImageView btnBack;
	TextView tvTitle;
	EditText etPassWord;/** 输入密码 */
	EditText etVerfiyPassWord;/** 验证密码 */
	Button btnCommit;// 提交

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_new_password);
		// Both extras are read once here and sent as-is; a missing extra becomes null in the
		// request.
		authCode = getIntent().getStringExtra("authCode");
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		initView();
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle = (TextView) findViewById(R.id.title_center_tv);
		etPassWord = (EditText) findViewById(R.id.et_password);
		etVerfiyPassWord = (EditText) findViewById(R.id.et_verfiy_passwd);
		btnCommit = (Button) findViewById(R.id.btn_commit);
		btnBack.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		tvTitle.setText(R.string.new_password_title);
	}

	@Override
	protected void refresh(String... paras) {

	}

	@Override
	public void onSuccess(String json, int op_code) {
		super.onSuccess(json, op_code);
		if (op_code == ServerHelper.FLAG_NEW_PASSWORD) {
			show("密码修改成功");
			Intent intent = new Intent(this, WXEntryActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	@Override
	public void onBusinessError(int op_code, int error) {
		// Only errors for FLAG_NEW_PASSWORD are translated; any other code adds nothing beyond
		// what the base class does.
		super.onBusinessError(op_code, error);
		if (op_code == ServerHelper.FLAG_NEW_PASSWORD) {
			switch (error) {
			case 1003:
				show("密码验证非法");
				break;
			case 1002:
				show("电话号码非法");
				break;
			case 1001:
				show("验证码错误");
				break;
			}
		}
	}

	/**
	 * 新密码提交
	 */
	private void newPasswordCommit() {
		String password = etPassWord.getText().toString().trim();
		String verfiyPassword = etVerfiyPassWord.getText().toString().trim();
		// Checks run in order: empty first, then mismatch. Both values are trimmed, so "abc " and
		// "abc" count as equal.
		if (TextUtils.isEmpty(password)) {
			show("请输入新密码");
		} else if (!password.equals(verfiyPassword)) {
			show("两次输入不一样");
		} else {
			Map<String, Object> data = new HashMap<String, Object>();
			// This endpoint is fixed here, unlike the other requests in these screens, which take
			// theirs from the login cfg.
			String url = "https://reg.service.example/reg/resetpasswd";
			data.put("cell", phoneNumber);
			data.put("auth", authCode);
			// Only the hash of the password is sent, never the typed text.
			data.put("newpasswd", Sha1Tool.encode("SHA1", password));
			post(ServerHelper.FLAG_NEW_PASSWORD, url, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			this.finish();
			break;
		case R.id.btn_commit:
			newPasswordCommit();
			break;
		}
	}
}
