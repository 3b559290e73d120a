/*
 * Decides where the app opens after the splash screen and then closes itself. refresh reads and
 * clears a first-launch flag in SharedPreferences. The first launch goes to WXEntryActivity after
 * a short delay, and later launches go through autoLogin. autoLogin picks login, team choice or
 * home from the network state and the stored user and team. Each choice is sent as a message to
 * mHandler, whose handleMessage calls the matching go method.
 */
package com.talderia.tw.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talderia.tw.R;
import com.talderia.tw.bean.Team;
import com.talderia.tw.bean.User;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseActivity {

	private static final long SPLASH_DELAY_MILLIS = 1500;
	private static final int GO_HOME = 1000;// 主页
	private static final int GO_GUIDE = 1001;// 指导页
	private static final int GO_LOGIN = 1002;// 登录页
	private static final int GO_TEAM = 1003;// 选择团队
	private static final String SHAREDPREFERENCES_NAME = "first_pref";// SharedPreferences描述
	// SharedPreferences标记是否是第一次启动
	boolean isFirstIn = false;

	/**
	 * Handler:跳转到不同界面
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			case GO_LOGIN:
				goLogin();
				break;
			case GO_TEAM:
				goLoginTeam();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.atv_splash);
		// 设置在线参数
		MobclickAgent.updateOnlineConfig(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 跳转到登录界面
	 */
	private void goLogin() {
		Intent intent = new Intent(SplashActivity.this, WXEntryActivity.class);
		startActivity(intent);
		// Each go method finishes the splash page after starting the next one, so back does not
		// return here.
		finish();
	}

	/**
	 * 跳转到主界面
	 */
	private void goHome() {
		Intent intent = new Intent(SplashActivity.this,
				HomeFragmentActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 首次启动时跳转到登录界面
	 */
	private void goGuide() {
		// Opens the same WXEntryActivity as goLogin; only the delay before it differs.
		Intent intent = new Intent(SplashActivity.this, WXEntryActivity.class);
		startActivity(intent);
		finish();
	}

	private void goLoginTeam() {
		Intent intent = new Intent(SplashActivity.this, ChooseTeamActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 无网络或无本地用户信息则进入登录界面，未选择团队则进入选择团队界面，否则进入主界面
	 */
	private void autoLogin() {
		if (!isNetworkConnected()) {
			mHandler.sendEmptyMessage(GO_LOGIN);
		} else {
			User user = ServerHelper.getUser();
			// A uin of -1 counts as no stored user, the same as null.
			if (user == null || user.getUin() == -1) {
				mHandler.sendEmptyMessage(GO_LOGIN);
				return;
			}
			Team team = ServerHelper.getTeam();
			if (team == null || team.getTeam_id() == 0
					|| TextUtils.isEmpty(team.getTeam_name())) {
				mHandler.sendEmptyMessage(GO_TEAM);
			} else {
				// Only the home path calls updateClient(false) before navigating.
				getBaseApplication().updateClient(false);
				mHandler.sendEmptyMessage(GO_HOME);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		closeLoadingDialog();
		super.onDestroy();
	}

	@Override
	protected void refresh(String... params) {
		SharedPreferences tps = getSharedPreferences(SHAREDPREFERENCES_NAME,
				MODE_PRIVATE);
		// 取得相应的值，如果没有该值，说明还未写入，用true作默认值
		isFirstIn = tps.getBoolean("isFirstIn", true);
		SharedPreferences.Editor editor = tps.edit();
		// The flag is committed as false before the branch below. So only the very first launch
		// takes the delayed guide path, even if that launch is cut short.
		editor.putBoolean("isFirstIn", false);
		editor.commit();
		// 如果是第一次运行则延时跳转，否则自动登录
		if (isFirstIn) {
			// Waits SPLASH_DELAY_MILLIS (1500 ms) before navigating, while the autoLogin paths
			// send their message with no delay.
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		} else {
			autoLogin();
		}
	}
}
