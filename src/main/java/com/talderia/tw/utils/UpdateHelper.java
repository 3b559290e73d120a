/*
 * Checks a server for a newer app build and, if the user agrees, downloads the package into the
 * cache directory and starts the system installer. checkUpdate posts a request through
 * TwController with this object as callback, and onSuccess passes the reply to update, which
 * compares the server version with the installed versionCode and shows a confirm dialog. Its
 * positive button builds a progress dialog and runs UpdateAsyncTask, which streams the file,
 * reports percent progress and finally launches installation. The steps share context,
 * downloadUrl, the dialog and notification fields and isShowing, so checkUpdate must run first
 * because it sets context.
 */
package com.talderia.tw.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.talderia.tw.R;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.controller.IUiCallBack;
import com.talderia.tw.controller.TwController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 升级服务
 * 
 *
 */
public class UpdateHelper implements IUiCallBack{
	
	/**
	 * Set only by checkUpdate and then reused by the dialogs, the cache file path and the install
	 * intent.
	 */
	private Context context;
	
	private String downloadUrl;	// 下载链接
	
	private boolean mShowInfo;	// 是否显示无需更新的提示，用于手动更新
	
	public void checkUpdate(Context context, boolean blShowInfo) {
		this.context = context;
		// 上传数据的参数
		HashMap<String, Object> params = new HashMap<String, Object>();
		// 是否提示当前为最新版
		mShowInfo = blShowInfo;
		params.put("type", 0);
		// The request is sent only when the logged-in user's config holds a check-upgrade address;
		// otherwise nothing happens, not even the "no update" toast.
		if (BaseApplication.getInstance().getLoginUser() != null
				&& BaseApplication.getInstance().getLoginUser().getCfg() != null
				&& BaseApplication.getInstance().getLoginUser().getCfg().getBusiness_checkupgrade() != null) {
			TwController
					.getInstance()
					.post(this,
							ServerHelper.FLAG_CHECK_UPDATE,
							BaseApplication.getInstance().getLoginUser().getCfg().getBusiness_checkupgrade(),
							params, ServerHelper.getUser().getToken());
		}
	}

	/**
	 * 当前应用程序的版本号
	 * 
	 * @return
	 */
	public int getVersionCode(Context context) {
		// Returned unchanged when the package lookup fails.
		int verCode = 1;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	/**
	 * 当前应用程序的版本名
	 * 
	 * @return
	 */
	String getVersionName(Context context) {
		// Returned unchanged when the package lookup fails.
		String verName = "1.0";
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}
	
	@SuppressLint("NewApi")
	private void update(String retMsg) {
		HashMap<String, Object> json = GsonUtil.Json2Obj(retMsg, HashMap.class);
		if (json == null) {
			return;
		}
		// Overwritten only when the reply carries a url, so a missing url leaves the earlier
		// value, which is null before any reply.
		if (json.get("url") != null) {
			downloadUrl = json.get("url").toString();
		}
		int version = -1;
		if (json.get("version") == null) {
			version = -1;
		} else {
			// Parsed as a double and truncated, so 12 or 12.0 both become 12.
			version = (int) Double.parseDouble(json.get("version").toString());
		}

		// 获取当前应用程序版本号
		int verCode = getVersionCode(context);
		// Example: installed 12 and server 12 stops here, while server 13 goes on to the dialog; a
		// missing version (-1) always reaches the dialog.
		if (verCode >= version && version != -1) {
			// 当前不需要进行升级
			if (mShowInfo) {
				Toast.makeText(BaseApplication.getInstance().getApplicationContext(),
						"当前不需要进行升级", Toast.LENGTH_SHORT).show();
			}
			return;
		}

		AlertDialog.Builder builderManage;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builderManage = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builderManage = new AlertDialog.Builder(context);
		}
		builderManage.setTitle("优享聚作有新版了!");
		String lineSeparator = System.getProperty("line.separator");
		String message = "优享聚作有新版可以下载，是否现在更新？" + lineSeparator + "版本号:" + version;

		builderManage.setMessage(message);
		builderManage.setNegativeButton("下次更新", null);
		builderManage.setPositiveButton("更新", new OnPositiveClick());
		AlertDialog dialogManage = builderManage.create();
		dialogManage.setCanceledOnTouchOutside(false);
		// The system-alert window type lets the dialog appear outside an activity window.
		dialogManage.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialogManage.show();
	}
	
	/**
	 * AsyncTask for ProgressBar
	 */
	private class UpdateAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// mProgressDialog is created in OnPositiveClick before execute, so it is non-null
			// here.
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			Log.e("UpdateClientService", "onPreExecute!");
		}

		@Override
		protected String doInBackground(Void... arg0) {
			Log.e("UpdateClientService", "doInBackground!");
			HttpGet get = new HttpGet(downloadUrl);
			HttpClient client = new DefaultHttpClient();
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					is = entity.getContent();

					// Always the same file in the cache directory; any earlier copy is deleted and
					// recreated before writing.
					File target = new File(context.getCacheDir(), "tw.apk");		// 下载到Cache中

					if (target.exists() && target.isFile())
						target.delete();
					target.createNewFile();
					fos = new FileOutputStream(target);

					byte[] tmp = new byte[1024];
					int i = 0;
					long len = entity.getContentLength();
					long count = 0;
					int progress = 0;
					int progressValue = 0;
					while (-1 != (i = is.read(tmp))) {
						fos.write(tmp, 0, i);
						count += i;

						/* 返回当前的下载进度，ProgressDialog */
						progressValue = (int) (((float) count / len) * 100);
						if (progressValue != progress) {
							progress = progressValue;
							publishProgress(progress);
						}
					}
					fos.flush();

					// Makes the cached file readable to other processes so the installer can open
					// it.
					String cmd = "chmod 644 " + target.getAbsolutePath();
					Runtime.getRuntime().exec(cmd);

					// Only this non-null result counts as success in onPostExecute.
					return "success";
					
				} else {
					return null;
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// Streams and the connection manager are released on every path, including
					// non-200 replies.
					if (is != null)
						is.close();
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				client.getConnectionManager().shutdown();
			}

			// Reached after a caught exception, so failures also end as null and show the failure
			// toast.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// values[0] is a percent that matches the dialog's max of 100.
			mProgressDialog.setProgress(values[0]);

			// A notification with a contentView is built only in HiddenToBackGround; without it,
			// only the dialog shows progress.
			if (mNotification != null) {
				RemoteViews contentView = mNotification.contentView;
				contentView.setProgressBar(R.id.progressBar_notification_update, 100, values[0], false);
				contentView.setTextViewText(R.id.txt_percent_notification_update, values[0] + "%");
				mNotificationManager.notify(1, mNotification);
			}
			Log.e("UpdateClientService", "onProgressUpdate!");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			Log.e("UpdateClientService", "onPostExecute onPostExecute!");

			// A null result means a non-200 status or an I/O error.
			if (result != null) {
				if (mNotification != null) {
					mNotification.contentView = null;
				} else {
					mNotification = new Notification();
					mNotification.icon = R.drawable.logo;
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				}
				// isShowing is false after either cancel path, so no install is started then.
				if (isShowing) {
					mNotification.tickerText = context.getString(R.string.app_download_finish);
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(context.getCacheDir(), "tw.apk"));
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					// Tapping the notification fires the same install intent as installApk; id 1
					// makes it replace the progress notification.
					PendingIntent pending = PendingIntent.getActivity(context, 1, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					mNotification.setLatestEventInfo(context, context.getString(R.string.app_download_finished),
							context.getString(R.string.tip_install_app), pending);
					installApk();
					mNotificationManager.notify(1, mNotification);
					// Cleared so that later progress or result handling starts without a
					// notification again.
					mNotification = null;
				}
			} else {
				Toast.makeText(BaseApplication.getInstance().getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private ProgressDialog mProgressDialog;
	/**
	 * Held so that both cancel paths can stop the download; set to null once cancelled.
	 */
	UpdateAsyncTask updateAsyncTask;

	/**
	 * Only the initializer sets it true; both cancel paths set it false, and onPostExecute
	 * installs only while it is true.
	 */
	private boolean isShowing = true;

	private class OnPositiveClick implements DialogInterface.OnClickListener {
		@SuppressLint("NewApi")
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A new task is made on every click because an AsyncTask instance can execute only
			// once.
			updateAsyncTask = new UpdateAsyncTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mProgressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
			} else {
				mProgressDialog = new ProgressDialog(context);
			}
			mProgressDialog.setMessage("下载进度");
			mProgressDialog.setMax(100);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			// The button and a back-key cancel run the same steps: cancel the task, clear it and
			// clear isShowing.
			mProgressDialog.setButton("取消", new CancleDownload());
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if(updateAsyncTask != null){
						updateAsyncTask.cancel(true);
						updateAsyncTask = null;
					}
					isShowing = false;
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			// Must be set before any progress update or finished download posts a notification.
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// With no url, the progress dialog is built but never shown and only the toast
			// appears.
			if (downloadUrl == null) {
				Toast.makeText(BaseApplication.getInstance().getApplicationContext(), "暂时不可更新", Toast.LENGTH_SHORT)
						.show();
			} else {
				updateAsyncTask.execute();
			}
		}

	}

	private class CancleDownload implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (updateAsyncTask != null) {
				updateAsyncTask.cancel(true);
				updateAsyncTask = null;
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			isShowing = false;
		}
	}

	private class HiddenToBackGround implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Builds an ongoing notification with a custom layout that onProgressUpdate then fills
			// with the bar and percent; it relies on mNotificationManager from OnPositiveClick.
			mNotification = new Notification();
			mNotification.tickerText = context.getString(R.string.app_downloading);
			mNotification.icon = R.drawable.logo;

			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.update_client);
			contentView.setTextViewText(R.id.update_view, context.getString(R.string.app_update));
			mNotification.contentView = contentView;

			// 更新通知栏
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1, new Intent(),
					PendingIntent.FLAG_ONE_SHOT);
			mNotification.contentIntent = contentIntent;
			mNotificationManager.notify(1, mNotification);
		}

	}

	/**
	 * 执行安装的动作
	 */
	private void installApk(){
		// NEW_TASK is set because context need not be an activity.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(context.getCacheDir(), "tw.apk"));
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);		

	}
	@Override
	public void onSuccess(String json, int flag) {
		// Only replies tagged with the update-check flag are handled.
		if(flag == ServerHelper.FLAG_CHECK_UPDATE){
			update(json);
		}
	}
	@Override
	public void onRoutineError(int flag) {
		
	}
	@Override
	public void onTokenError(int flag) {
		
	}
	@Override
	public void onDataVerifyError(int flag) {
		
	}
	@Override
	public void onServerError(int flag) {
		
	}
	@Override
	public void onHttpError(int flag) {
		
	}
	@Override
	public void onBusinessError(int flag, int code) {
		
	}
}
