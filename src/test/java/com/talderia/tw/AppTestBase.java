/*
 * Base for the app's Robolectric tests. It starts one stub TwServer for the whole run and clears
 * the app's static login and database state before each test. Its helpers drive real screens:
 * typing, clicking, signing up, logging in, creating a team and opening home tabs. Server replies
 * arrive on worker threads, so checks go through waitFor, which runs the main looper and polls
 * until a condition holds.
 */
package com.talderia.tw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.talderia.tw.activity.ChooseTeamActivity;
import com.talderia.tw.activity.CreateTeamActivity;
import com.talderia.tw.activity.CreateTeamSuccessActivity;
import com.talderia.tw.activity.HomeFragmentActivity;
import com.talderia.tw.activity.RegisterActivity;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.wxapi.WXEntryActivity;
import com.talderia.twserver.TwServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric against the stub server; resets the app's static state per test.
 * TLS runs on the JDK's own providers: with Conscrypt's EC parameters in front, the JDK's TLS
 * classes fail to load.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
	/**
	 * The field is static in the base class, so every test class shares one server and the
	 * accounts and records it holds.
	 */
	protected static TwServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = TwServer.start();
		}
	}

	@Before
	public void resetAppState() throws Exception {
		// The static dbUtils field outlives each test's application, so reflection sets it back to
		// null.
		Field db = BaseApplication.class.getDeclaredField("dbUtils");
		db.setAccessible(true);
		db.set(null, null);
		ServerHelper.logout();
		// uin is reset along with the stored login, so no earlier test's user carries over.
		ServerHelper.uin = -1;
	}

	/** Runs the main looper until the condition holds (replies come from worker threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// Gives up after 15 seconds and fails, naming the last toast to show where the flow
		// stopped.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Idling runs the main-thread work posted so far, including callbacks handed over from
			// worker threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The short sleep gives worker threads time to finish a request before the next
				// poll.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out; last toast: " + lastToast());
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) {
		// Toasts are compared exactly, and the latest toast stays, so waiting for the text already
		// shown returns at once.
		waitFor(() -> text.equals(lastToast()));
	}

	protected static Intent waitForStarted(Activity from, Class<?> target) {
		waitFor(() -> {
			// peek leaves the intent queued; if the next started screen is of another class, this
			// waits until the timeout.
			Intent next = shadowOf(from).peekNextStartedActivity();
			return next != null && target.getName().equals(next.getComponent().getClassName());
		});
		// get removes the matched intent, so later waits see the next one.
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * The start depends on the clock, so runs do not reuse numbers: nanoTime/1000 % 1000000 lies
	 * in 0..999999, and times 100 adds at most 99,999,900, so the first number lies between
	 * 13800000000 and 13899999900, still 11 digits.
	 */
	private static long nextCell = 13800000000L + (System.nanoTime() / 1000 % 1000000) * 100;

	/** A fresh 11-digit number per call: the server refuses a second code to a number within 60 s. */
	protected static String newCell() {
		return String.valueOf(nextCell++);
	}

	/**
	 * Taps a table chooser until its list shows: the home screen's count reply may close the
	 * loading dialog before the table came, and a tap then asks for it again.
	 */
	protected static AlertDialog tableChooser(View field) {
		// Each poll taps again; the loop ends once the latest dialog is not the loading
		// ProgressDialog.
		waitFor(() -> {
			field.findViewById(R.id.befor_input_layout).performClick();
			return !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Registers through RegisterActivity with the code the server sent. */
	protected static void signUp(String cell, String passwd) {
		RegisterActivity register = open(RegisterActivity.class, null);
		type(register, R.id.et_phone, cell);
		click(register, R.id.btn_get_authcode);
		waitForToast("短信发送成功");
		type(register, R.id.et_authcode, server.lastSmsCode(cell));
		type(register, R.id.et_passwd, passwd);
		type(register, R.id.et_verify_passwd, passwd);
		click(register, R.id.btn_register);
		waitForToast("注册成功！");
	}

	/** Logs in through the login screen; returns the screen it opens next. */
	protected static Intent logIn(String cell, String passwd, Class<?> next) {
		WXEntryActivity login = open(WXEntryActivity.class, null);
		type(login, R.id.et_login_account, cell);
		type(login, R.id.et_login_passwd, passwd);
		click(login, R.id.btn_login);
		return waitForStarted(login, next);
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume, so its views and listeners
		// exist on return.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Creates a team through CreateTeamActivity as the logged-in user; returns it from the success screen's intent. */
	protected static com.talderia.tw.bean.Team createTeam(String name) {
		Activity create = open(com.talderia.tw.activity.CreateTeamActivity.class, null);
		type(create, R.id.team_name, name);
		type(create, R.id.phone_number, "13900000000");
		click(create, R.id.commit);
		// The created team is read back from the intent that starts the success screen.
		return (com.talderia.tw.bean.Team) waitForStarted(create, com.talderia.tw.activity.CreateTeamSuccessActivity.class)
				.getSerializableExtra("team");
	}

	/** A new user (password "pw") who creates a team and enters it through the app's screens; returns its id. */
	protected static long signUpWithTeam(String cell, String teamName) {
		signUp(cell, "pw");
		// A fresh user has no team, so login lands on team choice before the team is created.
		logIn(cell, "pw", ChooseTeamActivity.class);
		CreateTeamSuccessActivity success = open(CreateTeamSuccessActivity.class,
				new Intent().putExtra("team", createTeam(teamName)));
		click(success, R.id.login_team);
		waitForStarted(success, HomeFragmentActivity.class);
		// The id is read from ServerHelper only after the home screen has started.
		return ServerHelper.getTeam().getTeam_id();
	}

	/** Opens the home screen and switches to the tab; returns that tab's fragment. */
	protected static Fragment homeTab(int index) {
		return homeTab(open(HomeFragmentActivity.class, null), index);
	}

	protected static Fragment homeTab(HomeFragmentActivity home, int index) {
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(index);
		// Idling lets the pager attach the fragment before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The tag is the one FragmentPagerAdapter gives its pages: "android:switcher:" plus the
		// pager id and the position.
		return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
	}

	/** Signs up, creates a team (the server gives it its default templates) and logs into it; returns the home screen with its tiles. */
	protected static HomeFragmentActivity homeOfNewTeam(String cell) {
		signUpWithTeam(cell, "销售部");
		HomeFragmentActivity home = open(HomeFragmentActivity.class, null);
		tiles(home);
		return home;
	}

	/** The home screen's task grid, once its tiles are shown. */
	protected static android.widget.GridView tiles(Activity home) {
		android.widget.GridView grid = (android.widget.GridView) home.findViewById(R.id.grid);
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
		return grid;
	}

	/** Stores a record on the server the way NewSubmitActivity sends one: the visit report's subject (coid 7). */
	protected static void postRecord(long taskId, String subject) throws java.io.IOException {
		String data = "{\"task_id\":" + taskId + ",\"team_id\":" + ServerHelper.getTeam().getTeam_id()
				+ ",\"data_list\":[{\"type\":5,\"coid\":7,\"data_s\":\"" + subject + "\"}]}";
		// The server must reply with exactly err 0, or the test fails here.
		org.junit.Assert.assertEquals("{\"err\":0}", call(ServerHelper.getUser().getCfg().getBusiness_tfinished(), data));
	}

	/** Sends data to a call of the server as the logged-in user, as another client of the account would; returns the reply. */
	protected static String call(String url, String data) throws java.io.IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setDoOutput(true);
		try (java.io.OutputStream out = c.getOutputStream()) {
			// The data is URL-encoded as a form field; the token is appended after it as it is.
			out.write(("data=" + java.net.URLEncoder.encode(data, "UTF-8") + "&token=" + ServerHelper.getUser().getToken())
					.getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
