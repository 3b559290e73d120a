/*
 * Robolectric tests of the settings tab and the screens it leads to: user name and team, the push
 * toggle, feedback, logout, the personal info editor and the password change. Each test signs up a
 * fresh cell number, then works the views directly and checks both what the screens show and what
 * ServerHelper, BaseApplication and JPushInterface hold afterwards.
 */
package com.talderia.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talderia.tw.activity.ChooseTeamActivity;
import com.talderia.tw.activity.FeedBackActivity;
import com.talderia.tw.activity.ModifyPassWordActivity;
import com.talderia.tw.activity.ModifyUserInfoActivity;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jpush.android.api.JPushInterface;

public class SettingTest extends AppTestBase {

	/**
	 * Reads a TextView's text under root by id; used for fragment views and activity decor views
	 * alike.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsShowUserTogglePushAndLogOut() {
		String cell = newCell();
		long teamId = signUpWithTeam(cell, "研发部");
		// Tab 2 of the home screen is the settings fragment.
		Fragment settings = homeTab(2);
		View view = settings.getView();
		waitFor(() -> cell.equals(text(view, R.id.name)));
		assertEquals("研发部（ID：" + teamId + "）", text(view, R.id.team_name_and_id));
		// first_name is checked after onResume; the name is the cell number here, so "1" agrees
		// with the first character of the name, as the check after renaming does too.
		settings.onResume();
		assertEquals("1", text(view, R.id.first_name));

		BaseApplication app = BaseApplication.getInstance();
		ToggleButton toggle = (ToggleButton) view.findViewById(R.id.message_toggle);
		// Push starts on; each click flips both the app's stored flag and JPush's stopped state.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertFalse(app.getPushUtil().getPushEnabled());
		assertTrue(JPushInterface.isPushStopped(app));
		toggle.performClick();
		assertTrue(app.getPushUtil().getPushEnabled());
		assertFalse(JPushInterface.isPushStopped(app));

		view.findViewById(R.id.feedback_layout).performClick();
		assertEquals(FeedBackActivity.class.getName(),
				shadowOf(settings.getActivity()).getNextStartedActivity().getComponent().getClassName());

		view.findViewById(R.id.logout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出吗？", shadowOf(ask).getMessage().toString());
		// The negative button is the one that confirms: it opens login, finishes the host and
		// clears token, team and user name, leaving push stopped.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForStarted(settings.getActivity(), WXEntryActivity.class);
		assertTrue(settings.getActivity().isFinishing());
		assertNull(ServerHelper.getUser().getToken());
		assertEquals(0, ServerHelper.getTeam().getTeam_id());
		assertNull(ServerHelper.getUserInfo().getName());
		assertTrue(JPushInterface.isPushStopped(app));
	}

	@Test
	public void myInfoSavesOnlyChangesAndKeepsTheAvatar() throws Exception {
		String cell = newCell();
		signUpWithTeam(cell, "研发部");
		// an avatar set from another client: the app has no picker of its own
		String info = ServerHelper.getUser().getCfg().getBusiness_getuserinfo();
		// Sets icon, name and phone on the server as another client would; info, read above, is
		// used at the end to read the server's copy.
		call(ServerHelper.getUser().getCfg().getBusiness_modifyuserinfo(),
				"{\"icon\":\"face.png\",\"name\":\"" + cell + "\",\"cell_phone\":\"" + cell + "\"}");
		Fragment settings = homeTab(2);
		View view = settings.getView();
		waitFor(() -> cell.equals(text(view, R.id.name)));
		view.findViewById(R.id.name_layout).performClick();
		Intent mine = shadowOf(settings.getActivity()).getNextStartedActivity();
		ModifyUserInfoActivity edit = open(ModifyUserInfoActivity.class, mine);
		View form = edit.getWindow().getDecorView();
		assertEquals(cell, text(form, R.id.tv_name));
		assertEquals(cell, text(form, R.id.phone_name));
		assertEquals("男", text(form, R.id.sex));
		// With nothing changed, the left title button finishes the screen at once.
		click(edit, R.id.title_left_btn);
		assertTrue(edit.isFinishing());

		edit = open(ModifyUserInfoActivity.class, mine);
		click(edit, R.id.sex_layout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(edit.getWindow().getDecorView(), R.id.sex));
		type(edit, R.id.tv_name, "李四");
		type(edit, R.id.job_name, "经理");
		// With changes, the same button sends them first and finishes only after the success
		// toast.
		click(edit, R.id.title_left_btn);
		assertFalse(edit.isFinishing());
		waitForToast("个人信息修改成功");
		assertTrue(edit.isFinishing());
		assertEquals("经理", ServerHelper.getUserInfo().getJob());
		// The icon set from outside survives the save locally and on the server, so the save keeps
		// fields the form does not show.
		assertEquals("face.png", ServerHelper.getUserInfo().getIcon());
		assertTrue(call(info, "{}").contains("\"icon\":\"face.png\""));
		// Item 1 of the sex dialog is stored as 1.
		assertEquals(1, BaseApplication.getInstance().getUserInfo().getSex());
		settings.onResume();
		assertEquals("李四", text(view, R.id.name));
		assertEquals("李", text(view, R.id.first_name));
	}

	@Test
	public void passwordChangeChecksOldAndRepeat() {
		String cell = newCell();
		signUp(cell, "pw");
		logIn(cell, "pw", ChooseTeamActivity.class);
		ModifyPassWordActivity modify = open(ModifyPassWordActivity.class, null);
		click(modify, R.id.title_right_btn);
		assertEquals("请输入原密码", lastToast());
		// The new values match, so this refusal comes from the server's check of the old password.
		type(modify, R.id.old_password, "bad");
		type(modify, R.id.new_password, "n1");
		type(modify, R.id.new_password_twice, "n1");
		click(modify, R.id.title_right_btn);
		waitForToast("输入密码错误");
		type(modify, R.id.old_password, "pw");
		// With the old password right, the mismatch of the two new ones is toasted at once, with
		// no wait for a reply.
		type(modify, R.id.new_password_twice, "n2");
		click(modify, R.id.title_right_btn);
		assertEquals("两次输入的新密码不一致", lastToast());
		type(modify, R.id.new_password_twice, "n1");
		click(modify, R.id.title_right_btn);
		waitForToast("密码修改成功");
		assertTrue(modify.isFinishing());

		// After the change the old password is refused at login and the new one works.
		WXEntryActivity login = open(WXEntryActivity.class, null);
		type(login, R.id.et_login_account, cell);
		type(login, R.id.et_login_passwd, "pw");
		click(login, R.id.btn_login);
		waitForToast("账号或密码错误");
		logIn(cell, "n1", ChooseTeamActivity.class);
	}
}
