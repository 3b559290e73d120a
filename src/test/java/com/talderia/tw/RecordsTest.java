/*
 * Robolectric tests that drive the record screens end to end: a home tile opens a template's
 * record list, its add button opens the submit form, and what is sent there is read back from the
 * list row and the detail screen. Static helpers turn the form into gestures: tap opens a row's
 * picker and drains the main looper, type appends through the field, pickDay walks the calendar
 * dialog's views, and texts flattens a view tree into the strings the assertions compare. The
 * first test changes the default time zone, so restoreZone puts it back after each test; the
 * second posts 25 records and checks paging, load-more and pull-to-refresh.
 */
package com.talderia.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talderia.tw.activity.HomeFragmentActivity;
import com.talderia.tw.activity.NewSubmitActivity;
import com.talderia.tw.activity.TaskDetailActivity;
import com.talderia.tw.activity.TaskDetailListActivity;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.bean.TaskContent;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.view.RefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

public class RecordsTest extends AppTestBase {
	/**
	 * Captured when the class loads, before any test calls TimeZone.setDefault, so restoreZone can
	 * put back the zone the run began with.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	/**
	 * Builds the extras that open a template's screens from the id of the TaskContent at the given
	 * home grid position; tile 0 is the visit template and tile 3 the approval inbox.
	 */
	private static Intent template(HomeFragmentActivity home, int tile) {
		return new Intent().putExtra("taskId", ((TaskContent) tiles(home).getItemAtPosition(tile)).getId());
	}

	/** What a list row or detail screen shows: "title=content" per titled field, joined with "|". */
	private static String texts(View view) {
		// A leaf gives its text if it is a TextView and an empty string otherwise, so images and
		// spacers still leave empty parts between the separators.
		if (!(view instanceof ViewGroup)) {
			return view instanceof TextView ? ((TextView) view).getText().toString() : "";
		}
		View content = view.findViewById(R.id.content);
		// Only a group that directly holds the content view counts as one titled field; checking
		// the parent keeps an outer group, whose findViewById would also reach a nested content,
		// from collapsing into a single pair.
		if (content != null && content.getParent() == view) {
			return ((TextView) view.findViewById(R.id.title)).getText() + "=" + ((TextView) content).getText();
		}
		String[] parts = new String[((ViewGroup) view).getChildCount()];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = texts(((ViewGroup) view).getChildAt(i));
		}
		return String.join("|", parts);
	}

	private static void tap(ViewGroup form, int row) {
		form.getChildAt(row).findViewById(R.id.befor_input_layout).performClick();
		// Runs the work the click posted, so the dialog or focus change it starts exists before
		// the caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types as the keyboard does: through the field's input type, which may refuse characters. */
	private static void type(ViewGroup form, int row, String text) {
		// The row is tapped first so it reacts as to a touch, and the text then goes through the
		// editable, where the field's filters may refuse characters.
		tap(form, row);
		((EditText) form.getChildAt(row).findViewById(R.id.input_content)).getText().append(text);
	}

	/** Clicks the day of this month in the calendar dialog. */
	private static void pickDay(View calendar, String day) {
		// The walk does not stop at a match: every TextView in the tree whose text equals the day
		// is clicked; the days used here are 10, 20 and 21.
		if (calendar instanceof TextView && day.equals(((TextView) calendar).getText().toString())) {
			calendar.performClick();
		}
		for (int i = 0; calendar instanceof ViewGroup && i < ((ViewGroup) calendar).getChildCount(); i++) {
			pickDay(((ViewGroup) calendar).getChildAt(i), day);
		}
	}

	private static void setTime(int hour, int minute) {
		// Acts on the newest dialog, so it must follow the tap or day pick that opened the time
		// picker; hour 9 and minute 5 show as 09:05 in the detail.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Scrolls the list to its end (1) or top (-1) as a finger would. */
	private static void scroll(ListView rows, int direction) {
		// Ten steps of half the list's height with the looper drained between them; a list 800
		// pixels tall moves 400 pixels per step, 4000 in all.
		for (int i = 0; i < 10; i++) {
			rows.scrollListBy(direction * rows.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * One gesture sharing one down time: press at y 10, move to y 500 ten milliseconds later and
	 * lift there, a 490 pixel drag down at x 100 that the tests use to start a refresh.
	 */
	private static void pullDown(ListView rows) {
		long t = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 500, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(ZONE);
	}

	@Test
	public void newRecordWithEveryFieldComesBackInListAndDetailOnceFilled() throws Exception {
		// a zone in summer time now (one of the two always is): times and dates come back as picked
		TimeZone.setDefault(TimeZone.getTimeZone(
				TimeZone.getTimeZone("Australia/Sydney").inDaylightTime(new Date()) ? "Australia/Sydney" : "Europe/Berlin"));
		// A last known GPS fix with a fixed time and coordinates; the location row should show its
		// time as MM-dd HH:mm in the chosen zone, and the detail 22.5,113.9.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setTime(1700000000000L);
		fix.setLatitude(22.5);
		fix.setLongitude(113.9);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		String cell = newCell();
		HomeFragmentActivity home = homeOfNewTeam(cell);
		// Tile 0 of a new team's home is the visit template; clicking it starts the record list
		// with that template's id.
		tiles(home).performItemClick(tiles(home).getChildAt(0), 0, 0);
		TaskDetailListActivity list = open(TaskDetailListActivity.class, shadowOf(home).getNextStartedActivity());
		waitFor(() -> list.findViewById(R.id.no_content_layout).getVisibility() == View.VISIBLE);
		click(list, R.id.title_right_iv);
		NewSubmitActivity submit = open(NewSubmitActivity.class, shadowOf(list).getNextStartedActivity());
		ViewGroup form = (ViewGroup) submit.findViewById(R.id.root);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the customer table came
		click(submit, R.id.title_right_btn);
		waitForToast("请填写拜访主题"); // and nothing is sent: the list below has one record
		// rows in addorder: customer, subject, location, area, contact, phone, time, date, date-time,
		// rate, count, amount, content, products, kind, photo, (hidden) visitor
		AlertDialog chooser = tableChooser(form.getChildAt(0));
		// The customer chooser offers the new team's three customers; item 1 is the one the list
		// and detail show later.
		assertEquals("[华东贸易有限公司, 星河科技, 远山食品]", Arrays.toString(shadowOf(chooser).getItems()));
		shadowOf(chooser).clickOnItem(1);
		type(form, 1, "季度回访");
		// Formats the fix's time in the zone set above, the same way the form shows the location
		// time.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(fix.getTime())),
				((TextView) form.getChildAt(2).findViewById(R.id.time)).getText().toString());
		tap(form, 3);
		Dialog pcd = ShadowDialog.getLatestDialog();
		((Spinner) pcd.findViewById(R.id.pcd_province)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) pcd.findViewById(R.id.pcd_city)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) pcd.findViewById(R.id.pcd_district)).setSelection(2);
		pcd.findViewById(R.id.pcd_ok).performClick();
		type(form, 4, "王经理");
		type(form, 5, "13912345678");
		// Clears the time, date and date-time rows first, so every value after this comes only
		// from the pickers.
		for (int row = 6; row <= 8; row++) {
			form.getChildAt(row).findViewById(R.id.delete).performClick();
		}
		tap(form, 6);
		setTime(9, 5);
		tap(form, 7);
		// Day 10 of the current month, which the list and detail show after the yyyy-MM- prefix.
		pickDay(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "10");
		tap(form, 8);
		pickDay(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "20");
		setTime(14, 30);
		form.getChildAt(8).findViewById(R.id.delete).performClick(); // a cleared date is sent as empty
		tap(form, 8);
		pickDay(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "21");
		ShadowDialog.getLatestDialog().cancel(); // and so is a day picked without a time
		// Rate, count and amount are typed as text and come back unchanged in the detail: 0.85,
		// 120 and 35000.5.
		type(form, 9, "0.85");
		type(form, 10, "120");
		type(form, 11, "35000.5");
		((TextView) form.getChildAt(12).findViewById(R.id.edit_text)).setText("客户对新方案感兴趣");
		tap(form, 13);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().cancel(); // a tick closed without OK is dropped
		tap(form, 13);
		chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Items 0 and 2 are ticked in one dialog and confirmed with OK; the detail joins the two
		// products with @.
		shadowOf(chooser).clickOnItem(0);
		shadowOf(chooser).clickOnItem(2);
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tap(form, 14);
		// The kind row is a single choice: clicking item 1 sets it with no OK button.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ViewGroup photos = (ViewGroup) form.getChildAt(15);
		pickPhoto(submit, photos, new File(submit.getCacheDir(), "gone.png")); // the gallery no longer has it
		assertNull(photos.findViewById(R.id.delete_image)); // and it shows no tile
		// Widths 40, 50 and 60 give files with different bytes, which the download comparison at
		// the end depends on.
		pickPhoto(submit, photos, png(submit, 40));
		pickPhoto(submit, photos, png(submit, 50));
		photos.findViewById(R.id.delete_image).performClick(); // the first goes, another comes
		pickPhoto(submit, photos, png(submit, 60));
		click(submit, R.id.title_right_btn);
		waitFor(submit::isFinishing);
		assertEquals("提交成功", lastToast());

		// Year and month of today, since the picked days all lie in the current month.
		String month = new SimpleDateFormat("yyyy-MM-").format(new Date());
		TaskDetailListActivity again = open(TaskDetailListActivity.class, template(home, 0));
		ListView rows = (ListView) again.findViewById(R.id.refresh_list_view);
		// Three adapter rows: the refresh header, the one record and the load-more footer, so the
		// record is at position 1.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		// The row shows subject, customer, the visitor (the signed-up cell number) and the visit
		// date.
		assertEquals("季度回访|星河科技|" + cell + "|" + month + "10", texts(rows.getAdapter().getView(1, null, rows)));
		// The started TaskDetailActivity is built through a controller so it can be recreated
		// below.
		rows.performItemClick(null, 1, 1);
		ActivityController<TaskDetailActivity> shown = Robolectric.buildActivity(TaskDetailActivity.class,
				shadowOf(again).getNextStartedActivity()).setup();
		TaskDetailActivity detail = shown.get();
		assertEquals("拜访主题=季度回访|客户=星河科技|拜访人=" + cell + "|位置=22.5,113.9|所在地区=广东省 深圳市 南山区|联系人=王经理"
				+ "|联系电话=13912345678|到达时间=09:05|拜访日期=" + month + "10"
				+ "|折扣率=0.85|意向数量=120|预计金额=35000.5|拜访内容=客户对新方案感兴趣|关注产品=办公设备@耗材"
				+ "|客户类型=老客户||", texts(detail.findViewById(R.id.layout)));
		// the two photos (last row) load from the download prefix, each from its own file
		String prefix = ServerHelper.getUser().getCfg().getOss_download();
		Set<String> stored = new TreeSet<>();
		// Image loader memory keys end with an underscore and a size, so cutting at the last '_'
		// folds sizes of one image into one URL; the set reaches two entries only when two
		// different files under the download prefix were loaded.
		waitFor(() -> {
			ImageLoader.getInstance().getMemoryCache().keys().stream().filter(k -> k.startsWith(prefix + "f"))
					.forEach(k -> stored.add(k.substring(0, k.lastIndexOf('_'))));
			return stored.size() == 2;
		});
		Iterator<String> urls = stored.iterator();
		// Both URLs are fetched again and their bytes compared, so one photo sent twice would fail
		// here.
		assertFalse(Arrays.equals(new URL(urls.next()).openStream().readAllBytes(),
				new URL(urls.next()).openStream().readAllBytes()));
		// turning the screen makes a new one; the one it replaces leaves the application's list
		shown.recreate();
		// The private static activityList of BaseApplication is read by reflection.
		Field activities = BaseApplication.class.getDeclaredField("activityList");
		activities.setAccessible(true);
		assertFalse(((List<?>) activities.get(null)).contains(detail));
		assertTrue(((List<?>) activities.get(null)).contains(shown.get()));

		NewSubmitActivity refused = open(NewSubmitActivity.class, template(home, 3)); // the approval inbox
		// Without the right to create, the form toasts and finishes as soon as it opens.
		assertEquals("你没有新建权限", lastToast());
		assertTrue(refused.isFinishing());
		assertTrue(open(NewSubmitActivity.class, new Intent().putExtra("taskId", 987654321L)).isFinishing()); // no such template
	}

	/** Picks the file from the gallery for the photo field, as the gallery app hands it back. */
	private static void pickPhoto(NewSubmitActivity submit, View field, File file) {
		// The photo row's title opens a source chooser; item 0 starts the gallery intent, whose
		// result is answered here with a file URI.
		field.findViewById(R.id.title_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // from the gallery
		shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
		// Drains the looper so the result is handled before the caller checks the photo tiles.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File png(Context context, int width) throws java.io.IOException {
		// Named after the width, so each width gives its own file: width 40 writes photo40.png, 30
		// pixels high, as lossless PNG.
		File photo = new File(context.getCacheDir(), "photo" + width + ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return photo;
	}

	@Test
	public void listPagesNewestFirstAndReloads() throws Exception {
		// The visit template's extras; its taskId is also the template the records below are
		// posted to.
		Intent visit = template(homeOfNewTeam(newCell()), 0);
		TaskDetailListActivity list = open(TaskDetailListActivity.class, visit);
		RefreshListView rows = (RefreshListView) list.findViewById(R.id.refresh_list_view);
		View empty = list.findViewById(R.id.no_content_layout);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		for (int i = 1; i <= 25; i++) {
			// Posted straight to the server rather than through the form, titled 记录1 to 记录25 in
			// that order.
			postRecord(visit.getLongExtra("taskId", 0), "记录" + i);
		}
		// The posted records reach the list only through a pull to refresh.
		pullDown(rows);
		waitFor(() -> rows.getAdapter().getCount() == 22); // 20 and the header and footer rows
		assertEquals(View.GONE, empty.getVisibility());
		// Newest first: position 1 is the 25th record, and position 20, the 20th shown, is the 6th
		// (25 minus 19).
		assertEquals("记录25", texts(rows.getAdapter().getView(1, null, rows)));
		assertEquals("记录6", texts(rows.getAdapter().getView(20, null, rows)));
		scroll(rows, 1);
		// The idle scroll state is delivered by hand after scrolling, which is when the footer's
		// load-more runs; the five older records follow, 22 plus 5 is 27.
		rows.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows.getAdapter().getCount() == 27);
		assertEquals("记录1", texts(rows.getAdapter().getView(25, null, rows)));
		// the refresh header and load-more footer are rows that open nothing
		assertFalse(rows.getAdapter().isEnabled(0));
		assertFalse(rows.getAdapter().isEnabled(rows.getCount() - 1));
		// Back at the top, a second pull reloads only the first page of 20 and drops the five
		// loaded later.
		scroll(rows, -1);
		pullDown(rows);
		waitFor(() -> rows.getAdapter().getCount() == 22);
	}
}
