package com.talderia.tw.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
 * Base for fragment screens. Every request callback calls afterPost first, which closes the
 * loading dialog, so subclasses should call super before their own handling. Subclasses supply
 * commit() and refresh().
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnFocusChangeListener, IUiCallBack {

	protected int screenWidth = 0;
	protected int screenHeight = 0;
	protected boolean isLogin = false;
	/**
	 * Uses the runtime subclass name, e.g. "【ChooseTeamActivity】".
	 */
	protected String TAG = "【"+getClass().getSimpleName()+"】";
	protected final int pageSize = 10;
	protected TwController twController = TwController.getInstance();
	protected Context context;
	protected Logger log; 
	
	public BaseFragmentActivity(){
		context = this;
		log = Logger.getInstance();
	}
	@Override
	protected void onStart() {
		screenWidth = getDisplayMetrics().widthPixels;
		screenHeight = getDisplayMetrics().heightPixels;
		float density = getDisplayMetrics().density;
		// The shared density is stored only while DensityUtil still reports 0.0f; later activities
		// leave it unchanged.
		if(DensityUtil.getDensity(context) == 0.0f){
			DensityUtil.setDensity(density);
		}
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			//API LEVEL大于等于11时使用无标题栏的Holo主题
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		
		BaseApplication.addActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//刷新
		refresh();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 由子类实现的提交方法
	 */
	public abstract void commit();
	
	/**
	 * 获取BaseApplication
	 * @return
	 */
	public BaseApplication getBaseApplication() {
		return (BaseApplication) getApplication();
	}

	/**
	 * 窗口管理api 可调用以获取屏幕宽度 像素密度等信息
	 * 
	 * @return
	 */
	protected DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	private Toast toast;

	/**
	 * A single Toast is reused, so a new message replaces the one on screen instead of queueing.
	 * Null text is ignored.
	 */
	protected void show(String text) {
		if (text != null) {
			if (toast == null) {
				toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			} else {
				toast.setText(text);
			}
			toast.show();
		}
	}

	public void show(int msgId) {
		// Ids of 0 or below are ignored.
		if (msgId >= 1) {
			if (toast == null) {
				toast = Toast.makeText(this, msgId, Toast.LENGTH_SHORT);
			} else {
				toast.setText(msgId);
			}
			toast.show();
		}
	}

	/**
	 * 当该页面重新开始的时候 调用刷新
	 * 由子类实现
	 */
	protected abstract void refresh(String... str);
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		closeLoadingDialog();
		BaseApplication.deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Removes this activity from the list it was added to in onCreate, before the framework
		// finishes it; onDestroy removes it too, for a destruction without finish().
		BaseApplication.deleteActivity(this);
		System.gc();
		super.finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 判断网络连接
	 * 
	 * @return true or false
	 */
	protected boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 显示加载动画,默认可以取消
	 */
	protected void showLoadingDialog() {
		showLoadingDialog(true);
	}
	
	/**
	 * 显示系统进度条
	 * @param strMsg,显示内容
	 */
	protected void showLoadingDialog(String strMsg) {
		showLoadingDialog("", strMsg, true);
	}
	
	/**
	 * 显示系统进度条
	 * @param rsId,显示内容
	 */
	protected void showLoadingDialog(int rsId) {
		String strMsg = context.getString(rsId);
		showLoadingDialog("", strMsg, true);
	}
	/**
	 * 显示系统进度条
	 * @param rsId,显示内容
	 * @param flag,是否可以取消
	 */
	protected void showLoadingDialog(int rsId, boolean flag) {
		String strMsg = context.getString(rsId);
		showLoadingDialog("", strMsg, flag);
	}

	/**
	 * 显示系统进度条
	 * @param flag,是否可以取消
	 */
	protected void showLoadingDialog(boolean flag) {
		String strMsg = context.getString(R.string.tip_request_loading);
		showLoadingDialog("", strMsg, flag);
	}

	/**
	 * 显示系统进度条
	 */
	protected void showLoadingDialog(String strTitle, String strMsg) {
		showLoadingDialog(strTitle, strMsg, true);
	}

	/**
	 * 显示系统进度条
	 * @param rsTitleId,显示标题
	 * @param rsMsgId,显示内容
	 */
	protected void showLoadingDialog(int rsTitleId, int rsMsgId) {
		String strTitle = context.getString(rsTitleId);
		String strMsg = context.getString(rsMsgId);
		showLoadingDialog(strTitle, strMsg, true);
	}
	
	/**
	 * 显示系统进度条
	 * @param strTitle,显示标题
	 * @param strMsg,显示内容
	 * @param flag,是否可以取消
	 */
	protected void showLoadingDialog(String strTitle, String strMsg, boolean flag) {
		try {
			// Exceptions while showing the dialog are discarded, so a dialog failure never stops
			// the request that follows.
			ProgressDialogUtil.showLoadingDialog(context, strTitle, strMsg, flag);
		} catch (Exception e) {
		}
	}

	/**
	 * 取消系统进度条
	 */
	protected void closeLoadingDialog() {
		// Once finish() has been called, only the dialog this activity showed is closed, so a
		// dialog of the screen that follows stays.
		if (!isFinishing())
			ProgressDialogUtil.closeLoadingDialog();
		else
			ProgressDialogUtil.closeLoadingDialog(this);
	}
	
	/**
	 * 设置系统进度条的内容
	 * @param strTitle，显示标题
	 * @param strMsg，显示内容
	 */
	protected void setLoadingDialogText(String strTitle, String strMsg) {
		if (!isFinishing())
			ProgressDialogUtil.setLoadingDialogText(strTitle, strMsg);
	}
	
	/**
	 * 判断网络是否为wifi
	 * 
	 * @return
	 */
	protected boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}
	
	/**
	 * 跳转到登录界面
	 */
	protected void gotoLogin() {
		 Intent intent=new Intent(context, WXEntryActivity.class);  
		 // If WXEntryActivity is already in the task, the activities above it are finished.
		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(intent); 
	}
	
	/**
	 * 判断config对象是否为空，为空时提示并重新登录
	 * @return boolean
	 */
	protected boolean cfgIsNotNull(){
		// Both the login user and its cfg must exist. Otherwise this shows a toast, starts reLogin and
		// returns false, and callers then skip the post.
		if(this.getBaseApplication().getLoginUser() != null  
				&& this.getBaseApplication().getLoginUser().getCfg() != null 
				){
			return true;
		}else{
			show("因服务器变更，会话已失效，请您重新登录!");
			this.reLogin();
			return false;
		}
	}
	
	/**
	 * Order: server logout, then clear the cached user, team and user info, then stop push.
	 */
	protected void logout(){
		ServerHelper.logout();
		
		//刷新缓存
		getBaseApplication().setUser(null);
		getBaseApplication().setTeam(null);
		getBaseApplication().setUserInfo(null);
		
		getBaseApplication().getPushUtil().stopPush();
	}
	
	/**
	 * 会话超时重新登录
	 */
	protected void reLogin() {
		logout();
		// The new Exception only records the stack, to show which caller triggered the new login.
		Log.e(TAG, "reLogin", new Exception());
		show("会话已失效，请您重新登录!");
		// Unlike gotoLogin, there is no CLEAR_TOP, and this activity stays in the stack.
		Intent intent=new Intent(context, WXEntryActivity.class);  
		startActivity(intent); 
	}
	/**
	 * 跳转到另一个activity
	 * @param intent
	 */
	public void startActivityWithAnim(Intent intent){
		startActivity(intent);
		// overridePendingTransition applies to the transition just started, so it must follow
		// startActivity.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	/**
	 * 跳转到另一个activity，并在跳转的activity返回的时候调用onActivityResult
	 * @param intent
	 * @param requestCode
	 */
	public void startActivityForResultWithAnim(Intent intent, int requestCode){
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 跳转到另一个activity，并在跳转的activity返回的时候调用onActivityResult
	 * @param intent
	 * @param requestCode
	 * @param animIn 加载的Activity
	 * @param animOut 加载前的Activity
	 */
	public void startActivityForResultWithAnim(Intent intent, int requestCode,
											   int animIn, int animOut  ) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(animIn, animOut);
	}
	
	/**
	 * 退出本activity
	 */
	public void finishWithAnim(){
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	/**
	 * 退出本activity,可设置回退的动画
	 * @param inAnim
	 * @param outAnim
	 */
	public void finishWithAnim(int inAnim, int outAnim){
		finish();
		overridePendingTransition(inAnim, outAnim);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Assumes the listener is attached only to EditTexts. The hint ("" if none) is parked in the
		// tag while focused, and restoring needs a prior focus gain to have set that tag.
		EditText et = (EditText) v;
		if (hasFocus) {
			String t = et.getHint() == null ? "" : et.getHint().toString();
			et.setTag(t);
			et.setHint("");
		} else {
			String t = et.getTag().toString();
			et.setHint(t);
		}
	}

	/**
	 * 在请求服务器前先显示loading对话框，重写为空方法可以不显示
	 * @param flag
	 */
	protected void beforePost(int flag) {
		// Paired with afterPost, which every callback calls. postWithOutDialog skips this step,
		// but its callbacks still run afterPost.
		showLoadingDialog(R.string.plese_wait);
	}
	
	/**
	 * 在请求服务器后关闭loading对话框，重写为空方法可以不关闭
	 * @param flag
	 */
	protected void afterPost(int flag) {
		closeLoadingDialog();
	}
	
	/**
	 * post请求
	 * @param flag, 请求的标识
	 * @param url, 请求的地址
	 * @param map, 请求的参数
	 */
	public void post(int flag, String url, Map map) {
		// Neither branch sends the request. A missing endpoint URL is treated as a stale session
		// and forces a new login.
		if (!isNetworkConnected()) {
			show(R.string.tip_check_network);
		}else if(TextUtils.isEmpty(url)){
			show("因服务器变更，会话已失效，请您重新登录!");
			this.reLogin();
		}else{
			beforePost(flag);
			// When there is no user or token, the request is still sent with an empty token.
			String token = "";
			if(getBaseApplication().getLoginUser() != null && getBaseApplication().getLoginUser().getToken() != null){
				token = getBaseApplication().getLoginUser().getToken();
			}
			twController.post(this, flag, url, map, token);
		}
	}
	
	/**
	 * 请求服务器，无进度提示框
	 * @param flag, 请求的标识
	 * @param url, 请求的地址
	 * @param map, 请求的参数
	 */
	protected void postWithOutDialog(int flag, String url, Map map) {
		if (!isNetworkConnected()) {
			show(R.string.tip_check_network);
		}else if(TextUtils.isEmpty(url)){
			show("因服务器变更，会话已失效，请您重新登录!");
			this.reLogin();
		}else{
			String token = "";
			if(getBaseApplication().getLoginUser() != null && getBaseApplication().getLoginUser().getToken() != null){
				token = getBaseApplication().getLoginUser().getToken();
			}
			twController.post(this, flag, url, map, token);
		}
	}
	
	@Override
	public void onSuccess(String json, int flag) {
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
	public void onBusinessError(int flag, int errCode) {
		afterPost(flag);
		// Only code 5 shows a toast here; subclasses handle other codes.
		switch (errCode) {
		case ServerHelper.ERR_NO_PRIVILEGE:
			show(R.string.tip_network_no_privilege);
			break;
		}
	}

}
