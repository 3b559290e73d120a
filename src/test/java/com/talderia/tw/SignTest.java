/*
 * Robolectric test of the sign template: tile 1 of a new team's home opens NewSubmitActivity as a
 * sign screen with sign-in and sign-out buttons, each usable once, and the two signs then appear
 * as records in that template's list.
 */
package com.talderia.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderia.tw.activity.HomeFragmentActivity;
import com.talderia.tw.activity.NewSubmitActivity;
import com.talderia.tw.activity.TaskDetailListActivity;
import com.talderia.tw.bean.TaskContent;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SignTest extends AppTestBase {
	/**
	 * Formats the time the button label ends with, in the default zone.
	 */
	private static final SimpleDateFormat HHMM = new SimpleDateFormat("HH:mm");

	/** The button is off and shows the label and the time it was pressed at (this minute or the next). */
	private static void assertSigned(String label, Button button, Date pressed) {
		String text = button.getText().toString();
		// Either the press time or now is accepted, since the minute may change between the press
		// and the check.
		assertTrue(text, text.equals(label + HHMM.format(pressed)) || text.equals(label + HHMM.format(new Date())));
		assertFalse(button.isEnabled());
	}

	@Test
	public void signInThenOutEachOnce() {
		HomeFragmentActivity home = homeOfNewTeam(newCell());
		GridView grid = tiles(home);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(NewSubmitActivity.class.getName(), intent.getComponent().getClassName());
		NewSubmitActivity sign = open(NewSubmitActivity.class, intent);
		Button in = (Button) sign.findViewById(R.id.btn_left);
		Button out = (Button) sign.findViewById(R.id.btn_right);
		waitFor(in::isEnabled);
		assertEquals("签到时间（08：30~18：00）", ((TextView) sign.findViewById(R.id.sign_time_limit)).getText().toString());
		// The sign screen hides the form's submit button.
		assertEquals(View.INVISIBLE, sign.findViewById(R.id.title_right_btn).getVisibility());

		Date pressed = new Date();
		in.performClick();
		waitFor(() -> !in.isEnabled());
		assertSigned("已签到", in, pressed);
		// Sign-out becomes usable only after sign-in; after it both are off while the screen stays
		// open.
		assertTrue(out.isEnabled());
		pressed = new Date();
		out.performClick();
		waitFor(() -> !out.isEnabled());
		assertSigned("已签退", out, pressed);
		assertFalse(in.isEnabled());
		assertFalse(sign.isFinishing());

		long signId = ((TaskContent) grid.getItemAtPosition(1)).getId();
		TaskDetailListActivity list = open(TaskDetailListActivity.class, new Intent().putExtra("taskId", signId));
		ListView rows = (ListView) list.findViewById(R.id.refresh_list_view);
		// Four adapter rows are expected: header, the two sign records and the footer; the extra
		// drain lets any later row arrive before counting.
		waitFor(() -> rows.getAdapter().getCount() > 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, rows.getAdapter().getCount());
	}
}
