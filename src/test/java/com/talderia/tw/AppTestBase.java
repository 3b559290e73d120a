package com.talderia.tw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.twserver.TwServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Runs the app in Robolectric against the stub server; resets the app's static state per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static TwServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = TwServer.start();
		}
	}

	@Before
	public void resetAppState() throws Exception {
		Field db = BaseApplication.class.getDeclaredField("dbUtils");
		db.setAccessible(true);
		db.set(null, null);
		ServerHelper.logout();
		ServerHelper.uin = -1;
	}

	/** Runs the main looper until the condition holds (replies come from worker threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(lastToast()));
	}

	protected static Intent waitForStarted(Activity from, Class<?> target) {
		waitFor(() -> {
			Intent next = shadowOf(from).peekNextStartedActivity();
			return next != null && target.getName().equals(next.getComponent().getClassName());
		});
		return shadowOf(from).getNextStartedActivity();
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
