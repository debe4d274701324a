/*
 * Drives the start screens, login and home activities under Robolectric, moving the main looper
 * forward by hand so timed steps can be checked just before and just after they fire. Each test
 * builds an activity, reads the activity it started through startedName, and checks toasts, view
 * visibility and the stored current user. The helpers register, loggedIn, typeLogin, waitUntil,
 * waitForToast and post are inherited from AppTestBase.
 */
package com.hs8090.wdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.util.HSUtils;

/** A1 start, A2 home, A5 double back, B1 log in. */
public class StartTest extends AppTestBase {

	@Test
	public void splashOpensIntroOnFirstRunThenHomeAndNoUserGoesToLogin() throws Exception {
		LoadAct load = Robolectric.buildActivity(LoadAct.class).setup().get();
		// At 2900 ms nothing has been started yet, and another 200 ms (3100 ms in total) opens
		// IndAct, so the splash delay falls between these two points.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(null, startedName(load));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(IndAct.class.getName(), startedName(load));
		assertTrue(load.isFinishing());

		// Tapping enter on the intro opens home. A second splash run then goes straight to
		// MainActivity, so the intro is shown only on the first run within this test.
		IndAct intro = Robolectric.buildActivity(IndAct.class).setup().get();
		intro.enterClick(null);
		assertEquals(MainActivity.class.getName(), startedName(intro));

		LoadAct again = Robolectric.buildActivity(LoadAct.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), startedName(again));

		// No one has logged in during this test, so home forwards to login and finishes itself.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), startedName(home));
		assertTrue(home.isFinishing());
	}

	@Test
	public void loginSavesUserAndOpensHome() throws Exception {
		// The account must exist on the server before the login form can succeed.
		register("13800138000", "secret1");
		final LoginActivity login = typeLogin("13800138000", "secret1");
		// Login is answered asynchronously, so the test polls until the activity finishes instead
		// of asserting right away.
		waitUntil(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), startedName(login));
		assertEquals("13800138000", Globle.getInstance().getCurrentUser().getAcc());
		String id = Globle.getInstance().getCurrentUser().getId();
		// After login, the server must hold this device's token for the user's id.
		assertEquals(deviceToken(), post("m/validate_token.php", new JSONObject().put("uid", id)).getJSONObject("obj")
				.getString("token"));
	}

	@Test
	public void loginRefusesBadInput() throws Exception {
		register("13800138000", "secret1");
		// The refusals come in this order: empty phone, empty password, a malformed number (five
		// digits here), then server refusals. The first three toasts appear at once, while the
		// last two must be waited for.
		typeLogin("", "secret1");
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		typeLogin("13800138000", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		typeLogin("12345", "secret1");
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		LoginActivity unknown = typeLogin("13900139000", "secret1");
		waitForToast("登陆失败,用户不存在");
		assertFalse(unknown.isFinishing());
		LoginActivity wrong = typeLogin("13800138000", "wrong");
		waitForToast("登陆失败");
		assertFalse(wrong.isFinishing());
		// Failed logins leave the stored current user with id "0".
		assertEquals("0", Globle.getInstance().getCurrentUser().getId());
	}

	@Test
	public void homeTabsFollowSwipeAndButtonsWithRedDots() throws Exception {
		loggedIn("13800138000", "secret1");
		// The non-zero saved counts (2 and 1) are what make the red dots img1 and img3 visible
		// when home is built.
		HSUtils.saveSysNum(RuntimeEnvironment.getApplication(), 2);
		HSUtils.saveOrderNum(RuntimeEnvironment.getApplication(), 1);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(home.isFinishing());
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.img1).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.img3).getVisibility());

		// Button rb3 selects page index 2 and hides img3. Setting the pager to page 1 checks the
		// reverse link, where rb2 becomes checked.
		home.findViewById(R.id.rb3).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.img3).getVisibility());
		pager.setCurrentItem(1);
		assertTrue(((RadioButton) home.findViewById(R.id.rb2)).isChecked());
		// Showing page 0 resets the saved count to 0 and hides img1.
		pager.setCurrentItem(0);
		assertEquals(0, HSUtils.loadSysNum(home));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.img1).getVisibility());

		// Broadcasts are delivered through the main looper, so it is idled before the dots are
		// read. The newf broadcast shows img2, and SYS_NUM sent again while page 3 is showing
		// makes img1 visible.
		home.sendBroadcast(new Intent("com.hs8090.yidingyou.newf"));
		home.sendBroadcast(new Intent("com.hs8090.wdl.SYS_NUM"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.img2).getVisibility());
		pager.setCurrentItem(3);
		home.sendBroadcast(new Intent("com.hs8090.wdl.SYS_NUM"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.img1).getVisibility());
	}

	@Test
	public void backTwiceWithinTheTimeLeaves() throws Exception {
		loggedIn("13800138000", "secret1");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns with a toast and keeps the activity open.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// This SecurityManager allows every permission but turns System.exit into an exception, so
		// the second back press can be observed without ending the test JVM. The previous manager
		// is restored in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		} catch (SecurityException exited) {
			// Exit status 0 is expected. If no exit happens, the test still passes as long as the
			// activity is finishing.
			assertEquals("exit 0", exited.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(home.isFinishing());
	}
}
