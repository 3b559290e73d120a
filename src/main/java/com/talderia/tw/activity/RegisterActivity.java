/*
 * Collects a phone number, SMS verification code and password, and registers an account through
 * three server requests sent with post and told apart by ServerHelper flags. Leaving the phone
 * field triggers an availability check. The code button sends an SMS request and starts a
 * 60-second countdown that locks the button, and the register button validates the form before
 * submitting. Replies come back through onSuccess and onBusinessError, which switch on the same
 * flag to show a message, and a successful registration closes the page.
 */
package com.talderia.tw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.bean.UserExistRet;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.utils.Sha1Tool;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能:注册页
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	ImageView btnBack;
	TextView tvTitle;
	EditText etPhoneNumber;//电话
	Button btnGetAuthCode;//获取验证码
	EditText etAuthCode;//验证码
	EditText etPassWord;//密码
	EditText etVerfiyPassWord;//确认密码
	CheckBox cbReadProtocol;//协议
	TextView tvProtocol;//协议文字
	Button btnRegister;//注册
	private TimeCount timeCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.atv_register_layout);
		initView();
	}

	private void initView() {
		btnBack=(ImageView) findViewById(R.id.title_left_btn);
		tvTitle=(TextView)findViewById(R.id.title_center_tv);
		etPhoneNumber = (EditText) findViewById(R.id.et_phone);
		btnGetAuthCode = (Button) findViewById(R.id.btn_get_authcode);
		etAuthCode = (EditText) findViewById(R.id.et_authcode);
		etPassWord = (EditText) findViewById(R.id.et_passwd);
		etVerfiyPassWord = (EditText) findViewById(R.id.et_verify_passwd);
		cbReadProtocol = (CheckBox) findViewById(R.id.check_have_read);
		tvProtocol = (TextView) findViewById(R.id.protocol);
		btnRegister=(Button) findViewById(R.id.btn_register);
		tvTitle.setText(R.string.btn_register);
		btnBack.setOnClickListener(this);
		btnGetAuthCode.setOnClickListener(this);
		tvProtocol.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		// Counts down 60000 ms in 1000 ms steps, and the button stays disabled until onFinish.
		timeCount = new TimeCount(60000, 1000);
		// Only the phone field gets this listener, so the availability check runs whenever it
		// loses focus, for example when the user moves on to the code field.
		etPhoneNumber.setOnFocusChangeListener(focusChangeListener);
	}
	
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.et_phone:
				if (!hasFocus) {
					checkUserExist();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;//退出
		case R.id.btn_get_authcode:
			getAuthCode();//获取验证码
			break;
		case R.id.btn_register:
			registerCommit();//注册
			break;
		case R.id.protocol:
			Intent intent=new Intent(this,ProtocolActivity.class);
			startActivity(intent);
			break;//查看协议
		default:
			break;
		}
	}

	/**
	 * Checks the fields in order and stops at the first failure, so only one problem is reported
	 * per tap. The phone must be exactly 11 characters after trimming, the code and password must
	 * be non-empty, and the confirmation must equal the password.
	 */
	private void registerCommit() {
		String phoneNumber=etPhoneNumber.getText().toString().trim();
		String authCode=etAuthCode.getText().toString().trim();
		String passWord=etPassWord.getText().toString().trim();
		String verfiyPassWord=etVerfiyPassWord.getText().toString().trim();
		if(phoneNumber==null||phoneNumber.length()!=11){
			show("请输入正确的手机号码");
			return;
		}
		if(authCode==null||authCode.length()==0){
			show("请输入正确的短信验证码");
			return;
		}
		if(passWord==null||passWord.length()==0){
			show("请输入密码");
			return;
		}
		if(!passWord.equals(verfiyPassWord)){
			show("两次密码输入不一致");
			return;
		}
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("type", 0);
		dataMap.put("account", phoneNumber);
		// The password is sent only after passing through Sha1Tool.encode with "SHA1", never as
		// typed.
		dataMap.put("passwd", Sha1Tool.encode("SHA1", passWord));
		dataMap.put("auth", authCode);
		post(ServerHelper.FLAG_REGISTER, "https://appreg.example/reg/reg", dataMap);
	}

	/**
	 * Sends the trimmed phone text with no length check, so an empty or short number is still
	 * posted; the reply is read in onSuccess.
	 */
	private void checkUserExist() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("type", 0);
		dataMap.put("account", etPhoneNumber.getText().toString().trim());
		post(ServerHelper.FLAG_CHECK_USER_EXISTS, "https://appreg.example/reg/acccheck", dataMap);
	}

	private void getAuthCode() {
		String phoneNumber=etPhoneNumber.getText().toString().trim();
		if(phoneNumber==null||phoneNumber.length()!=11){
			show(R.string.phone_number_not_correct);
			return;
		}
		// The timer starts and the button is disabled before the request is posted, so another tap
		// in the next 60 seconds does nothing, even if the request fails.
		timeCount.start();
		btnGetAuthCode.setClickable(false);
		btnGetAuthCode.setBackgroundResource(R.drawable.gray_buttom_bg);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("cell", phoneNumber);
		post(ServerHelper.FLAG_GET_AUTH_CODE, "https://appreg.example/reg/genvcode", dataMap);
	}
	
	@Override
	public void onSuccess(String data, int flag) {
		super.onSuccess(data, flag);
		if (flag == ServerHelper.FLAG_GET_AUTH_CODE) {
			show("短信发送成功");
		}else if (flag == ServerHelper.FLAG_CHECK_USER_EXISTS) {
			UserExistRet userExistRet = GsonUtil.Json2Obj(data, UserExistRet.class);
			// A result of 0 is shown as available, and any other value as unavailable.
			if (userExistRet.getResult() == 0) {
				show("可用");
			} else {
				show("不可用");
			}
		}else if (flag == ServerHelper.FLAG_REGISTER) {
			show("注册成功！");
			finish();
		}
	}
	@Override
	public void onBusinessError(int flag, int errno) {
		super.onBusinessError(flag, errno);
		if (flag == ServerHelper.FLAG_GET_AUTH_CODE) {
			if (errno == 1001) {
				show("操作太频繁，请稍后再试");
			}else if (errno == 1002) {
				show("请输入正确的电话号码");
			}
		}else if (flag == ServerHelper.FLAG_REGISTER) {
			switch (errno) {
			case 1001:
				show("账号已存在");
				break;
			case 1002:
				show("账号名非法");
				break;
			case 1003:
				show("验证码错误");
				break;
			case 1004:
				show("IP注册次数限制");
				break;
			default:
				break;
			}
		}
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnGetAuthCode.setText(R.string.btn_resend);
			btnGetAuthCode.setBackgroundResource(R.drawable.button_green_bg);
			btnGetAuthCode.setClickable(true);
		}
			@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left by integer division, so 59999 ms becomes 59.
			btnGetAuthCode.setText(getResources().getString(R.string.btn_getting, millisUntilFinished / 1000));
		}
	}

	@Override
	protected void refresh(String... params) {
	}

	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so no tick or finish callback touches the button after
		// the page is destroyed.
		timeCount.cancel();
		super.onDestroy();
	}
}
