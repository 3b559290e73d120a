/*
 * Shows a user's profile, editable or read-only according to the "canModify" intent extra. For the
 * user's own profile it fills the fields from the application's cached UserInfo, or fetches it
 * from the server when the cache has no name; otherwise it shows the UserInfo passed in the
 * intent. Leaving by the title back button or the back key runs modifyInfo, which rebuilds
 * newUserInfo from the fields and either finishes at once when nothing changed or posts the
 * changes. The success callback then saves newUserInfo locally and in the application before
 * finishing, so oldUserInfo must hold the baseline before the user leaves.
 */
package com.talderia.tw.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.bean.UserInfo;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的信息修改
 */
public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener
{
	private UserInfo oldUserInfo;// 之前的信息,用于判断是否修改了信息
	/**
	 * Reused across calls: each modifyInfo overwrites every field, and onSuccess saves this same
	 * object once the modify request succeeds.
	 */
	private UserInfo newUserInfo = new UserInfo();

	private ImageView ivLeft;
	private TextView tvTitle;
	private View headLayout;
	private TextView tvFirstName;
	private EditText etName;
	private View sexLayout;
	private TextView tvSex;
	private TextView tvCompanyName;
	private EditText etJob;
	private EditText etWorkNumber;
	private EditText etPhone;
	private EditText etEmail;
	private EditText etQq;
	private EditText etWeixin;
	private boolean canModify;// 是否是修改权限,若是自己的个人信息,则可以修改

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_modify_user_info);
		// Defaults to false, so an intent without the extra opens the screen read-only.
		canModify = getIntent().getBooleanExtra("canModify", false);// 是否能修改,若是自己,则可以修改
		initView(canModify);
		if (canModify)// 是自己,只有自己能修改用户信息
		{
			oldUserInfo = getBaseApplication().getUserInfo();
			// A cached profile with an empty name counts as not loaded, and the server copy is
			// fetched instead.
			if (oldUserInfo == null || TextUtils.isEmpty(oldUserInfo.getName()))
			{
				getUserInfo();
			}
			else
			{
				initData(oldUserInfo);
			}
		}
		else
		{
			// Read-only path: if the intent carries no UserInfo, the fields stay blank.
			UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
			if (userInfo != null) initData(userInfo);
		}
	}

	/**
	 * 初始化界面 是否能够修改
	 */
	private void initView(boolean canModify)
	{
		ivLeft = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle = (TextView) findViewById(R.id.title_center_tv);
		headLayout = findViewById(R.id.head_layout);
		tvFirstName = (TextView) findViewById(R.id.first_name);
		etName = (EditText) findViewById(R.id.tv_name);
		sexLayout = findViewById(R.id.sex_layout);
		tvSex = (TextView) findViewById(R.id.sex);
		tvCompanyName = (TextView) findViewById(R.id.company_name);
		etJob = (EditText) findViewById(R.id.job_name);
		etWorkNumber = (EditText) findViewById(R.id.work_no_name);
		etPhone = (EditText) findViewById(R.id.phone_name);
		etEmail = (EditText) findViewById(R.id.email_name);
		etQq = (EditText) findViewById(R.id.qq_name);
		etWeixin = (EditText) findViewById(R.id.weixin_name);
		ivLeft.setOnClickListener(this);
		headLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		tvTitle.setText(R.string.account_info_activity_title);
		// Disabled views ignore clicks and input, so the listeners set above only act when
		// canModify is true.
		headLayout.setEnabled(canModify);
		etName.setEnabled(canModify);
		sexLayout.setEnabled(canModify);
		tvSex.setEnabled(canModify);
		tvCompanyName.setEnabled(canModify);
		etJob.setEnabled(canModify);
		etWorkNumber.setEnabled(canModify);
		etPhone.setEnabled(canModify);
		etEmail.setEnabled(canModify);
		etQq.setEnabled(canModify);
		etWeixin.setEnabled(canModify);
	}

	/** 获得用户信息 */
	private void getUserInfo()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		// Sends an empty parameter map, and only when cfgIsNotNull passes; the reply comes back
		// through onSuccess with FLAG_GET_USERINFO.
		if (cfgIsNotNull()) post(ServerHelper.FLAG_GET_USERINFO, getBaseApplication().getLoginUser().getCfg().getBusiness_getuserinfo(), map);
	}

	/** 根据信息改变界面显示 */
	private void initData(UserInfo userInfo)
	{
		etName.setText(userInfo.getName());
		// Sex 0 shows "男" and any other value shows "女"; modifyInfo maps the text back, so a
		// stored 2 would be saved as 1.
		if (userInfo.getSex() == 0)
		{
			tvSex.setText("男");
		}
		else
		{
			tvSex.setText("女");
		}
		tvCompanyName.setText(userInfo.getCompany());
		etJob.setText(userInfo.getJob());
		etWorkNumber.setText(userInfo.getWork_number());
		etPhone.setText(userInfo.getCell_phone());
		etEmail.setText(userInfo.getMail());
		etQq.setText(userInfo.getQq());
		etWeixin.setText(userInfo.getWechat());
		// The avatar text is the first character of the name, e.g. "Alice" gives "A"; an empty
		// name is skipped so substring cannot throw.
		if (!TextUtils.isEmpty(userInfo.getName())) tvFirstName.setText(userInfo.getName().substring(0, 1));
	}

	@Override
	public void onSuccess(String json, int op_code)
	{
		super.onSuccess(json, op_code);
		if (op_code == ServerHelper.FLAG_GET_USERINFO)
		{
			// A parsed reply also becomes the baseline, so the later change check compares against
			// the server copy.
			UserInfo userInfo = GsonUtil.Json2Obj(json, UserInfo.class);
			if (userInfo != null)
			{
				oldUserInfo = userInfo;
				initData(userInfo);
			}
		}
		if (op_code == ServerHelper.FLAG_MODIFY_USER_INFO)
		{
			show(R.string.account_info_modify_success);
			// The edited profile is saved locally and in the application before finishing, so
			// other screens read the new values.
			ServerHelper.saveUserInfo(newUserInfo);
			getBaseApplication().setUserInfo(newUserInfo);
			this.finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.sex_layout:// 性别的选择
				chooseSex();
				break;
			case R.id.title_left_btn:// 返回
				if (canModify)
				{
					modifyInfo();// 判断是否做了修改
				}
				else
				{
					finish();
				}
				break;
			case R.id.head_layout:// 头像
				// Avatar clicks are accepted but do nothing.
				break;
		}
	}

	/** 保存之前的修改,退出修改 */
	private void modifyInfo()
	{
		// Falls back to the application's cached profile when no fetch result has arrived.
		if (oldUserInfo == null) oldUserInfo = getBaseApplication().getUserInfo();
		// The icon is carried over unchanged because this screen cannot edit it, so it never
		// counts as a change.
		newUserInfo.setIcon(oldUserInfo.getIcon());
		// Blank or whitespace-only fields are stored as null, so clearing a field and never
		// filling it look the same to the change check.
		newUserInfo.setName(etName.getText().toString().trim().equals("") ? null : etName.getText().toString().trim());
		newUserInfo.setSex(tvSex.getText().toString().trim().equals("男") ? 0 : 1);
		newUserInfo.setCompany(tvCompanyName.getText().toString().trim().equals("") ? null : tvCompanyName.getText().toString().trim());
		newUserInfo.setJob(etJob.getText().toString().trim().equals("") ? null : etJob.getText().toString().trim());
		newUserInfo.setWork_number(etWorkNumber.getText().toString().trim().equals("") ? null : etWorkNumber.getText().toString().trim());
		newUserInfo.setCell_phone(etPhone.getText().toString().trim().equals("") ? null : etPhone.getText().toString().trim());
		newUserInfo.setMail(etEmail.getText().toString().trim().equals("") ? null : etEmail.getText().toString().trim());
		newUserInfo.setQq(etQq.getText().toString().trim().equals("") ? null : etQq.getText().toString().trim());
		newUserInfo.setWechat(etWeixin.getText().toString().trim().equals("") ? null : etWeixin.getText().toString().trim());
		// With no change, the screen closes without a request; the decision rests on
		// UserInfo.equals.
		if (newUserInfo.equals(oldUserInfo))
		{
			finish();
		}
		else
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("icon", newUserInfo.getIcon());
			map.put("name", newUserInfo.getName());
			map.put("sex", newUserInfo.getSex());
			map.put("company", newUserInfo.getCompany());
			map.put("job", newUserInfo.getJob());
			map.put("work_number", newUserInfo.getWork_number());
			map.put("cell_phone", newUserInfo.getCell_phone());
			map.put("mail", newUserInfo.getMail());
			map.put("qq", newUserInfo.getQq());
			map.put("wechat", newUserInfo.getWechat());
			// If cfgIsNotNull fails, nothing is posted and the screen stays open; on success
			// onSuccess saves newUserInfo and finishes.
			if (cfgIsNotNull()) post(ServerHelper.FLAG_MODIFY_USER_INFO, getBaseApplication().getLoginUser().getCfg().getBusiness_modifyuserinfo(), map);
		}
	}

	@Override
	protected void refresh(String... paras)
	{
	}

	/** 性别的选择 */
	protected void chooseSex()
	{
		// The dialog preselects the current sex: "男" gives index 0 and anything else gives 1.
		new AlertDialog.Builder(context).setSingleChoiceItems(new CharSequence[] { "男", "女" }, "男".equals(tvSex.getText().toString().trim()) ? 0 : 1, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0)
				{
					tvSex.setText("男");
				}
				else if (which == 1)
				{
					tvSex.setText("女");
				}
				// Any exception from dismissing the dialog is ignored; the new sex text is already
				// set by then.
				try
				{
					dialog.dismiss();
				}
				catch (Exception e)
				{
				}
			}
		}).setNegativeButton(R.string.title_cancel, null).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the key-down of the back key is handled. Returning true consumes it, so the default
		// finish does not run, and modifyInfo decides whether to post or close.
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode)
		{
			if (canModify)
			{
				modifyInfo();// 判断是否做了修改
			}
			else
			{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
