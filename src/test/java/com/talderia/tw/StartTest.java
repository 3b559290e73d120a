/*
 * Robolectric tests of where SplashActivity sends the user: login on a first run, team choice for
 * a logged-in user without a team, and home when a user and a team are both stored.
 */
package com.talderia.tw;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.talderia.tw.activity.ChooseTeamActivity;
import com.talderia.tw.activity.HomeFragmentActivity;
import com.talderia.tw.activity.SplashActivity;
import com.talderia.tw.bean.Team;
import com.talderia.tw.bean.User;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

	private String landing() {
		// Builds a new splash each call and advances the main looper 1600 ms so its delayed start
		// fires, then returns the started activity's class name.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstRunOpensLogin() {
		assertEquals(WXEntryActivity.class.getName(), landing());
	}

	@Test
	public void loggedInUserWithoutTeamOpensChooseTeam() {
		landing();
		String cell = newCell();
		signUp(cell, "pw");
		logIn(cell, "pw", ChooseTeamActivity.class);
		assertEquals(ChooseTeamActivity.class.getName(), landing());
	}

	@Test
	public void storedUserAndTeamOpensHome() {
		landing();
		User user = new User();
		user.setUin(7);
		user.setToken("t");
		ServerHelper.saveUser(user);
		// A stored user with uin and token plus a stored team with a nonzero id is enough for
		// home; no login takes place.
		ServerHelper.saveTeam(GsonUtil.Json2Obj("{team_id:3,team_name:'研发部'}", Team.class));
		assertEquals(HomeFragmentActivity.class.getName(), landing());
	}
}
