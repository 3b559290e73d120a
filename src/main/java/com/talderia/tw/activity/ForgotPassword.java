/*
 * First step of password recovery. It asks the server to text a verification code to an
 * 11-character phone number, then passes the number and the typed code on to NewPasswordActivity
 * as the "phoneNumber" and "authCode" extras. The code itself is not checked here. Requesting a
 * code disables its button for a countdown run by the inner TimeCount, which re-enables it with
 * resend text when done. Server error codes 1001 and 1002 on the code request map to a
 * too-frequent message and a bad-number message.
 */
package com.talderia.tw.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.utils.ServerHelper;

import java.util.HashMap;
import java.util.Map;

public class ForgotPassword extends BaseActivity implements View.OnClickListener{

	ImageView btnBack;
	TextView tvTitle;
	Button btnNext;
	Button btnGetAuthCode;
	private TimeCount timeCount;
	EditText etPhoneNumber;
	EditText etAuthCode;
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.atv_forgot_password);
		initView();
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle = (TextView) findViewById(R.id.title_center_tv);
		etPhoneNumber = (EditText) findViewById(R.id.et_phone);
		etAuthCode = (EditText) findViewById(R.id.et_authcode);
		btnGetAuthCode = (Button) findViewById(R.id.btn_get_authcode);
		btnNext = (Button) findViewById(R.id.btn_register);
		
		tvTitle.setText(R.string.forgot_password_title);
		btnBack.setOnClickListener(this);
		btnGetAuthCode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		// 60000 ms in total with a tick every 1000 ms, so the button counts down for about sixty
		// seconds.
		timeCount = new TimeCount(60000, 1000);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_btn:
				finish();
			break;
			case R.id.btn_register:
				next();
			break;
			case R.id.btn_get_authcode:
				getAuthCode();
			break;
		}
		
	}
	
	private void next(){
		String authCode = etAuthCode.getText().toString().trim();
		String phoneNumber = etPhoneNumber.getText().toString().trim();
		// Only emptiness and length are checked, so any 11 characters pass this step.
		if(TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11){
			show("请输入正确的电话号码");
		}else if(TextUtils.isEmpty(authCode)){
			show("请输入正确的短信验证码");
		}else{
			Intent intent = new Intent(this,NewPasswordActivity.class);
			intent.putExtra("authCode", authCode);
			intent.putExtra("phoneNumber", phoneNumber);
			startActivity(intent);
			finish();
		}
	}	
	
	@Override
	protected void refresh(String... param) {
		
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so its callbacks stop updating the button once the activity is
		// gone.
		timeCount.cancel();
		super.onDestroy();
	}
	
	/**
	 * 获取验证码
	 */
	private void getAuthCode() {
		String phoneNumber = etPhoneNumber.getText().toString().trim();
		if(phoneNumber!=null&&phoneNumber.length()==11){
			// The countdown and the locked, grey button start before the request is sent, so the
			// button stays locked for the full minute whatever the reply.
			timeCount.start();
			btnGetAuthCode.setClickable(false);
			btnGetAuthCode.setBackgroundResource(R.color.text_gray);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("cell", phoneNumber);
			post(ServerHelper.FLAG_GET_AUTH_CODE,"https://signup.example/reg/genvcode", data);
		}else{
			show(R.string.phone_number_not_correct);
		}
	}

	@Override
	public void onSuccess(String data, int flag) {
		super.onSuccess(data, flag);
		if (flag == ServerHelper.FLAG_GET_AUTH_CODE) {
			show("短信发送成功");
		}
	}

	@Override
	public void onBusinessError(int flag, int errcode) {
		super.onBusinessError(flag, errcode);
		if (flag == ServerHelper.FLAG_GET_AUTH_CODE) {
			if(errcode == 1001){
				show("操作太频繁，请稍后再试");
			}else if(errcode == 1002){
				show("请输入正确的电话号码");
			}
		}
	}
	
	/**
	 * 倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the clickable blue button that getAuthCode greyed out, now labelled for
			// resending.
			btnGetAuthCode.setText(R.string.btn_resend);
			btnGetAuthCode.setBackgroundResource(R.drawable.button_blue_bg);
			btnGetAuthCode.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the partial second: with 42500 ms left the label shows 42.
			btnGetAuthCode.setText(getResources().getString(R.string.btn_getting, millisUntilFinished/1000));
		}
	}
}
