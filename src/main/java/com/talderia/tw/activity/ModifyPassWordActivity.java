/*
 * Lets the logged-in user change their password. It reads the old password and the new one typed
 * twice, checks them locally, and posts both as SHA1 digests to the modify-password endpoint from
 * the user's configuration. The checks run in order: the old password is present, the new fields
 * are not both empty, and the two new entries are equal. Only the first failing check shows a
 * message. Success shows a message and closes the screen, and error code 1001 is shown as a wrong
 * password.
 */
package com.talderia.tw.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.utils.Sha1Tool;

import java.util.HashMap;
import java.util.Map;

public class ModifyPassWordActivity extends BaseActivity implements View.OnClickListener{

	private ImageView ivLeft;
	private TextView tvTitle;
	private Button btnCommit;
	private EditText etOldPasswd;
	private EditText etNewPasswd;
	private EditText etNewPasswdTwice;
	

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_modify_password);
		initView();
	}

	private void initView(){
		ivLeft = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle = (TextView) findViewById(R.id.title_center_tv);
		btnCommit = (Button) findViewById(R.id.title_right_btn);
		etOldPasswd = (EditText) findViewById(R.id.old_password);
		etNewPasswd = (EditText) findViewById(R.id.new_password);
		etNewPasswdTwice = (EditText) findViewById(R.id.new_password_twice);
		
		ivLeft.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		btnCommit.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.modify_passwd_title);
	}
	
	@Override
	public void onSuccess(String data, int flag) {
		super.onSuccess(data, flag);
		if(flag==ServerHelper.FLAG_MODIFY_PASSWD){
			show("密码修改成功");
			finish();
		}
	}
	
	@Override
	public void onBusinessError(int flag, int errcode) {
		super.onBusinessError(flag, errcode);
		if(flag==ServerHelper.FLAG_MODIFY_PASSWD && errcode==1001){
			show("输入密码错误");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn:
			commitPassword();
			break;
		}
	}
	
	private void commitPassword(){
		// All three entries are trimmed, so leading and trailing spaces never become part of a
		// password.
		String psOld = etOldPasswd.getText().toString().trim();
		String psNew = etNewPasswd.getText().toString().trim();
		String psNewT = etNewPasswdTwice.getText().toString().trim();
		if(TextUtils.isEmpty(psOld)){
			show(R.string.modify_passwd_input_old);
		}else if(TextUtils.isEmpty(psNew) && TextUtils.isEmpty(psNewT)){
			show(R.string.modify_passwd_input_new);
		}else if(!psNew.equals(psNewT)){
			show(R.string.modify_passwd_input_not_thesame);
		}else{
			Map<String, Object> data = new HashMap<String, Object>();
			// Only the digests go into the request map, never the typed passwords.
			data.put("old_password", Sha1Tool.encode("SHA1", psOld));
			data.put("new_password", Sha1Tool.encode("SHA1", psNew));
			// Without a cfg there is no endpoint, so nothing is sent and no message appears.
			if(cfgIsNotNull()){
				post(ServerHelper.FLAG_MODIFY_PASSWD, getBaseApplication().getLoginUser().getCfg()
						.getReg_modifypassword(), data);
			}
		}
	}
	
	@Override
	protected void refresh(String... param) {
	}
	

}
