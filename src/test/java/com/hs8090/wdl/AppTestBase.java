package com.hs8090.wdl;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.hs8090.server.StandInServer;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.entity.User;
import com.hs8090.wdl.util.Md5Util;

/** Shared set-up: the stand-in server in-process, reached through the JVM proxy setting, and small waits. */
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
		server.stop();
	}

	/** the app's own request form: POST pms=JSON to the app's server */
	protected JSONObject post(String path, JSONObject pms) throws Exception {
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
		String token = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return post("m/register.php", new JSONObject().put("mob", phone).put("pwd", Md5Util.getMD5String(pwd))
				.put("token", token)).getJSONObject("obj");
	}

	/** runs the main looper (and gives the app's worker threads real time) until cond holds, at most 10 s */
	protected void waitUntil(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in 10 s");
			Thread.sleep(20);
		}
	}

	protected void waitForToast(final String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String startedName(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}
}
