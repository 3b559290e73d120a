/*
 * Opens each task-creation screen and checks its title bar and its two tabs. It also checks that
 * tab clicks and pager moves keep the selected tab and the current page in step. check runs the
 * same assertions for any screen of this shape, given its two expected tab titles.
 */
package com.talderia.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talderia.tw.activity.AddPropertyActivity;
import com.talderia.tw.activity.CreateTaskActivity;
import com.talderia.tw.view.TabPageIndicator;

import org.junit.Test;

public class CreateTaskTest extends AppTestBase {

	private static String text(View tab) {
		return ((TextView) tab.findViewById(R.id.tab_title)).getText().toString();
	}

	private static void check(Class<? extends FragmentActivity> cls, String tab0, String tab1) {
		FragmentActivity a = open(cls, null);
		assertEquals("创建任务", ((TextView) a.findViewById(R.id.title_left_tv)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.title_center_tv).getVisibility());
		assertEquals("发布", ((TextView) a.findViewById(R.id.title_right_btn)).getText().toString());

		TabPageIndicator indicator = (TabPageIndicator) a.findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(2, indicator.getChildCount());
		assertEquals(tab0, text(indicator.getChildAt(0)));
		assertEquals(tab1, text(indicator.getChildAt(1)));
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
		assertTrue(adapter.getItem(0).isAdded() && adapter.getItem(1).isAdded());
		assertTrue(indicator.getChildAt(0).isSelected());

		// A tab click moves the pager; below, moving the pager moves the tab selection back.
		indicator.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(indicator.getChildAt(1).isSelected() && !indicator.getChildAt(0).isSelected());
		pager.setCurrentItem(0);
		assertTrue(indicator.getChildAt(0).isSelected() && !indicator.getChildAt(1).isSelected());

		// Their onClick is empty: back and publish do nothing yet.
		click(a, R.id.title_left_btn);
		click(a, R.id.title_right_btn);
		// Neither finishing nor a started screen: the two buttons had no effect.
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void bothScreensShowTitlePublishAndSwitchingTabs() {
		check(CreateTaskActivity.class, "添加条件属性", "添加数据反馈");
		check(AddPropertyActivity.class, "常用", "自定义");
	}
}
