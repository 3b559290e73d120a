/*
 * Robolectric tests of the about and feedback screens against the stub server. Each test signs up
 * a fresh user with no team, drives buttons and dialogs, and checks toasts, started intents and
 * what the server stored.
 */
package com.talderia.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talderia.tw.activity.AboutActivity;
import com.talderia.tw.activity.ChooseTeamActivity;
import com.talderia.tw.activity.FeedBackActivity;
import com.talderia.tw.activity.ProtocolActivity;
import com.talderia.tw.application.BaseApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

public class AboutTest extends AppTestBase {

	@Test
	public void aboutUpdatesSharesAndCalls() throws Exception {
		String cell = newCell();
		signUp(cell, "pw");
		// A new account has no team, so login lands on team choice.
		logIn(cell, "pw", ChooseTeamActivity.class);
		AboutActivity about = open(AboutActivity.class, null);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		click(about, R.id.check_update_layout);
		// Matching app and server versions give the no-upgrade toast.
		waitForToast("当前不需要进行升级");

		BaseApplication app = BaseApplication.getInstance();
		// The server's version is raised only for this check and put back in finally, so a timeout
		// here does not leak into later tests.
		server.setClientVersion(2);
		try {
			click(about, R.id.check_update_layout);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "优享聚作有新版了!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		} finally {
			server.setClientVersion(1);
		}
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().endsWith("版本号:2"));
		// Accepting downloads the package into the cache as tw.apk and starts the installer view
		// on it; opening the file as a zip proves a real archive was written.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		File apk = new File(app.getCacheDir(), "tw.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (ZipFile zip = new ZipFile(apk)) {
			assertNotNull(zip.getEntry("version"));
		}

		click(about, R.id.share_layout);
		// Sharing goes through a chooser that wraps a SEND intent with a link in its text.
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://"));

		click(about, R.id.hot_line_layout);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否拨打服务热线 000-00000000", shadowOf(ask).getMessage().toString());
		// Nothing is dialled until the dialog is answered.
		assertEquals(null, shadowOf(about).peekNextStartedActivity());
		// In this dialog the negative button is the one that places the call.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:000-00000000"), call.getData());

		click(about, R.id.terms_of_service_layout);
		assertEquals(ProtocolActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackIsStoredAndPageCloses() {
		String cell = newCell();
		signUp(cell, "pw");
		logIn(cell, "pw", ChooseTeamActivity.class);
		FeedBackActivity feedback = open(FeedBackActivity.class, null);
		type(feedback, R.id.contact, "qq 12345");
		type(feedback, R.id.feedback_content, "签到页打不开");
		click(feedback, R.id.title_right_btn);
		waitForToast("提交成功");
		assertTrue(feedback.isFinishing());
		List<JsonObject> stored = server.feedbacks();
		// The newest stored entry is compared, because the shared server keeps feedback from
		// earlier tests.
		JsonObject last = stored.get(stored.size() - 1);
		assertEquals("qq 12345", last.get("contact_way").getAsString());
		assertEquals("签到页打不开", last.get("feedback").getAsString());
	}
}
