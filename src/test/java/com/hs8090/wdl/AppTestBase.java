package com.hs8090.wdl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.hs8090.server.StandInServer;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.entity.User;
import com.hs8090.wdl.util.Md5Util;

/** Shared set-up: the stand-in server in-process, reached through the JVM proxy setting; waits and screen helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.startAndUseAsProxy(0);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"device-a");
	}

	@After
	public void stopServer() {
		EMChatManager.getInstance().logout();
		server.stop();
		System.clearProperty("server.version");
	}

	/** the app's own request form: POST pms=JSON (an object or an array) to the app's server */
	protected JSONObject post(String path, Object pms) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("pms=" + URLEncoder.encode(pms.toString(), "UTF-8")).getBytes("UTF-8"));
		}
		return new JSONObject(new String(StandInServer.readAll(c.getInputStream()), "UTF-8")).getJSONObject("data");
	}

	/** an account made through register.php with this device's token, saved as the logged-in user */
	protected JSONObject loggedIn(String phone, String pwd) throws Exception {
		JSONObject u = register(phone, pwd);
		User user = new User();
		for (java.util.Iterator<String> k = u.keys(); k.hasNext();) {
			String f = k.next();
			try {
				User.class.getMethod("set" + Character.toUpperCase(f.charAt(0)) + f.substring(1), String.class)
						.invoke(user, u.getString(f));
			} catch (NoSuchMethodException notAUserField) {
			}
		}
		Globle.getInstance().setUser(user);
		return u;
	}

	protected JSONObject register(String phone, String pwd) throws Exception {
		return post("m/register.php", new JSONObject().put("mob", phone).put("pwd", Md5Util.getMD5String(pwd))
				.put("token", deviceToken())).getJSONObject("obj");
	}

	/** this device's id (the app's login token) */
	protected static String deviceToken() {
		return Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/** a asks b through the contacts HTTP API, b accepts into its first group */
	protected void befriend(JSONObject a, JSONObject b) throws Exception {
		post("m/friend_add.php", new JSONObject().put("uid", a.getString("id")).put("tag_uid", b.getString("id")));
		JSONObject req = post("m/friend_auth_list.php", new JSONObject().put("uid", b.getString("id")))
				.getJSONArray("array").getJSONObject(0);
		String gid = post("m/friend_list.php", new JSONObject().put("uid", b.getString("id"))).getJSONArray("array")
				.getJSONObject(0).getString("id");
		post("m/friend_auth_hd.php", new JSONObject().put("id", req.getString("id")).put("status", 1).put("gid", gid));
	}

	/** the login screen with phone and password typed and 登录 tapped */
	protected static LoginActivity typeLogin(String phone, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, phone);
		type(login, R.id.pwd, pwd);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	protected void waitUntil(Callable<Boolean> cond) throws Exception {
		waitUntil(10, cond);
	}

	/** runs the main looper (and gives the app's worker threads real time) until cond holds, at most seconds s */
	protected void waitUntil(int seconds, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in " + seconds + " s");
			Thread.sleep(20);
		}
	}

	protected void waitForToast(final String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** action shows this toast (a toast from before does not count) */
	protected void expectToast(Runnable action, String toast) throws Exception {
		ShadowToast.reset();
		action.run();
		waitForToast(toast);
	}

	/** a page's call of window.test.xxx(...): on its own thread, as WebView's JavaBridge makes it; its failure fails */
	protected void bridge(Runnable call) throws Exception {
		Throwable[] failed = new Throwable[1];
		Thread t = new Thread(() -> {
			try {
				call.run();
			} catch (Throwable e) {
				failed[0] = e;
			}
		}, "JavaBridge");
		t.start();
		t.join();
		if (failed[0] != null)
			throw new AssertionError(failed[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	protected Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String startedName(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** builds the screen the intent names, as Android would start it */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> ActivityController<T> build(Intent i) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i);
	}

	/** the started screen, which must be a c, built and shown */
	protected static <T extends Activity> T open(Class<T> c, Intent started) throws Exception {
		assertEquals(c.getName(), started.getComponent().getClassName());
		return AppTestBase.<T>build(started).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** the text of the TextView id under root */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** the shown TextView under root that shows exactly text, or null */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	protected static View withText(Activity a, String text) {
		return withText(a.getWindow().getDecorView(), text);
	}

	/** a list's own adapter, without the wrapper its header or footer views add */
	protected static Adapter adapterOf(ListView lv) {
		Adapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}
}
