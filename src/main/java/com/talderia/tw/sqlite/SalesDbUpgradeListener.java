/*
 * Adds location and pingyin columns to the customer table, then fills pingyin for existing rows.
 * The schema statements run on the calling thread inside the transaction. The fill is an AsyncTask
 * that is only started inside that transaction, so its work is outside it and a rollback does not
 * undo it. The mProgressDialog field is shared: showProgressDlg must build it before the task
 * starts, and the task's callbacks show it, update it and dismiss it.
 */
package com.talderia.tw.sqlite;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.model.Customer;
import com.talderia.tw.utils.Logger;
import com.talderia.tw.utils.PingYinUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.table.TableUtils;

/**
 * Migrates the Customer table. Each step is guarded by oldVersion, so an upgrade from 1 runs both
 * steps in order. The steps run in one transaction: a failure undoes them and is thrown on, so the
 * version is not raised and the next opening tries again from the same state.
 */
public class SalesDbUpgradeListener implements DbUtils.DbUpgradeListener{
	Logger log = Logger.getInstance();
	/**
	 * Built by showProgressDlg and set to null again in onPostExecute once dismissed.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
		log.debug("SalesDbUpgradeListener--oldVersion: " + oldVersion + " newVersion: " + newVersion);
		try {
			// Without the table there is nothing to migrate: it is made whole on first use.
			if (!db.tableIsExist(Customer.class)) return;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		db.getDatabase().beginTransaction();
		try {
			if(oldVersion < 2) {
				String tableName = TableUtils.getTableName(Customer.class);
				// SQLite's ALTER TABLE adds one column per statement, so each column takes its own
				// call. Existing rows get NULL in the new columns.
				db.getDatabase().execSQL("alter table " + tableName + " add latitude double");
				db.getDatabase().execSQL("alter table " + tableName + " add longitude double");
				log.debug("SalesDbUpgradeListener--oldVersion--" + oldVersion + "OK");
			} 
			if (oldVersion < 3) {
				String tableName = TableUtils.getTableName(Customer.class);
				db.getDatabase().execSQL("alter table " + tableName + " add pingyin varchar(20)");
				// The index is named after the table plus "_index". IF NOT EXISTS stops this
				// statement from failing if the index is already there.
				String sql = "CREATE INDEX IF NOT EXISTS " + tableName + "_index ON " + tableName + " (pingyin);";
				db.getDatabase().execSQL(sql);
				
				// Must come before execute, because onPreExecute uses mProgressDialog without a
				// null check.
				showProgressDlg();
				updateAsyncTask = new UpdateDbAsyncTask();
				updateAsyncTask.execute();
				
				log.debug("SalesDbUpgradeListener--oldVersion--" + oldVersion + "OK");
			}
			db.getDatabase().setTransactionSuccessful();
		} catch (Exception e) { 
			e.printStackTrace();
			log.debug("SalesDbUpgradeListener--ERR");
			throw new RuntimeException(e);
		} finally {
			db.getDatabase().endTransaction();
		}
		
	}
	
	/**
	 * Holds the running fill task; onPostExecute sets it back to null.
	 */
	UpdateDbAsyncTask updateAsyncTask;
	private class UpdateDbAsyncTask 
		extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (mProgressDialog != null) {
				mProgressDialog.setProgress(values[0]);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Without the right to show a system alert window the backfill still runs, unseen.
			try {
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			} catch (Exception e) {
				log.error("SalesDbUpgradeListener--progress dialog: " + e);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			SQLiteDatabase db = 
					BaseApplication.getDBUtils().getDatabase();
			Cursor cur = null;
			final String tableName = TableUtils.getTableName(Customer.class);
			try {
				cur = db.query(tableName, null, null, null, null, null, "pingyin ASC");
				// With no rows it closes the cursor here and nulls it, so the finally block does
				// not close it twice.
				if (cur.getCount() < 1) {
					cur.close();
					cur = null;
					return null;
				}
				
				int nCurrent = 0;
				cur.moveToFirst();
				do {
					try {
						int nId = cur.getInt(cur.getColumnIndexOrThrow("_id"));
						String title = cur.getString(cur.getColumnIndexOrThrow("title"));
						String s = cur.getString(cur.getColumnIndexOrThrow("pingyin"));
						ContentValues values = new ContentValues();
						values.put("pingyin", 
								(TextUtils.isEmpty(s)) ? PingYinUtil.converterToFirstSpell(title) : s);
						db.update(tableName, values, "_id=?", 
								new String[] { String.valueOf(nId) });
					}catch (Exception e) {
						// 单条记录失败时跳过，继续处理下一条
					}
					
					nCurrent++;
					// Multiplying before dividing keeps the integer result from staying at 0. With
					// 8 rows, the 3rd gives 3*100/8 = 37 and the 8th gives 100.
					publishProgress(nCurrent * 100 / cur.getCount());
				} while (cur.moveToNext());
				
				
			} catch (Exception e)  {
				// A failure here also reaches onPostExecute, with null as the result, so the
				// dialog is still dismissed.
				return null;
			} finally {
				if (cur != null) {
					cur.close();
					cur = null;
				}
			}
			
			
			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			updateAsyncTask = null;
		}
	}
	
	class UpdateThread extends Thread {
		@Override
		public void run() {
		}
	}
	
	
	/**
	 * Builds the dialog without showing it, using the Holo light theme on Honeycomb and later. It
	 * is created from the application context, which has no window of its own, so the window type
	 * is set to a system alert so that it can appear at all.
	 */
	private void showProgressDlg() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mProgressDialog = new ProgressDialog(BaseApplication.getInstance().getApplicationContext(), ProgressDialog.THEME_HOLO_LIGHT);
		}else {
			mProgressDialog = new ProgressDialog(BaseApplication.getInstance().getApplicationContext());
		}
		mProgressDialog.setMessage("正在升级数据，该操作不会消耗数据流量...");
		mProgressDialog.setMax(100);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}

}
