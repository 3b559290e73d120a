/*
 * Simulates an upgrade from database version 1 by writing tw.db directly before the app's database
 * helper opens it. It does this first without the customer table and then with an old two-column
 * one. The helper must bring the file to version 3, add the latitude, longitude and pingyin
 * columns, build the index and fill pingyin for the old rows.
 */
package com.talderia.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.table.TableUtils;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.model.Customer;

import org.junit.Test;

import java.util.Arrays;

public class DbUpgradeTest extends AppTestBase {

	@Test
	public void versionOneCustomersGetColumnsIndexAndPingyin() throws Exception {
		String table = TableUtils.getTableName(Customer.class);
		BaseApplication app = BaseApplication.getInstance();
		// Opened before getDBUtils, so the helper finds this file at version 1 and upgrades it.
		SQLiteDatabase old = app.openOrCreateDatabase("tw.db", 0, null);
		// a version-1 database that never had customers: nothing to migrate, and it opens
		old.setVersion(1);
		old.close();
		assertEquals(3, BaseApplication.getDBUtils().getDatabase().getVersion());
		resetAppState();
		old = app.openOrCreateDatabase("tw.db", 0, null);
		// Only _id and title: the query below reads pingyin, latitude and longitude, which the
		// upgrade must add.
		old.execSQL("create table " + table + " (_id integer primary key, title text)");
		old.execSQL("insert into " + table + " (title) values (?), (?)", new Object[]{"张三", "李四公司"});
		old.setVersion(1);
		old.close();

		SQLiteDatabase db = BaseApplication.getDBUtils().getDatabase();
		// The backfill runs in an AsyncTask after the columns are added.
		waitFor(() -> DatabaseUtils.longForQuery(db, "select count(*) from " + table + " where pingyin is null", null) == 0);
		Cursor c = db.rawQuery("select title, pingyin, latitude, longitude from " + table + " order by _id", null);
		c.moveToFirst();
		// pingyin holds the lowercase initials of the title, one per character: 张三 gives zs, 李四公司
		// gives lsgs.
		assertEquals("zs", c.getString(1));
		c.moveToNext();
		assertEquals("lsgs", c.getString(1));
		c.close();
		assertEquals(1, DatabaseUtils.longForQuery(db, "select count(*) from sqlite_master where type = 'index' and name = ?",
				new String[]{table + "_index"}));
		assertEquals(3, db.getVersion());
		// The progress dialog is a TYPE_SYSTEM_ALERT window: a device refuses it (and the backfill)
		// unless the app asks for this permission.
		assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.SYSTEM_ALERT_WINDOW));
	}
}
