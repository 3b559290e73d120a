/*
 * Base for fragments that talk to the server; it implements IUiCallBack so each subclass is the
 * callback for its own TwController requests. post checks the network and the url, opens a loading
 * dialog through beforePost, attaches the login token and sends. Every default callback first
 * calls afterPost to close the dialog, then shows a toast or starts re-login. Subclasses supply
 * refresh, which runs whenever the view is created. A single Toast is reused so each new message
 * replaces the one on screen.
 */
package com.talderia.tw.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.talderia.tw.R;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.controller.IUiCallBack;
import com.talderia.tw.controller.TwController;
import com.talderia.tw.utils.Logger;
import com.talderia.tw.utils.ProgressDialogUtil;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.wxapi.WXEntryActivity;

import java.util.Map;

public abstract class BaseFragment extends Fragment implements
        View.OnFocusChangeListener, IUiCallBack {

    protected Logger log = Logger.getInstance();

    /**
     * Uses the runtime subclass name, so each subclass logs under its own tag.
     */
    protected String TAG = "【" + getClass().getSimpleName() + "】";

    protected Context context;

    private Toast toast;

    protected TwController twController;

    /**
     * getActivity() returns null while the fragment is being constructed, so context is null here
     * and is set again in onCreateView. Helpers that use context must run after that.
     */
    public BaseFragment() {
        twController = TwController.getInstance();
        context = getActivity();
    }

    /**
     * Sets context first, so refresh(), called with no arguments, can already use it each time the
     * view is created.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        super.onCreateView(inflater, container, savedInstanceState);
        refresh();
        return container;
    }

    /**
     * 获取上下文
     */
    protected BaseApplication getBaseApplication() {
        // Valid only while attached, because getActivity() returns null otherwise.
        return (BaseApplication) getActivity().getApplication();
    }

    /**
     * 刷新界面
     */
    protected abstract void refresh(String... params);

    /**
     * 判断网络
     */
    protected boolean isNetworkConnected() {
        // Reads context, so onCreateView must have run first. Returns false when there is no
        // active network.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * A null message is ignored. The first call creates the Toast, and later calls change its text
     * and show it again, so a new message replaces one still visible.
     */
    protected void show(String message) {
        if (message == null) {
            return;
        }

        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }


    public void show(int resId) {
        // Values below 1 are ignored as "no resource", since valid Android resource ids are
        // positive.
        if (resId < 1) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    /**
     * 跳转到那里
     *
     * @param intent the description of the Intent to start
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * 展示加载对话框
     */
    public void showLoadingDialog() {
        // Every overload ends in the three-argument form, with an empty title when none is given.
        // The default message is tip_request_loading and the default cancel is true.
        this.showLoadingDialog(true);
    }

    public void showLoadingDialog(String message) {
        this.showLoadingDialog("", message, true);
    }

    public void showLoadingDialog(int resId) {
        String message = context.getString(resId);
        this.showLoadingDialog("", message, true);
    }

    public void showLoadingDialog(int resId, boolean cancel) {
        String message = context.getString(resId);
        this.showLoadingDialog("", message, cancel);
    }

    public void showLoadingDialog(boolean cancel) {
        String message = context.getString(R.string.tip_request_loading);
        this.showLoadingDialog("", message, cancel);
    }

    public void showLoadingDialog(String title, String message) {
        this.showLoadingDialog(title, message, true);
    }

    public void showLoadingDialog(int titleResId, int messageResId) {
        String title = context.getString(titleResId);
        String message = context.getString(messageResId);
        this.showLoadingDialog(title, message, true);
    }

    public void showLoadingDialog(String title, String message, boolean cancel) {
        ProgressDialogUtil.showLoadingDialog(context, title, message, cancel);
    }

    /**
     * 关闭加载对话框
     */
    public void closeLoadingDialog() {

        // Skipped when the fragment is detached or its activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ProgressDialogUtil.closeLoadingDialog();
    }

    /**
     * Clears the user, team and user info kept by the application and stops push. It goes through
     * getActivity(), so call it only while attached.
     */
    protected void logout() {
        ServerHelper.logout();
        getBaseApplication().setUser(null);
        getBaseApplication().setTeam(null);
        getBaseApplication().setUserInfo(null);
        getBaseApplication().getPushUtil().stopPush();
    }

    /**
     * 重新登录
     */
    protected void reLogin() {
        // Clears the session first, then logs a stack trace from a new Exception to record which
        // path asked for re-login, then shows a toast and opens WXEntryActivity.
        logout();
        Log.e(TAG, "reLogin", new Exception());
        show("会话已失效，请您重新登录!");
        Intent intent = new Intent(context, WXEntryActivity.class);
        startActivity(intent);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only for EditText views. On focus the hint ("" if none) moves into the tag, and on
        // losing focus it is put back, so losing focus must follow a focus.
        EditText edit = (EditText) v;
        if (hasFocus) {
            String hintStr = edit.getHint() == null ? "" : edit.getHint().toString();
            edit.setTag(hintStr);
            edit.setHint("");
        } else {
            String hintStr = edit.getTag().toString();
            edit.setHint(hintStr);
        }
    }

    /**
     * Hooks around each request: post calls beforePost and every default callback calls afterPost.
     * A subclass that overrides a callback must call super or afterPost itself, or the dialog
     * stays open.
     */
    protected void beforePost(int what) {
        this.showLoadingDialog(R.string.plese_wait);
    }

    protected void afterPost(int what) {
        this.closeLoadingDialog();
    }

    /**
     * Returns false and starts re-login when there is no login user or it has no Cfg. Because the
     * Toast is shared, the message from reLogin replaces the one shown here.
     */
    protected boolean cfgIsNotNull() {
        if (getBaseApplication().getLoginUser() == null ||
                getBaseApplication().getLoginUser().getCfg() == null) {
            show("因服务器变更，会话已失效，请您重新登录!");
            reLogin();
            return false;
        }
        return true;
    }

    protected void post(int what, String url, Map params) {
        if (!isNetworkConnected()) {
            show(R.string.tip_check_network);
        } else if (TextUtils.isEmpty(url)) {
            show("因服务器变更，会话已失效，请您重新登录!");
            reLogin();
        } else {
            beforePost(what);
            // With no logged-in user or no token, the request still goes out with an empty token.
            String token = "";
            if (getBaseApplication().getLoginUser() != null &&
                    getBaseApplication().getLoginUser().getToken() != null) {
                token = getBaseApplication().getLoginUser().getToken();
            }
            // Passes this as the callback, so replies come back to this fragment's IUiCallBack
            // methods, tagged with what.
            twController.post(this, what, url, params, token);
        }
    }

    /**
     * Same checks and token handling as post but without beforePost, so no dialog opens. The
     * default callbacks still call afterPost and therefore still run closeLoadingDialog.
     */
    protected void postWithOutDialog(int what, String url, Map params) {
        if (!isNetworkConnected()) {
            show(R.string.tip_check_network);
        } else if (TextUtils.isEmpty(url)) {
            show("因服务器变更，会话已失效，请您重新登录!");
            reLogin();
        } else {
            String token = "";
            if (getBaseApplication().getLoginUser() != null &&
                    getBaseApplication().getLoginUser().getToken() != null) {
                token = getBaseApplication().getLoginUser().getToken();
            }
            twController.post(this, what, url, params, token);
        }
    }

    /**
     * 成功
     */
    @Override
    public void onSuccess(String retMsg, int what) {
        // Only closes the dialog. Subclasses override this to read retMsg, the raw reply text, and
        // tell requests apart by what.
        this.afterPost(what);
    }

    /**
     * 返回码出错
     */
    @Override
    public void onRoutineError(int what) {
        this.afterPost(what);
        show("服务器异常!");
    }

    /**
     * token不匹配,需要重新登录
     */
    @Override
    public void onTokenError(int what) {
        this.afterPost(what);
        // A rejected token clears the session and opens the login screen.
        reLogin();
    }

    /**
     * 数据违法
     */
    @Override
    public void onDataVerifyError(int what) {
        this.afterPost(what);
        show("数据验证失败!");
    }

    /**
     * 服务器内部出错
     */
    @Override
    public void onServerError(int what) {
        this.afterPost(what);
        show("服务器内部错误!");
    }

    /**
     * Http访问出错
     */
    @Override
    public void onHttpError(int what) {
        this.afterPost(what);
        show(R.string.tip_network_exception);
    }

    /**
     * 业务出错
     */
    @Override
    public void onBusinessError(int what, int errorCode) {
        // Only ERR_NO_PRIVILEGE gets a message; every other code just closes the dialog.
        this.afterPost(what);

        switch (errorCode) {
            case ServerHelper.ERR_NO_PRIVILEGE:
                show(R.string.tip_network_no_privilege);
                break;
        }
    }
}
