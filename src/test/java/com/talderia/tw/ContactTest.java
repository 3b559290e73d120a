/*
 * Checks the home screen's contacts tab across two accounts. The lead creates a team and sets her
 * name and sex through the info screen, then the member joins and works the member list: filtering
 * it, clearing the filter and opening a row. The search box filters on each text change, and a
 * later reload of the list is filtered by whatever the box still holds.
 */
package com.talderia.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talderia.tw.activity.ChooseTeamActivity;
import com.talderia.tw.activity.HomeFragmentActivity;
import com.talderia.tw.activity.ModifyUserInfoActivity;
import com.talderia.tw.activity.SearchTeamResultActivity;
import com.talderia.tw.utils.ServerHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ContactTest extends AppTestBase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void membersFilterAndOpenReadOnly() {
		String lead = newCell(), member = newCell();
		long teamId = signUpWithTeam(lead, "销售部");
		// Tab 1 is the contacts tab; with only the lead in the team the list has one row and the
		// empty-state layout stays hidden.
		View alone = homeTab(1).getView();
		waitFor(() -> ((ListView) alone.findViewById(R.id.contact_list)).getCount() == 1);
		assertEquals(View.GONE, alone.findViewById(R.id.no_content_layout).getVisibility());
		// The lead names herself through 我的信息, which the server keeps.
		Intent mine = new Intent().putExtra("canModify", true);
		ModifyUserInfoActivity edit = open(ModifyUserInfoActivity.class, mine);
		// The name field is first filled from the server with the user's cell number, so typing
		// waits for that reply.
		waitFor(() -> lead.equals(((EditText) edit.findViewById(R.id.tv_name)).getText().toString()));
		type(edit, R.id.tv_name, "张三");
		click(edit, R.id.sex_layout);
		// Item 1 of the sex chooser is the value later shown as 女.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Leaving by back saves the edits, as the toast confirms.
		click(edit, R.id.title_left_btn);
		waitForToast("个人信息修改成功");

		ServerHelper.logout();
		signUp(member, "pw");
		logIn(member, "pw", ChooseTeamActivity.class);
		open(SearchTeamResultActivity.class, null).joinTeam(teamId);
		waitForToast("加入团队成功");
		ChooseTeamActivity choose = open(ChooseTeamActivity.class, null);
		choose.loginTeam(teamId);
		waitForStarted(choose, HomeFragmentActivity.class);

		// Built through a controller so the test can later pause and resume it to make the list
		// reload.
		ActivityController<HomeFragmentActivity> home = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		Fragment fragment = homeTab(home.get(), 1);
		View contacts = fragment.getView();
		ListView list = (ListView) contacts.findViewById(R.id.contact_list);
		waitFor(() -> list.getCount() == 2);
		assertEquals("销售部", text(contacts, R.id.title_center_tv));
		assertEquals("团队成员（2人）", text(contacts, R.id.contact_title));
		assertEquals(View.GONE, contacts.findViewById(R.id.no_content_layout).getVisibility());

		EditText search = (EditText) contacts.findViewById(R.id.et_search);
		search.setText("张");
		// Filtering happens as the text changes, so no wait is needed.
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		// first_name holds the pinyin initial of the name, Z for 张三.
		assertEquals("Z", text(row, R.id.first_name));
		assertEquals("张三", text(row, R.id.name));
		assertEquals(lead, text(row, R.id.phone_number));
		// The member's number from index 6 on is expected to match only the member, so this digit
		// search finds one row.
		search.setText(member.substring(6));
		assertEquals(1, list.getCount());
		assertEquals(member, text(list.getAdapter().getView(0, null, list), R.id.phone_number));
		search.setText("李");
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.delete_text).getVisibility());
		// The clear button shows while the box has text; clicking it empties the box and brings
		// both rows back.
		contacts.findViewById(R.id.delete_text).performClick();
		assertEquals(2, list.getCount());
		assertEquals("", search.getText().toString());

		search.setText("张");
		// With the box on 张, position 0 is the lead, whose profile opens read-only.
		list.performItemClick(row, 0, 0);
		Intent opened = shadowOf(fragment.getActivity()).getNextStartedActivity();
		ModifyUserInfoActivity info = open(ModifyUserInfoActivity.class, opened);
		assertEquals("张三", text(info.getWindow().getDecorView(), R.id.tv_name));
		assertEquals("女", text(info.getWindow().getDecorView(), R.id.sex));
		assertEquals(lead, text(info.getWindow().getDecorView(), R.id.phone_name));
		assertFalse(info.findViewById(R.id.tv_name).isEnabled());
		click(info, R.id.title_left_btn);
		assertTrue(info.isFinishing());
		// back on the list, the reply is filtered by what the box still holds
		home.pause().resume();
		waitFor(() -> "团队成员（2人）".equals(text(contacts, R.id.contact_title)));
		// The title counts both members while the list, still filtered by 张, keeps one row.
		assertEquals(1, list.getCount());
	}
}
