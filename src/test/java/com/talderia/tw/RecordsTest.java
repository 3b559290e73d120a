package com.talderia.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talderia.tw.activity.HomeFragmentActivity;
import com.talderia.tw.activity.NewSubmitActivity;
import com.talderia.tw.activity.TaskDetailActivity;
import com.talderia.tw.activity.TaskDetailListActivity;
import com.talderia.tw.bean.TaskContent;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.view.RefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordsTest extends AppTestBase {

	private static long templateId(HomeFragmentActivity home, int position) {
		return ((TaskContent) tiles(home).getItemAtPosition(position)).getId();
	}

	private static Intent records(long taskId) {
		return new Intent().putExtra("taskId", taskId);
	}

	/** The texts of a list row or detail screen: "title=content" per two-line field, else the text. */
	private static String texts(View view) {
		if (view.findViewById(R.id.content) != null && view.findViewById(R.id.content).getParent() == view) {
			return ((TextView) view.findViewById(R.id.title)).getText() + "="
					+ ((TextView) view.findViewById(R.id.content)).getText();
		}
		if (!(view instanceof ViewGroup)) {
			return view instanceof TextView ? ((TextView) view).getText().toString() : "";
		}
		List<String> parts = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			parts.add(texts(((ViewGroup) view).getChildAt(i)));
		}
		return String.join("|", parts);
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps a form row's title, which opens its editor or chooser. */
	private static void tap(ViewGroup form, int row) {
		form.getChildAt(row).findViewById(R.id.befor_input_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(ViewGroup form, int row, String text) {
		tap(form, row);
		((TextView) form.getChildAt(row).findViewById(R.id.input_content)).setText(text);
	}

	/** Scrolls the list to its end (1) or top (-1) as a finger would, half a screen at a time. */
	private static void scroll(ListView rows, int direction) {
		for (int i = 0; i < 10; i++) {
			rows.scrollListBy(direction * rows.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Drags the list down from its top and lets go. */
	private static void pullDown(ListView rows) {
		long t = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 500, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	/** Picks a day of this month in the calendar dialog. */
	private static void pickDay(String day) {
		Dialog calendar = ShadowDialog.getLatestDialog();
		withText(calendar.getWindow().getDecorView(), day).performClick();
	}

	private static void setTime(int hour, int minute) {
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void newRecordWithEveryFieldComesBackInListAndDetail() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(1700000000000L);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		String cell = newCell();
		HomeFragmentActivity home = homeOfNewTeam(cell);
		tiles(home).performItemClick(tiles(home).getChildAt(0), 0, 0);
		TaskDetailListActivity list = open(TaskDetailListActivity.class, shadowOf(home).getNextStartedActivity());
		waitFor(() -> list.findViewById(R.id.no_content_layout).getVisibility() == View.VISIBLE);
		click(list, R.id.title_right_iv);
		NewSubmitActivity submit = open(NewSubmitActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("新建拜访报告", ((TextView) submit.findViewById(R.id.title_center_tv)).getText().toString());
		ViewGroup form = (ViewGroup) submit.findViewById(R.id.root);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the customer table came
		// rows in addorder: customer, subject, location, area, contact, phone, time, date, date-time,
		// rate, count, amount, content, products, kind, photo, (hidden) visitor
		assertEquals(17, form.getChildCount());
		tap(form, 0);
		assertEquals("[华东贸易有限公司, 星河科技, 远山食品]",
				java.util.Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(form, 1, "季度回访");
		// the stand-in's Geocoder gives no address for the fix: its time shows, and it is not sent
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(fix.getTime())),
				((TextView) form.getChildAt(2).findViewById(R.id.time)).getText().toString());
		tap(form, 3);
		Dialog pcd = ShadowDialog.getLatestDialog();
		String[] area = {"pcd_province", "pcd_city", "pcd_district"};
		int[] choice = {2, 1, 2};
		for (int i = 0; i < 3; i++) {
			Spinner spinner = (Spinner) pcd.findViewById(submit.getResources().getIdentifier(area[i], "id", submit.getPackageName()));
			spinner.setSelection(choice[i]);
			shadowOf(Looper.getMainLooper()).idle();
		}
		pcd.findViewById(R.id.pcd_ok).performClick();
		type(form, 4, "王经理");
		type(form, 5, "13912345678");
		for (int row = 6; row <= 8; row++) {
			form.getChildAt(row).findViewById(R.id.delete).performClick();
		}
		tap(form, 6);
		setTime(9, 5);
		tap(form, 7);
		pickDay("10");
		tap(form, 8);
		pickDay("20");
		setTime(14, 30);
		type(form, 9, "0.85");
		type(form, 10, "120");
		type(form, 11, "35000.5");
		((TextView) form.getChildAt(12).findViewById(R.id.edit_text)).setText("客户对新方案感兴趣");
		tap(form, 13);
		AlertDialog products = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(products).clickOnItem(0);
		shadowOf(products).clickOnItem(2);
		products.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tap(form, 14);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File photo = new File(submit.getCacheDir(), "photo.png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		form.getChildAt(15).findViewById(R.id.title_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		click(submit, R.id.title_right_btn);
		waitFor(submit::isFinishing);
		assertEquals("提交成功", lastToast());

		String month = new SimpleDateFormat("yyyy-MM-").format(new Date());
		TaskDetailListActivity again = open(TaskDetailListActivity.class, records(templateId(home, 0)));
		ListView rows = (ListView) again.findViewById(R.id.refresh_list_view);
		waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals("季度回访|星河科技|" + cell + "|" + month + "10", texts(rows.getAdapter().getView(1, null, rows)));
		rows.performItemClick(null, 1, 1);
		TaskDetailActivity detail = open(TaskDetailActivity.class, shadowOf(again).getNextStartedActivity());
		assertEquals("拜访报告详情", ((TextView) detail.findViewById(R.id.title_center_tv)).getText().toString());
		assertEquals("拜访主题=季度回访|客户=星河科技|拜访人=" + cell + "|所在地区=广东省 深圳市 南山区|联系人=王经理"
				+ "|联系电话=13912345678|到达时间=09:05|拜访日期=" + month + "10|下次拜访=" + month + "20 14:30"
				+ "|折扣率=0.85|意向数量=120|预计金额=35000.5|拜访内容=客户对新方案感兴趣|关注产品=办公设备@耗材"
				+ "|客户类型=老客户|", texts(detail.findViewById(R.id.layout)));
		// the uploaded photo loads from the download prefix
		String prefix = ServerHelper.getUser().getCfg().getOss_download();
		waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(prefix + "f")));
	}

	@Test
	public void listPagesNewestFirstAndReloads() throws Exception {
		long visit = templateId(homeOfNewTeam(newCell()), 0);
		TaskDetailListActivity list = open(TaskDetailListActivity.class, records(visit));
		RefreshListView rows = (RefreshListView) list.findViewById(R.id.refresh_list_view);
		View empty = list.findViewById(R.id.no_content_layout);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		for (int i = 1; i <= 25; i++) {
			postRecord(visit, "记录" + i);
		}
		// pull down: page 0, newest first
		pullDown(rows);
		waitFor(() -> rows.getAdapter().getCount() == 22);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals("记录25", texts(rows.getAdapter().getView(1, null, rows)));
		assertEquals("记录6", texts(rows.getAdapter().getView(20, null, rows)));
		// scrolled to the end: the next page is appended
		scroll(rows, 1);
		rows.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows.getAdapter().getCount() == 27);
		assertEquals("记录1", texts(rows.getAdapter().getView(25, null, rows)));
		// the refresh header and load-more footer are rows that open nothing
		assertFalse(rows.getAdapter().isEnabled(0));
		assertFalse(rows.getAdapter().isEnabled(rows.getCount() - 1));
		scroll(rows, -1);
		pullDown(rows);
		waitFor(() -> rows.getAdapter().getCount() == 22);
	}

	@Test
	public void requiredFieldIsNamedAndAddNeedsPermission() {
		HomeFragmentActivity home = homeOfNewTeam(newCell());
		NewSubmitActivity submit = open(NewSubmitActivity.class, records(templateId(home, 0)));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(submit, R.id.title_right_btn);
		waitForToast("请填写拜访主题");
		assertFalse(submit.isFinishing());
		TaskDetailListActivity list = open(TaskDetailListActivity.class, records(templateId(home, 0)));
		waitFor(() -> list.findViewById(R.id.no_content_layout).getVisibility() == View.VISIBLE);

		// the approval inbox template has no add permission
		NewSubmitActivity refused = open(NewSubmitActivity.class, records(templateId(home, 3)));
		assertEquals("你没有新建权限", lastToast());
		assertTrue(refused.isFinishing());
	}
}
