/*
 * Keeps one app-wide ProgressDialog in a static field. Each show call first dismisses a dialog
 * that is still showing and builds a new one on the given context. It sets the title and message
 * only when they are non-empty, applies the outside-touch flag, shows the dialog and attaches a
 * back-key listener. The shorter overloads supply the default loading text and cancelable true,
 * then call the four-argument showLoadingDialog. Text updates and closing act on whatever dialog
 * the field holds at that moment.
 */
package com.talderia.tw.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;

import com.talderia.tw.R;

public class ProgressDialogUtil {

    /**
     * Only the most recent dialog is referenced; a new show replaces it, so the close methods can
     * reach only that one.
     */
    private static ProgressDialog progressDialog;
    /**
     * 显示请求提交动画
     *
     * @param context
     */
    public static void showLoadingDialog(Context context) {
        String message = context.getString(R.string.tip_request_loading);
        // The empty title fails the non-empty check, so the dialog shows only the message.
        showLoadingDialog(context, "", message, true);
    }

    /**
     * 显示请求提交动画
     *
     * @param context
     * @param cancelable  点击进度框以外的区域, true可以关闭,false无法关闭
     */
    public static void showLoadingDialog(Context context, boolean cancelable) {
        String message = context.getString(R.string.tip_request_loading);
        showLoadingDialog(context, "", message, cancelable);
    }

    /**
     * 显示指定标题和消息的请求提交动画
     *
     * @param context
     * @param title
     * @param message
     */
    public static void showLoadingDialog(Context context, String title, String message) {
        showLoadingDialog(context, title, message, true);
    }

    /**
     * 显示指定标题和消息的请求提交动画
     *
     * @param context
     * @param title
     * @param message
     * @param cancelable  点击进度框以外的区域, true可以关闭,false无法关闭
     */
    @SuppressLint("InlinedApi")
    public static void showLoadingDialogNotCancelable(Context context, String title, String message, boolean cancelable) {
        // 如果存在, 则先关闭之前的
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // AlertDialog.THEME_HOLO_LIGHT exists from Honeycomb on, so older devices fall back to the
        // default theme; the InlinedApi suppression covers this constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            progressDialog = new ProgressDialog(context);
        }
        if (null != title && !"".equals(title)) {
            progressDialog.setTitle(title);
        }
        if (null != message && !"".equals(message)) {
            progressDialog.setMessage(message);
        }
        // The cancelable flag affects only touches outside the dialog; the back key is handled
        // separately by the listener attached below.
        progressDialog.setCanceledOnTouchOutside(cancelable);
        // 显示进度对话框
        try {
            // Any exception from show() is swallowed, so the key listener below is still attached
            // even when the dialog failed to appear.
            if (null != progressDialog && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {

        }

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                // Returning true consumes the back key, so the dialog stays up until
                // closeLoadingDialog is called.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 实现禁止手动退出
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * 显示指定标题和消息的请求提交动画
     *
     * @param context
     * @param title
     * @param message
     * @param cancelable
     */
    @SuppressLint("InlinedApi")
    public static void showLoadingDialog(Context context, String title, String message, boolean cancelable) {
        // 如果存在, 则先关闭之前的
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            progressDialog = new ProgressDialog(context);
        }
        if (null != title && !"".equals(title)) {
            progressDialog.setTitle(title);
        }
        if (null != message && !"".equals(message)) {
            progressDialog.setMessage(message);
        }
        progressDialog.setCanceledOnTouchOutside(cancelable);
        // 显示进度对话框
        if (null != progressDialog && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                // Back closes the tracked dialog through closeLoadingDialog, and returning false
                // lets the dialog's own back handling run as well.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 按返回键关闭进度框
                    try {
                        ProgressDialogUtil.closeLoadingDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    public static void setLoadingDialogText(String strTitle, String strText) {
        try {
            // Does nothing when no dialog is showing. A null title or text leaves that part
            // unchanged, while an empty string is applied.
            if (progressDialog != null && progressDialog.isShowing()) {
                if (strTitle != null) {
                    progressDialog.setTitle(strTitle);
                }
                if (strText != null) {
                    progressDialog.setMessage(strText);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * 关闭由指定context显示的进度框, 其他页面显示的进度框保留
     *
     * @param context
     */
    public static void closeLoadingDialog(Context context) {
        // Compares the base context of the dialog's wrapper with the argument by identity, so a
        // page closes only a dialog it showed itself. After another page has shown a dialog, this
        // call leaves that dialog open.
        if (progressDialog != null && ((ContextWrapper) progressDialog.getContext()).getBaseContext() == context) {
            closeLoadingDialog();
        }
    }

    public static void closeLoadingDialog() {
        try {
            // Only dismisses the dialog; the field keeps the dismissed dialog, and later isShowing
            // checks on it return false.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
