/*
 * Exercises the home screen: its three tabs and the double-back exit, the template tiles with
 * new-record badges that push broadcasts refresh, and the stored template list used when the
 * server fails. push sends a broadcast with an empty extras Bundle and idles the main looper so
 * receivers run before the next assertion. Records are posted to the server between pushes, and a
 * badge counts only records newer than the last opening of its tile.
 */
package com.talderia.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderia.tw.activity.HomeFragmentActivity;
import com.talderia.tw.activity.TaskDetailListActivity;
import com.talderia.tw.bean.TaskContent;
import com.talderia.tw.model.Cfg;
import com.talderia.tw.utils.DataUtil;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.view.TabPageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

public class HomeTest extends AppTestBase {

	private static String titles(GridView grid) {
		// Reads laid-out children only, so the grid must already be shown and filled; titles are
		// joined by single spaces.
		String[] titles = new String[grid.getChildCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ((TextView) grid.getChildAt(i).findViewById(R.id.task_title)).getText().toString();
		}
		return String.join(" ", titles);
	}

	/** The tile's new-record badge, or null when it is hidden. */
	private static String badge(GridView grid, int position) {
		TextView badge = (TextView) grid.getChildAt(position).findViewById(R.id.msg_num);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	private static void push(String action) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtras(new Bundle()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsSwitchAndBackTwiceQuits() {
		HomeFragmentActivity home = homeOfNewTeam(newCell());
		TabPageIndicator tabs = (TabPageIndicator) home.findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		String[] titles = {"任务", "通讯录", "设置"};
		int[] icons = {R.drawable.home_tab_icon_task, R.drawable.home_tab_icon_status, R.drawable.home_tab_icon_more};
		for (int i = 0; i < 3; i++) {
			View tab = tabs.getChildAt(i);
			assertEquals(titles[i], ((TextView) tab.findViewById(R.id.tab_title)).getText().toString());
			assertEquals(icons[i], shadowOf(((ImageView) tab.findViewById(R.id.tab_icon)).getDrawable()).getCreatedFromResId());
			// Only the first tab starts selected.
			assertEquals(i == 0, tab.isSelected());
		}
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(2).isSelected());
		pager.setCurrentItem(1);
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(2).isSelected());

		// turned while its lists load: the replies to the old screen are dropped, the new one fills
		ActivityController<HomeFragmentActivity> turned = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		turned.recreate();
		tiles(turned.get());
		homeTab(turned.get(), 1);
		// A new team has only its creator, hence one member.
		waitFor(() -> "团队成员（1人）".equals(((TextView) turned.get().findViewById(R.id.contact_title)).getText().toString()));

		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back only warns; the second, sent straight after, finishes the screen.
		assertEquals("再按一次退出程序", lastToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void tilesShowNewRecordCountsThatPushRefreshes() throws Exception {
		HomeFragmentActivity home = homeOfNewTeam(newCell());
		GridView grid = tiles(home);
		// A new team starts with these four templates in this order, and no tile has a badge
		// before any record exists.
		assertEquals("拜访报告 签到 请假申请 审批", titles(grid));
		assertNull(badge(grid, 0));
		long visit = ((TaskContent) grid.getItemAtPosition(0)).getId();
		postRecord(visit, "一");
		postRecord(visit, "二");
		// through the manifest's receiver to the grid, which asks for counts
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		// Two records posted to the visit template give a badge of 2 on that tile only.
		waitFor(() -> "2".equals(badge(grid, 0)));
		assertNull(badge(grid, 1));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Opening a tile clears its badge at once, before its list loads.
		assertNull(badge(grid, 0));
		Intent records = shadowOf(home).getNextStartedActivity();
		assertEquals(TaskDetailListActivity.class.getName(), records.getComponent().getClassName());
		TaskDetailListActivity list = open(TaskDetailListActivity.class, records);
		ListView rows = (ListView) list.findViewById(R.id.refresh_list_view);
		waitFor(() -> rows.getAdapter().getCount() == 4);
		// the records seen are stored as the template's version: only a newer one counts
		long seen = System.currentTimeMillis() / 1000;
		// The test treats that version as whole seconds, so it waits for the next second; a record
		// posted within the same second would not count as newer. Only 三 is newer, so the badge
		// reads 1.
		waitFor(() -> System.currentTimeMillis() / 1000 > seen);
		postRecord(visit, "三");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		waitFor(() -> "1".equals(badge(grid, 0)));

		// an opened notification brings the home screen forward, on its task tab
		ActivityController<HomeFragmentActivity> running = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		ViewPager pager = (ViewPager) running.get().findViewById(R.id.pager);
		// Moved off the task tab so that the jump back to tab 0 is visible after the notification
		// opens.
		pager.setCurrentItem(2);
		push(JPushInterface.ACTION_NOTIFICATION_OPENED);
		Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeFragmentActivity.class.getName(), front.getComponent().getClassName());
		// CLEAR_TOP brings the running home screen forward; newIntent hands it the Intent as the
		// system would.
		assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		running.newIntent(front);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void templatesAreStoredAndShownWhenTheListFails() throws Exception {
		HomeFragmentActivity first = homeOfNewTeam(newCell());
		long visit = ((TaskContent) tiles(first).getItemAtPosition(0)).getId();
		// change the stored copy of one template, and store one the team no longer has
		DataUtil.saveTask(Arrays.asList(GsonUtil.Json2Obj("{id:" + visit + ",title:'旧拜访报告'}", TaskContent.class),
				GsonUtil.Json2Obj("{id:987654,title:'已删除'}", TaskContent.class)), null);

		// a second start sends the stored ids and list version: nothing comes again, the dropped one goes
		GridView grid = tiles(open(HomeFragmentActivity.class, null));
		// The stored title stays because the server sent nothing newer for that template.
		assertEquals("旧拜访报告 签到 请假申请 审批", titles(grid));
		// The stored template 987654 is dropped, leaving the team's four.
		assertEquals(4, DataUtil.getTask().size());

		Field url = Cfg.class.getDeclaredField("business_tlist");
		url.setAccessible(true);
		// Pointing both addresses at port 1 of the local host makes the list and count requests
		// fail, as the toasts below show.
		url.set(ServerHelper.getUser().getCfg(), "http://127.0.0.1:1/business_tlist");
		Field counts = Cfg.class.getDeclaredField("business_getnewmsgnum");
		counts.setAccessible(true);
		counts.set(ServerHelper.getUser().getCfg(), "http://127.0.0.1:1/business_getnewmsgnum");
		// Toasts are counted from here so that only this screen's are checked.
		int toasts = ShadowToast.shownToastCount();
		HomeFragmentActivity offline = open(HomeFragmentActivity.class, null);
		grid = tiles(offline);
		assertEquals(offline.getString(R.string.tip_network_exception), lastToast());
		// With the list request failed, the tiles come from the stored templates.
		assertEquals("旧拜访报告 签到 请假申请 审批", titles(grid));
		// one toast for the failed list, one for the failed counts, and no request after them
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
	}
}
