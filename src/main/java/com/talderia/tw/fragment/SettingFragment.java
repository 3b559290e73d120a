/*
 * Settings screen showing the user's name, its first character and the current team, with rows
 * that open the profile, password, team change, about and feedback screens. Each resume refreshes
 * the name and team from the application, and posts a user-info request when no name is stored.
 * That request's reply is saved through ServerHelper and shown. The message toggle stores the push
 * preference and starts or stops push. Logout asks for confirmation, then calls the base logout,
 * starts WXEntryActivity and finishes the host activity.
 */
package com.talderia.tw.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talderia.tw.R;
import com.talderia.tw.activity.AboutActivity;
import com.talderia.tw.activity.FeedBackActivity;
import com.talderia.tw.activity.ModifyPassWordActivity;
import com.talderia.tw.activity.ModifyUserInfoActivity;
import com.talderia.tw.activity.TeamChangeActivity;
import com.talderia.tw.bean.Team;
import com.talderia.tw.bean.UserInfo;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.PushUtil;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

	private TextView tvName, tvFirstName, tvTeamName;
	private View changeTeamLayout, nameLayout, passWordLayout, aboutLayout, feedbackLayout;
	private ToggleButton tgbMessage;
	private Button btnLogout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View convertView = inflater.inflate(R.layout.fgt_setting, null);
		initView(convertView);
		return convertView;
	}

	@Override
	public void onResume() {
		super.onResume();
		initInfo();
	}

	private void initView(View convertView) {
		convertView.findViewById(R.id.title_left_btn).setVisibility(View.GONE);
		((TextView) convertView.findViewById(R.id.title_center_tv))
				.setText(R.string.setting_title);
		nameLayout = convertView.findViewById(R.id.name_layout);
		passWordLayout = convertView.findViewById(R.id.password_layout);
		changeTeamLayout = convertView.findViewById(R.id.change_team_layout);
		aboutLayout = convertView.findViewById(R.id.about_layout);
		feedbackLayout = convertView.findViewById(R.id.feedback_layout);
		btnLogout = (Button) convertView.findViewById(R.id.logout);
		tvFirstName = (TextView) convertView.findViewById(R.id.first_name);
		tvName = (TextView) convertView.findViewById(R.id.name);
		tvTeamName = (TextView) convertView
				.findViewById(R.id.team_name_and_id);
		tgbMessage = (ToggleButton) convertView
				.findViewById(R.id.message_toggle);
		// Set before the listener is attached, so restoring the stored state does not save it
		// again or resume or stop push.
		tgbMessage.setChecked(getBaseApplication().getPushUtil()
				.getPushEnabled());
		nameLayout.setOnClickListener(this);
		passWordLayout.setOnClickListener(this);
		changeTeamLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		tgbMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				PushUtil pushUtil = getBaseApplication().getPushUtil();
				// The choice is saved before push is resumed or stopped.
				pushUtil.savePushEnabled(isChecked);
				if (isChecked) {
					pushUtil.resumePush();
				} else {
					pushUtil.stopPush();
				}
			}
		});
	}

	private void initInfo() {
		UserInfo userInfo = getBaseApplication().getUserInfo();
		Team team = getBaseApplication().getTeam();
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getName())) {
			tvName.setText(userInfo.getName());
			// Shows the first character as an initial; for example, a name "Lin" shows "L".
			tvFirstName.setText(userInfo.getName().substring(0, 1));
		} else {
			// Without a usable name, the name views keep their old text until the reply arrives.
			getUserInfo();
		}
		// A team id of 0 counts as no team, and the team line then keeps its old text.
		if (team != null && team.getTeam_id() != 0) {
			tvTeamName.setText(getString(R.string.setting_team_name_id,
					team.getTeam_name(), String.valueOf(team.getTeam_id())));
		}
	}

	private void getUserInfo() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (cfgIsNotNull()) {
			post(ServerHelper.FLAG_GET_USERINFO, getBaseApplication().getLoginUser().getCfg()
					.getBusiness_getuserinfo(), dataMap);
		}
	}

	@Override
	public void onSuccess(String data, int flag) {
		super.onSuccess(data, flag);
		if (flag == ServerHelper.FLAG_GET_USERINFO) {
			UserInfo userInfo = GsonUtil.Json2Obj(data, UserInfo.class);
			// Only tvName is updated from the reply; tvFirstName is filled only by initInfo.
			if (userInfo != null) {
				ServerHelper.saveUserInfo(userInfo);
				if (!TextUtils.isEmpty(userInfo.getName())) {
					tvName.setText(userInfo.getName());
				}
			}
		}
	}

	@Override
	protected void refresh(String... param) {

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.name_layout:
			intent = new Intent(context, ModifyUserInfoActivity.class);
			intent.putExtra("canModify", true);
			startActivity(intent);
			break;
		case R.id.password_layout:
			intent = new Intent(context, ModifyPassWordActivity.class);
			startActivity(intent);
			break;
		case R.id.change_team_layout:
			intent = new Intent(context, TeamChangeActivity.class);
			startActivity(intent);
			break;
		case R.id.about_layout:
			intent = new Intent(context, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.feedback_layout:
			intent = new Intent(context, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.logout:
			doLogout();
			break;
		}
	}

	private void doLogout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("您确定要退出吗？");
		builder.setTitle("提示！");
		// The negative button runs the logout and the positive one only dismisses, so swapping
		// them would change which button logs out.
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				realLogout();
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void realLogout() {
		// The base logout runs before the next screen starts.
		logout();
		Intent intent = new Intent(context, WXEntryActivity.class);

		//清除指定Activity之上的所有Activity
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(intent);
		// Finishing the hosting activity keeps Back from returning to it after logout.
		getActivity().finish();
	}
}
