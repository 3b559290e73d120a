/*
 * Robolectric test of TaskFragment's template list, hosted in a plain FragmentActivity after a new
 * team is made through the UI. Templates kept in the local database appear first, then the
 * server's reply replaces them; the test steps the main looper one task at a time to see the
 * stored list before the reply lands. It also rebuilds the fragment's view, checks the add button,
 * and checks that a row starts the record list with its template id.
 */
package com.talderia.tw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talderia.tw.activity.ChooseTeamActivity;
import com.talderia.tw.activity.CreateTaskActivity;
import com.talderia.tw.activity.CreateTeamActivity;
import com.talderia.tw.activity.CreateTeamSuccessActivity;
import com.talderia.tw.activity.HomeFragmentActivity;
import com.talderia.tw.activity.TaskDetailListActivity;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.bean.TaskContent;
import com.talderia.tw.fragment.TaskFragment;
import com.talderia.tw.utils.GsonUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskFragmentTest extends AppTestBase {

	/** The titles the list's rows show (header and footer rows have none). */
	private static List<String> titles(ListView list) {
		// Rows without task_title, the refresh header and load-more footer, are skipped; each row
		// is built fresh with a null convertView.
		List<String> titles = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View title = adapter.getView(i, null, list).findViewById(R.id.task_title);
			if (title != null) {
				titles.add(((TextView) title).getText().toString());
			}
		}
		return titles;
	}

	@Test
	public void listsStoredThenFetchedTemplatesAndAddOpensCreateTask() throws Exception {
		String cell = newCell();
		signUp(cell, "pw");
		ChooseTeamActivity choose = open(ChooseTeamActivity.class, logIn(cell, "pw", ChooseTeamActivity.class));
		click(choose, R.id.create_team);
		CreateTeamActivity create = open(CreateTeamActivity.class, waitForStarted(choose, CreateTeamActivity.class));
		type(create, R.id.team_name, "销售部");
		type(create, R.id.phone_number, cell);
		click(create, R.id.commit);
		CreateTeamSuccessActivity success = open(CreateTeamSuccessActivity.class,
				waitForStarted(create, CreateTeamSuccessActivity.class));
		click(success, R.id.login_team);
		waitForStarted(success, HomeFragmentActivity.class);

		// A template with an id the team's server does not have, saved locally so the fragment
		// lists it from the database first.
		BaseApplication.getDBUtils().save(GsonUtil.Json2Obj("{id:999999,title:'旧模板'}", TaskContent.class));
		FragmentActivity host = open(FragmentActivity.class, null);
		// Adding to android.R.id.content and executing pending transactions gives the fragment a
		// view at once.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TaskFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) host.findViewById(R.id.refresh_list_view);
		// The stored templates come first, before the server's reply.
		Looper looper = Looper.getMainLooper();
		// Runs queued tasks one at a time and stops at the first non-empty list, before the reply
		// can replace it; stopping at idle keeps the loop finite.
		while (titles(list).isEmpty() && !shadowOf(looper).isIdle()) {
			shadowOf(looper).runOneTask();
		}
		assertEquals(Arrays.asList("旧模板"), titles(list));
		// The reply replaces them with the team's templates; the one the server no longer has is dropped.
		waitFor(() -> !titles(list).contains("旧模板"));
		// The four templates a new team has, in the server's order.
		assertEquals(Arrays.asList("拜访报告", "签到", "请假申请", "审批"), titles(list));
		// its view made anew (as when its tab comes back) lists the stored ones once
		TaskFragment fragment = (TaskFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Detach then attach destroys and rebuilds the fragment's view, so the new ListView is
		// looked up afterwards.
		host.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.getSupportFragmentManager().beginTransaction().attach(fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView shown = (ListView) host.findViewById(R.id.refresh_list_view);
		int before = titles(shown).size();
		while (titles(shown).size() == before && !shadowOf(looper).isIdle()) {
			shadowOf(looper).runOneTask();
		}
		// Four titles, not eight: the stored templates are not added again on top of those already
		// loaded.
		assertEquals(Arrays.asList("拜访报告", "签到", "请假申请", "审批"), titles(shown));

		click(host, R.id.title_right_btn);
		assertEquals(CreateTaskActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		// a row opens its template's records; position 0 is the refresh header
		shadowOf(list).performItemClick(1);
		Intent records = shadowOf(host).getNextStartedActivity();
		assertEquals(TaskDetailListActivity.class.getName(), records.getComponent().getClassName());
		// The started intent carries the clicked template's id as taskId.
		assertEquals(((TaskContent) list.getItemAtPosition(1)).getId(), records.getLongExtra("taskId", -1));
	}
}
