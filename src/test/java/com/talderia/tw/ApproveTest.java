/*
 * Drives the leave-request approval flow end to end against the server. submitLeaveRequests has
 * the approver create a team and the submitter join it and file requests, then each test logs in
 * as the approver and works the 審批 inbox. teamId is set by submitLeaveRequests before enterTeam
 * reads it, so that helper must run first. Screens are reached by clicking a home tile, capturing
 * the Intent it starts and opening that by hand. texts flattens a screen into one pipe-separated
 * string for the assertions to compare.
 */
package com.talderia.tw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderia.tw.activity.ApproveDetailActivity;
import com.talderia.tw.activity.ChooseTeamActivity;
import com.talderia.tw.activity.CreateTeamActivity;
import com.talderia.tw.activity.CreateTeamSuccessActivity;
import com.talderia.tw.activity.HomeFragmentActivity;
import com.talderia.tw.activity.NewSubmitActivity;
import com.talderia.tw.activity.SearchTeamResultActivity;
import com.talderia.tw.activity.TaskApproveListActivity;
import com.talderia.tw.activity.TaskDetailActivity;
import com.talderia.tw.activity.TaskDetailListActivity;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.bean.TaskContent;
import com.talderia.tw.bean.Team;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.view.comitformitem.ApproveTableChooseItemView;
import com.talderia.tw.view.comitformitem.LongTextView;
import com.lidroid.xutils.db.table.TableUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class ApproveTest extends AppTestBase {
	/**
	 * JUnit builds a new instance for each test, so every test signs up its own pair of accounts.
	 */
	private final String approver = newCell(), submitter = newCell();
	/**
	 * Read from the Team extra of the create-success screen; enterTeam logs into this id for both
	 * accounts.
	 */
	private long teamId;

	@Test
	public void inboxListsRequestsWaitingForTheApprover() {
		HomeFragmentActivity home = submitLeaveRequests("回家");
		TaskApproveListActivity own = openInbox(home).get();
		waitForReply();
		// The submitter's own requests are not listed here: the inbox holds only those waiting for
		// the current user.
		assertEquals(0, rows(own).getCount());

		ServerHelper.logout();
		home = enterTeam(logIn(approver, "pw", ChooseTeamActivity.class));
		GridView grid = (GridView) home.findViewById(R.id.grid);
		// The 审批 tile's badge counts waiting requests; the adapter exists only once the template
		// list has arrived, hence the null check.
		waitFor(() -> grid.getAdapter() != null && badge(grid).getVisibility() == View.VISIBLE);
		assertEquals("1", badge(grid).getText().toString());
		TaskApproveListActivity inbox = openInbox(home).get();
		waitFor(() -> rows(inbox).getCount() == 1);
		// Each row flattens to template title, reason, submitter and status, e.g.
		// 请假申请|回家|<submitter>|审核中|.
		assertEquals("请假申请|回家|" + submitter + "|审核中|", texts(rows(inbox).getAdapter().getView(0, null, rows(inbox))));

		// a request whose template is not stored here opens as an empty screen
		BaseApplication.getInstance().setTaskTemplates(new ArrayList<TaskContent>());
		// A null where-clause deletes every row, so the templates are gone from the database as
		// well as from memory.
		BaseApplication.getDBUtils().getDatabase().delete(TableUtils.getTableName(TaskContent.class), null, null);
		rows(inbox).performItemClick(null, 0, 0);
		ApproveDetailActivity detail = open(ApproveDetailActivity.class, waitForStarted(inbox, ApproveDetailActivity.class));
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.layout)).getChildCount());
	}

	@Test
	public void approveAndRejectLeaveTheInboxAndShowInTheRecord() {
		submitLeaveRequests("回家", "看病");
		ServerHelper.logout();
		HomeFragmentActivity home = enterTeam(logIn(approver, "pw", ChooseTeamActivity.class));
		ActivityController<TaskApproveListActivity> inbox = openInbox(home);
		waitFor(() -> rows(inbox.get()).getCount() == 2);
		decide(inbox, R.id.btn_left, "回家");
		waitFor(() -> rows(inbox.get()).getCount() == 1);
		decide(inbox, R.id.btn_right, "看病");
		waitFor(() -> rows(inbox.get()).getCount() == 0);

		TaskDetailListActivity records = open(TaskDetailListActivity.class, openTile(home, "请假申请"));
		ListView list = (ListView) records.findViewById(R.id.refresh_list_view);
		// The adapter counts header and footer views too, so they are subtracted to get the record
		// count.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		String[] shown = new String[2];
		for (int i = 0; i < 2; i++) {
			// Positions start at 1 so the header held at adapter position 0 is skipped.
			list.performItemClick(null, i + 1, i + 1);
			TaskDetailActivity detail = open(TaskDetailActivity.class, waitForStarted(records, TaskDetailActivity.class));
			// The greedy leading .* and two lazy groups reduce e.g. ...|请假事由|看病|...|审批结果|驳回| to
			// "看病 驳回".
			shown[i] = texts(detail.findViewById(R.id.layout)).replaceAll(".*请假事由\\|(.*?)\\|.*审批结果\\|(.*?)\\|", "$1 $2");
		}
		// Records are listed newest first, so the second request, rejected, comes before the
		// first, approved.
		assertArrayEquals(new String[] {"看病 驳回", "回家 已通过"}, shown);
	}

	/** Opens the first waiting request, checks its fields are shown read-only, presses a button and returns. */
	private void decide(ActivityController<TaskApproveListActivity> inbox, int button, String reason) {
		rows(inbox.get()).performItemClick(null, 0, 0);
		ApproveDetailActivity detail = open(ApproveDetailActivity.class, waitForStarted(inbox.get(), ApproveDetailActivity.class));
		// Stopping the inbox while the detail screen is on top lets the restart below reload the
		// list, as a real return would.
		inbox.pause().stop();
		ViewGroup layout = (ViewGroup) detail.findViewById(R.id.layout);
		// Buttons are TextViews too, so the flattened text ends with the approver followed by both
		// button labels.
		assertTrue(texts(layout).endsWith("请假事由|" + reason + "|审批人|" + approver + "|通过|驳回|"));
		assertFalse(texts(layout).contains("审核中"));
		detail.findViewById(button).performClick();
		waitFor(detail::isFinishing);
		assertEquals("提交成功", lastToast());
		// Restarting reloads the inbox; the caller's waitFor then checks that the decided request
		// has left it.
		inbox.restart().start().resume();
	}

	/**
	 * The approver creates a team, the submitter joins it and sends one leave request per reason,
	 * choosing the approver (the chooser leaves the submitter out). Returns the submitter's home.
	 */
	private HomeFragmentActivity submitLeaveRequests(String... reasons) {
		signUp(approver, "pw");
		signUp(submitter, "pw");
		logIn(approver, "pw", ChooseTeamActivity.class);
		CreateTeamActivity create = open(CreateTeamActivity.class, null);
		type(create, R.id.team_name, "审批组");
		type(create, R.id.phone_number, approver);
		click(create, R.id.commit);
		teamId = ((Team) waitForStarted(create, CreateTeamSuccessActivity.class).getSerializableExtra("team")).getTeam_id();

		ServerHelper.logout();
		// The login Intent is kept so enterTeam can open the team chooser with it after the join.
		Intent chooseTeam = logIn(submitter, "pw", ChooseTeamActivity.class);
		SearchTeamResultActivity search = open(SearchTeamResultActivity.class, new Intent().putExtra("nameorid", "审批组"));
		search.joinTeam(teamId);
		waitForToast(search.getString(R.string.search_team_result_join_team_success));
		HomeFragmentActivity home = enterTeam(chooseTeam);
		TaskDetailListActivity list = open(TaskDetailListActivity.class, openTile(home, "请假申请"));
		for (String reason : reasons) {
			click(list, R.id.title_right_iv);
			NewSubmitActivity submit = open(NewSubmitActivity.class, waitForStarted(list, NewSubmitActivity.class));
			ViewGroup root = (ViewGroup) submit.findViewById(R.id.root);
			// The form's fields arrive with the server reply, so they are walked only after its
			// loading dialog closes.
			waitForReply();
			for (int i = 0; i < root.getChildCount(); i++) {
				View field = root.getChildAt(i);
				if (field instanceof LongTextView) {
					((EditText) field.findViewById(R.id.edit_text)).setText(reason);
				} else if (field instanceof ApproveTableChooseItemView) {
					// The chooser lists team members other than the submitter, so the approver is
					// its only item, and item 0 selects them.
					ShadowAlertDialog chooser = shadowOf(tableChooser(field));
					assertArrayEquals(new CharSequence[] {approver}, chooser.getItems());
					chooser.clickOnItem(0);
				}
			}
			click(submit, R.id.title_right_btn);
			// back pressed before the reply: the reply still closes this screen's loading dialog
			Dialog loading = ShadowDialog.getLatestDialog();
			click(submit, R.id.title_left_btn);
			waitFor(() -> !loading.isShowing());
		}
		return home;
	}

	private HomeFragmentActivity enterTeam(Intent chooseTeam) {
		ChooseTeamActivity choose = open(ChooseTeamActivity.class, chooseTeam);
		// Depends on teamId, which submitLeaveRequests sets.
		choose.loginTeam(teamId);
		return open(HomeFragmentActivity.class, waitForStarted(choose, HomeFragmentActivity.class));
	}

	private static ActivityController<TaskApproveListActivity> openInbox(HomeFragmentActivity home) {
		// Built through a controller rather than open, so decide can pause, stop and restart this
		// same inbox.
		return Robolectric.buildActivity(TaskApproveListActivity.class, openTile(home, "审批")).setup();
	}

	private static Intent openTile(HomeFragmentActivity home, String title) {
		GridView grid = (GridView) home.findViewById(R.id.grid);
		waitFor(() -> grid.getAdapter() != null && tile(grid, title) >= 0);
		grid.performItemClick(null, tile(grid, title), 0);
		// Returns the started Intent without launching it, leaving callers to choose how to open
		// the screen.
		return shadowOf(home).getNextStartedActivity();
	}

	private static int tile(GridView grid, String title) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((TaskContent) grid.getAdapter().getItem(i)).getTitle().equals(title)) {
				return i;
			}
		}
		// -1 while no tile has the title; openTile waits until one does.
		return -1;
	}

	private static TextView badge(GridView grid) {
		// Builds a fresh view for the 审批 tile from the adapter, so it reflects the adapter's
		// current count rather than a laid-out child.
		return (TextView) grid.getAdapter().getView(tile(grid, "审批"), null, grid).findViewById(R.id.msg_num);
	}

	private static ListView rows(TaskApproveListActivity inbox) {
		return (ListView) inbox.findViewById(R.id.refresh_list_view);
	}

	/** Waits until the loading dialog of the last request is closed. */
	private static void waitForReply() {
		// Relies on the newest dialog being the loading dialog of the last request.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The texts of a view tree in order, each followed by "|". */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		// Depth-first in child order; a view that is neither a TextView nor a ViewGroup adds
		// nothing. A group holding TextView a and a group with TextView b gives a|b|.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
