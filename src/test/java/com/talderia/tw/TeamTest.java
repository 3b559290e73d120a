/*
 * Robolectric tests of team membership: choosing among joined teams, logging out or quitting from
 * the choice screen, creating, searching and joining teams, and switching and leaving through
 * TeamChangeActivity and TeamInfoActivity. A second user is often signed up after the first logs
 * out, so a team exists that the second has not joined. Small helpers open lists once their
 * adapter is set, build rows with getView, press dialog buttons by label, and check that the JPush
 * alias is the user's uin and the only tag is the current team id.
 */
package com.talderia.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talderia.tw.activity.ChooseTeamActivity;
import com.talderia.tw.activity.CreateTeamActivity;
import com.talderia.tw.activity.CreateTeamSuccessActivity;
import com.talderia.tw.activity.HomeFragmentActivity;
import com.talderia.tw.activity.SearchTeamActivity;
import com.talderia.tw.activity.SearchTeamResultActivity;
import com.talderia.tw.activity.TeamChangeActivity;
import com.talderia.tw.activity.TeamInfoActivity;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.bean.Team;
import com.talderia.tw.bean.UserInfo;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

public class TeamTest extends AppTestBase {

	@Test
	public void chooseTeamEntersAJoinedTeamOnly() {
		String owner = newCell();
		signUp(owner, "pw");
		logIn(owner, "pw", ChooseTeamActivity.class);
		// A team owned by another user, used below to try entering a team this user never joined.
		Team other = createTeam("别队" + owner);
		ServerHelper.logout();
		String cell = newCell();
		signUp(cell, "pw");
		Intent next = logIn(cell, "pw", ChooseTeamActivity.class);
		Team mine = createTeam("我队" + cell);

		ChooseTeamActivity choose = open(ChooseTeamActivity.class, next);
		ListView teams = list(choose, R.id.new_team_list);
		assertEquals(1, teams.getAdapter().getCount());
		View row = row(teams, 0);
		assertEquals(mine.getTeam_name(), text(row, R.id.team_name));
		// loginTeam with that id is refused with a toast and starts nothing.
		choose.loginTeam(other.getTeam_id());
		waitForToast("未加入该团队");
		assertNull(shadowOf(choose).getNextStartedActivity());

		// The joined team's row enters home, finishes the chooser, stores the team and moves push
		// to it.
		row.performClick();
		waitForStarted(choose, HomeFragmentActivity.class);
		assertTrue(choose.isFinishing());
		assertEquals(mine.getTeam_id(), ServerHelper.getTeam().getTeam_id());
		assertPushedTo(mine);
	}

	@Test
	public void chooseTeamLogoutAsksAndBackTwiceQuits() {
		String cell = newCell();
		signUp(cell, "pw");
		ChooseTeamActivity choose = open(ChooseTeamActivity.class, logIn(cell, "pw", ChooseTeamActivity.class));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only toasts; a second back finishes.
		choose.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(choose.getString(R.string.more_click_will_quit), lastToast());
		assertFalse(choose.isFinishing());
		choose.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(choose.isFinishing());

		// A fresh chooser for the logout dialog: cancel starts nothing, while the logout button
		// clears the token and opens login.
		choose = open(ChooseTeamActivity.class, null);
		click(choose, R.id.title_right_btn);
		clickDialogButton("取消");
		assertNull(shadowOf(choose).getNextStartedActivity());
		click(choose, R.id.title_right_btn);
		clickDialogButton("退出");
		waitForStarted(choose, WXEntryActivity.class);
		assertTrue(choose.isFinishing());
		assertNull(ServerHelper.getUser().getToken());
	}

	@Test
	public void createTeamChecksNameAndPhoneThenEnters() {
		String cell = newCell();
		signUp(cell, "pw");
		logIn(cell, "pw", ChooseTeamActivity.class);
		// Stored user info gives the phone field its starting value.
		UserInfo info = new UserInfo();
		info.setName("张三");
		info.setCell_phone(cell);
		ServerHelper.saveUserInfo(info);

		CreateTeamActivity create = open(CreateTeamActivity.class, null);
		assertEquals(cell, text(create.getWindow().getDecorView(), R.id.phone_number));
		click(create, R.id.commit);
		assertEquals("请输入团队名称", lastToast());
		// Spaces around the name are trimmed: the success text and the stored team name have none.
		type(create, R.id.team_name, " 新队" + cell + " ");
		// A phone of only a space counts as empty.
		type(create, R.id.phone_number, " ");
		click(create, R.id.commit);
		assertEquals("请输入手机号码", lastToast());
		type(create, R.id.phone_number, cell);
		click(create, R.id.commit);
		CreateTeamSuccessActivity success = open(CreateTeamSuccessActivity.class,
				waitForStarted(create, CreateTeamSuccessActivity.class));
		assertTrue(create.isFinishing());
		assertEquals("团队“新队" + cell + "”创建成功", text(success.getWindow().getDecorView(), R.id.create_team_success));

		click(success, R.id.login_team);
		waitForStarted(success, HomeFragmentActivity.class);
		assertEquals("新队" + cell, ServerHelper.getTeam().getTeam_name());
		assertPushedTo(ServerHelper.getTeam());
	}

	@Test
	public void searchByNameOrIdAndJoinOnce() {
		String owner = newCell();
		signUp(owner, "pw");
		logIn(owner, "pw", ChooseTeamActivity.class);
		Team team = createTeam("北斗" + owner + "队");
		ServerHelper.logout();
		String cell = newCell();
		signUp(cell, "pw");
		ActivityController<ChooseTeamActivity> choose = Robolectric.buildActivity(ChooseTeamActivity.class,
				logIn(cell, "pw", ChooseTeamActivity.class)).setup();
		// The second user starts with no teams.
		assertEquals(0, list(choose.get(), R.id.new_team_list).getAdapter().getCount());

		SearchTeamActivity search = open(SearchTeamActivity.class, null);
		click(search, R.id.commit);
		assertEquals(search.getString(R.string.search_team_name), lastToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		// Searching the owner's cell number finds the one team whose name contains it.
		ListView found = search(search, owner);
		assertEquals(1, found.getAdapter().getCount());
		View row = row(found, 0);
		assertEquals(team.getTeam_name(), text(row, R.id.team_name));
		row.findViewById(R.id.btn_join).performClick();
		waitForToast(search.getString(R.string.search_team_result_join_team_success));
		row.findViewById(R.id.btn_join).performClick();
		waitForToast("已加入该团队");
		// Pausing and resuming the chooser reloads its list, now with the joined team.
		choose.pause().resume();
		ListView teams = (ListView) choose.get().findViewById(R.id.new_team_list);
		waitFor(() -> teams.getAdapter().getCount() == 1);
		row(teams, 0).performClick();
		waitForStarted(choose.get(), HomeFragmentActivity.class);
		assertEquals(team.getTeam_id(), ServerHelper.getTeam().getTeam_id());

		// Searching by id works with a leading space; other teams may match too, so only presence
		// is checked.
		found = search(search, " " + team.getTeam_id());
		boolean listed = false;
		for (int i = 0; i < found.getAdapter().getCount(); i++) {
			listed |= ((Team) found.getAdapter().getItem(i)).getTeam_id() == team.getTeam_id();
		}
		assertTrue(listed);
	}

	@Test
	public void changeTeamSwitchesAndLeaves() {
		String cell = newCell();
		signUp(cell, "pw");
		Intent next = logIn(cell, "pw", ChooseTeamActivity.class);
		Team a = createTeam("甲" + cell);
		Team b = createTeam("乙" + cell);
		ChooseTeamActivity choose = open(ChooseTeamActivity.class, next);
		row(list(choose, R.id.new_team_list), 0).performClick();
		waitForStarted(choose, HomeFragmentActivity.class);

		// After entering from row 0, row 0 carries the current mark; row 1 is opened.
		TeamInfoActivity info = teamInfo(new boolean[] {true, false}, 1);
		assertEquals(b.getTeam_name(), text(info.getWindow().getDecorView(), R.id.team_name));
		click(info, R.id.default_team);
		Intent home = waitForStarted(info, HomeFragmentActivity.class);
		assertEquals(info.getString(R.string.team_info_team_change_success), lastToast());
		// Home is started with FLAG_ACTIVITY_CLEAR_TOP, and both the app and push now hold team b.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(b.getTeam_id(), BaseApplication.getInstance().getTeam().getTeam_id());
		assertPushedTo(b);

		// Now row 1 is current, and making it the default again only toasts.
		TeamInfoActivity current = teamInfo(new boolean[] {false, true}, 1);
		click(current, R.id.default_team);
		assertEquals(current.getString(R.string.team_info_now_is_default_team), lastToast());
		assertNull(shadowOf(current).getNextStartedActivity());

		// Leaving the other team, row 0, finishes its info screen and keeps b as the team.
		TeamInfoActivity other = teamInfo(new boolean[] {false, true}, 0);
		click(other, R.id.logout_team);
		clickDialogButton("离 开");
		waitForToast("操作成功");
		assertTrue(other.isFinishing());
		assertEquals(b.getTeam_id(), ServerHelper.getTeam().getTeam_id());

		// Leaving the current team sends the user to team choice, resets both team ids to 0, stops
		// push and leaves no team to choose.
		click(current, R.id.logout_team);
		clickDialogButton("离 开");
		waitForStarted(current, ChooseTeamActivity.class);
		assertTrue(current.isFinishing());
		assertEquals(0, ServerHelper.getTeam().getTeam_id());
		assertEquals(0, BaseApplication.getInstance().getTeam().getTeam_id());
		assertTrue(JPushInterface.isPushStopped(current));
		assertEquals(0, list(open(ChooseTeamActivity.class, null), R.id.new_team_list).getAdapter().getCount());
	}

	/** Opens TeamChangeActivity, checks which rows carry the current mark, and opens the given row's info. */
	private static TeamInfoActivity teamInfo(boolean[] marked, int position) {
		TeamChangeActivity change = open(TeamChangeActivity.class, null);
		ListView teams = list(change, R.id.team_list);
		// The marks array also fixes the expected row count.
		assertEquals(marked.length, teams.getAdapter().getCount());
		for (int i = 0; i < marked.length; i++) {
			assertEquals(marked[i], row(teams, i).findViewById(R.id.current_team).getVisibility() == View.VISIBLE);
		}
		shadowOf(teams).performItemClick(position);
		return open(TeamInfoActivity.class, shadowOf(change).getNextStartedActivity());
	}

	private static ListView search(SearchTeamActivity search, String text) {
		type(search, R.id.team_name, text);
		click(search, R.id.commit);
		return list(open(SearchTeamResultActivity.class, shadowOf(search).getNextStartedActivity()), R.id.new_team_list);
	}

	private static ListView list(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static View row(ListView list, int position) {
		// A null convertView builds a new row each time, independent of what is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void clickDialogButton(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Looks for the label on the positive button first, then the negative; a label on neither
		// fails the test.
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			Button button = dialog.getButton(which);
			if (text.equals(button.getText().toString())) {
				button.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static void assertPushedTo(Team team) {
		// Alias and tags are compared only once JPush reports some tags: the alias must be the
		// user's uin and the tags exactly the team id.
		waitFor(() -> JPushInterface.getTags(BaseApplication.getInstance()) != null);
		assertEquals(String.valueOf(ServerHelper.getUser().getUin()), JPushInterface.getAlias(BaseApplication.getInstance()));
		assertEquals(Collections.singleton(String.valueOf(team.getTeam_id())), JPushInterface.getTags(BaseApplication.getInstance()));
	}
}
