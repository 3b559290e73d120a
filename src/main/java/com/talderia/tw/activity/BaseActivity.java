/*
 * Base for the app's activities. Each one adds itself to the application's activity list in
 * onCreate and removes itself in finish or onDestroy; onStart caches the screen size, onResume
 * calls the subclass's refresh, and resume and pause are reported to MobclickAgent. post and
 * postWithOutDialog check the network and the URL, add the logged-in user's token (empty if there
 * is none) and send through the shared TwController, with this activity as the IUiCallBack. Every
 * callback first closes the loading dialog through afterPost and then shows its own message. A
 * missing config, an empty URL or a token error all lead to reLogin, which clears the session and
 * opens the login activity.
 */
package com.talderia.tw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talderia.tw.R;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.controller.IUiCallBack;
import com.talderia.tw.controller.TwController;
import com.talderia.tw.utils.DensityUtil;
import com.talderia.tw.utils.Logger;
import com.talderia.tw.utils.ProgressDialogUtil;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 所有Activity的单基，根据程序的需求自由添加一些方法
 * 
 */
public abstract class BaseActivity extends Activity implements
		View.OnFocusChangeListener, IUiCallBack {
	/**
	 * Filled in by onStart from the current display; both stay 0 until the first onStart.
	 */
	protected int screenWidth = 0;
	protected int screenHeight = 0;
	protected boolean isLogin = false; // 是否为登陆状态
	protected String TAG = "【" + this.getClass().getSimpleName() + "】"; // 日志TAG
	/**
	 * A single toast is reused by both show methods, so a new message replaces the shown text
	 * instead of queuing another toast.
	 */
	private Toast toast; 
	protected final int pageSize = 10; 
	/**
	 * Shared controller that carries out the requests made by post and postWithOutDialog.
	 */
	protected TwController twController = TwController.getInstance();  
	protected Context context = this;
	protected Logger log = Logger.getInstance();

	/**
	 * 基类方法,通过refresh对activity的数据进行刷新操作
	 */
	protected abstract void refresh(String... params);

	@Override
	protected void onStart() {
		screenWidth = getDisplayMetrics().widthPixels;
		screenHeight = getDisplayMetrics().heightPixels;
		float densityScale = getDisplayMetrics().density;
		// The density is set only while DensityUtil still reports 0, so the first activity to
		// start fixes the value.
		if (DensityUtil.getDensity(context) == 0) {
			DensityUtil.setDensity(densityScale);
		}
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Holo theme is applied after super.onCreate but before subclasses call
		// setContentView, and only on Honeycomb or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		BaseApplication.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// refresh runs with no params on every resume, including the first one after onCreate.
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 获DisplayMetrics */
	protected DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric;
	}

	public BaseApplication getBaseApplication() {
		return (BaseApplication) getApplication();
	}

	protected void show(String msg) {
		if (msg != null) {
			if (toast == null) {
				toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			} else {
				toast.setText(msg);
			}

			toast.show();
		}
	}

	public void show(int msgId) {
		// 0 and negative ids are ignored, so callers can pass 0 to mean no message.
		if (msgId < 1) {
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(this, msgId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msgId);
		}
		toast.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Closes this activity's loading dialog before the activity is removed from the
		// application's list.
		closeLoadingDialog();
		BaseApplication.deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// finish() removes the activity from the application's list; onDestroy removes it too, for
		// a destruction without finish().
		BaseApplication.deleteActivity(this);
		System.gc();
		super.finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	// 检查网络是否连接
	protected boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			// Reports true only when there is an active network and it is available; with no
			// active network the result is false.
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	// 启动加载框
	protected void showLoadingDialog() {
		showLoadingDialog(true);
	}

	// 启动加载框
	protected void showLoadingDialog(String msg) {
		showLoadingDialog("", msg, true);
	}

	// 启动加载框
	protected void showLoadingDialog(int id) {
		String msg = context.getString(id);
		showLoadingDialog("", msg, true);
	}

	protected void showLoadingDialog(int id, boolean canCancel) {
		String msg = context.getString(id);
		showLoadingDialog("", msg, canCancel);
	}

	protected void showLoadingDialog(boolean canCancel) {
		String msg = context.getString(R.string.tip_request_loading);
		showLoadingDialog("", msg, canCancel);
	}

	protected void showLoadingDialog(String title, String msg) {
		showLoadingDialog(title, msg, true);
	}

	protected void showLoadingDialog(int titleId, int msgId) {
		String title = context.getString(titleId);
		String msg = context.getString(msgId);
		showLoadingDialog(title, msg, true);
	}

	/**
	 * 启动加载框
	 * 
	 * @param canCancel
	 *            是否可以通过back取消
	 */
	protected void showLoadingDialog(String title, String msg, boolean canCancel) {
		// Any exception from showing the dialog is swallowed, so post still goes on to send the
		// request.
		try {
			ProgressDialogUtil.showLoadingDialog(context, title, msg, canCancel);
		} catch (Exception e) {

		}
	}

	// 结束加载框
	protected void closeLoadingDialog() {
		// Once the activity is finishing, only the dialog it showed is closed, so a dialog of the
		// screen that follows stays.
		if (!this.isFinishing()) {
			ProgressDialogUtil.closeLoadingDialog();
		} else {
			ProgressDialogUtil.closeLoadingDialog(this);
		}
	}

	protected void setLoadingDialogText(String strTitle, String strMsg) {
		// The dialog text is updated only while this activity is not finishing.
		if (!this.isFinishing()) {
			ProgressDialogUtil.setLoadingDialogText(strTitle, strMsg);
		}
	}

	/**
	 * 判断当前网络是否为wifi
	 */
	protected boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		return activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 返回登陆页面
	 */
	protected void gotoLogin() {
		Intent intent = new Intent(context, WXEntryActivity.class);
		// With CLEAR_TOP, if the login activity is already in the task, the activities above it
		// are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 验证Config是否为空
	 */

	protected boolean cfgIsNotNull() {
		if (getBaseApplication().getLoginUser() == null
				|| getBaseApplication().getLoginUser().getCfg() == null) {
			// On failure this shows a toast and starts reLogin, so a caller must stop when it gets
			// false.
			show("因服务器变更，会话已失效，请您重新登录!");
			reLogin();
			return false;
		} else {
			return true;
		}
	} 

	protected void reLogin() {
		logout();
		// Logs the stack trace of a new exception to record which path led to the re-login.
		Log.e(TAG, "reLogin", new Exception());
		// Because the toast object is reused, this message replaces the one from cfgIsNotNull or
		// post.
		show("会话已失效，请您重新登录!");
		Intent intent = new Intent(this, WXEntryActivity.class); 
		startActivity(intent);
	}

	protected void logout() {
		// Logs out in ServerHelper, clears the application's user, team and user info, and then
		// stops push.
		ServerHelper.logout();
		getBaseApplication().setUser(null);
		getBaseApplication().setTeam(null);
		getBaseApplication().setUserInfo(null);
		getBaseApplication().getPushUtil().stopPush();
	}

	public void startActivityWithAnim(Intent intent) {
		startActivity(intent);
		// The transition is overridden right after the start call, so the slide animations apply
		// to this switch.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	public void startActivityForResultWithAnim(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	public void startActivityForResultWithAnim(Intent intent, int requestCode,
			int animInId, int animOutId) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(animInId, animOutId);
	}

	public void finishWithAnim() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	public void finishWithAnim(int animInId, int animOutId) {
		finish();
		overridePendingTransition(animInId, animOutId);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only EditTexts may use this listener; the hint ("" if none) is kept in the tag while
		// focused, so losing focus requires an earlier focus gain.
		EditText view = (EditText) v;
		if (hasFocus) {
			String str = view.getHint() == null ? "" : view.getHint().toString();
			view.setTag(str);
			view.setHint("");
		} else {
			String str = view.getTag().toString();
			view.setHint(str);
		}
	}

	/**
	 * beforePost and afterPost are hooks that every post and callback goes through; subclasses may
	 * override them per flag.
	 */
	protected void beforePost(int flag) {
		showLoadingDialog(R.string.plese_wait);
	}

	protected void afterPost(int flag) {
		closeLoadingDialog();
	}

	/**
	 * Has three outcomes: a no-network toast, a re-login when the URL is empty, or a loading
	 * dialog followed by the request. The result comes back through the IUiCallBack methods below.
	 */
	protected void post(int flag, String url, Map params) {
		if (!isNetworkConnected()) {
			show(R.string.tip_check_network);
		} else if (TextUtils.isEmpty(url)) {
			show("因服务器变更，会话已失效，请您重新登录!");
			reLogin();
		} else {
			beforePost(flag);
			String token = "";
			if (getBaseApplication().getLoginUser() != null
					&& getBaseApplication().getLoginUser().getToken() != null) {
				token = getBaseApplication().getLoginUser().getToken();
			} 
			twController.post(this, flag, url, params, token);
		}
	}

	/**
	 * Works like post but skips beforePost. The callbacks still run afterPost, which calls
	 * closeLoadingDialog.
	 */
	protected void postWithOutDialog(int flag, String url, Map params) {
		if (!isNetworkConnected()) {
			show(R.string.tip_check_network);
		} else if (TextUtils.isEmpty(url)) {
			show("因服务器变更，会话已失效，请您重新登录!");
			reLogin();
		} else {
			String token = "";
			if (getBaseApplication().getLoginUser() != null
					&& getBaseApplication().getLoginUser().getToken() != null) {
				token = getBaseApplication().getLoginUser().getToken(); 
			}
			twController.post(this, flag, url, params, token);
		}
	}

	@Override
	public void onSuccess(String data, int flag) {
		// Subclasses that override this call super first so the dialog closes, as
		// ApproveDetailActivity does.
		afterPost(flag);
	}

	@Override
	public void onRoutineError(int flag) {
		afterPost(flag);
		show("服务器异常!");
	}

	@Override
	public void onTokenError(int flag) {
		afterPost(flag);
		// Shows no toast here, because reLogin shows its own.
		reLogin();
	}

	@Override
	public void onDataVerifyError(int flag) {
		afterPost(flag);
		show("数据验证失败!");
	}

	@Override
	public void onServerError(int flag) {
		afterPost(flag);
		show("服务器内部错误!");
	}

	@Override
	public void onHttpError(int flag) {
		afterPost(flag);
		show(R.string.tip_network_exception);
	}

	@Override
	public void onBusinessError(int flag, int status) {
		afterPost(flag);
		// Only the no-privilege status shows a message; any other status just closes the dialog.
		switch (status) {
		case ServerHelper.ERR_NO_PRIVILEGE:
			show(R.string.tip_network_no_privilege);
			break;
		default:
			break;
		}
	}

}
