package com.hs8090.launcher;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Service;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hs8090.server.StandInServer;
import com.hs8090.wdl.LoadAct;

/**
 * Stand-in for the Android host: starts the stand-in server, points the JVM's HTTP at it, launches LoadAct
 * under Robolectric, lets the clock run, starts each activity the app asks for, prints their names and saves a
 * PNG of each screen under target/screens/. A user's taps and typing may be given as a script
 * (-Drun.script=FILE, one per line: "click ID-or-TEXT", "item LIST-ID POSITION", "type ID TEXT", "back", "wait SECONDS",
 * "sms ID PHONE" types the code the stand-in server last texted to PHONE, as the user reads it off the phone;
 * "camera FILE" / "gallery FILE" answer the app's last request to the camera / the gallery with that picture).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final Map<Integer, Activity> starters = new HashMap<>();
	private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
	private int shots;
	private String lastToast;
	private Intent deviceRequest;
	private Activity requester;

	@Test
	public void run() throws Exception {
		StandInServer server = StandInServer.startAndUseAsProxy(Integer.getInteger("run.port", 0));
		DeviceMedia.install();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"launcher-device");
		start(new Intent(RuntimeEnvironment.getApplication(), LoadAct.class));
		String script = System.getProperty("run.script");
		List<String> steps = script == null ? Collections.<String>emptyList()
				: Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
		settle(4);
		for (String step : steps) {
			String[] w = step.trim().split(" ", 3);
			Activity a = top();
			System.out.println("> " + step);
			if (w[0].equals("click"))
				find(a, w[1]).performClick();
			else if (w[0].equals("item")) {
				AdapterView<?> list = (AdapterView<?>) find(a, w[1]);
				int i = Integer.parseInt(w[2]);
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
			} else if (w[0].equals("type"))
				((TextView) find(a, w[1])).setText(w.length > 2 ? w[2] : "");
			else if (w[0].equals("sms"))
				((TextView) find(a, w[1])).setText(server.account.sentCode(w[2]));
			else if (w[0].equals("camera")) {
				Files.copy(Paths.get(w[1]), Paths.get(((Uri) deviceRequest.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
						.getPath()), StandardCopyOption.REPLACE_EXISTING);
				shadowOf(requester).receiveResult(deviceRequest, Activity.RESULT_OK, null);
			} else if (w[0].equals("gallery")) {
				Uri picked = Uri.parse("content://media/external/images/media/" + (++shots));
				shadowOf(a.getContentResolver()).registerInputStream(picked, new FileInputStream(w[1]));
				shadowOf(requester).receiveResult(deviceRequest, Activity.RESULT_OK, new Intent().setData(picked));
			}
			else if (w[0].equals("back"))
				a.onBackPressed();
			else if (w[0].equals("wait"))
				settle(Integer.parseInt(w[1]));
			settle(2);
			shot(top());
		}
		server.stop();
	}

	/** a view by its id name, or else by the text it shows */
	private View find(Activity a, String idOrText) {
		Dialog d = ShadowDialog.getLatestDialog();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View root = pop != null && pop.isShowing() ? pop.getContentView()
				: d != null && d.isShowing() ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
		int id = a.getResources().getIdentifier(idOrText, "id", a.getPackageName());
		View v = id != 0 ? root.findViewById(id) : null;
		return v != null ? v : byText(root, idOrText);
	}

	private View byText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private Activity top() {
		for (int i = stack.size() - 1; i >= 0; i--)
			if (!stack.get(i).get().isFinishing())
				return stack.get(i).get();
		return stack.get(stack.size() - 1).get();
	}

	private void start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("activity: " + c.getName());
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && !below.get().isFinishing() && stopped.add(below))
			below.pause().stop();
		starters.put(stack.size(), below == null ? null : below.get());
		stack.add(Robolectric.buildActivity(c, intent).setup());
		shot(top());
	}

	/** closes finished screens: their result goes back to the screen that started them, which comes back */
	private void closeFinished() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (!c.get().isFinishing())
				continue;
			Activity starter = starters.remove(i);
			if (starter != null)
				try {
					shadowOf(starter).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(),
							shadowOf(c.get()).getResultIntent());
				} catch (RuntimeException notStartedForResult) {
				}
			try {
				(stopped.remove(c) ? c : c.pause().stop()).destroy();
			} catch (RuntimeException alreadyGone) {
			}
			stack.remove(i);
			for (int j = i; j < stack.size(); j++)
				starters.put(j, starters.remove(j + 1));
		}
		ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top != null && stopped.remove(top))
			top.restart().start().resume();
	}

	/** run the clock for some seconds, giving the app's network threads real time, then start what it asked for */
	private void settle(int seconds) throws Exception {
		for (int i = 0; i < seconds * 4; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			closeFinished();
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null)
					start(next);
				else {
					System.out.println("intent for the device: " + next);
					deviceRequest = next;
					requester = top();
				}
			}
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				String name = service.getComponent().getClassName();
				if (!services.containsKey(name)) {
					System.out.println("service: " + name);
					services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service)
							.create());
				}
				services.get(name).withIntent(service).startCommand(0, services.size());
			}
			String toast = ShadowToast.getTextOfLatestToast();
			if (toast != null && !toast.equals(lastToast))
				System.out.println("toast: " + (lastToast = toast));
		}
	}

	private void shot(Activity a) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d != null && d.isShowing() ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
		if (v.getWidth() == 0)
			return;
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File("target/screens/" + String.format("%02d-", ++shots) + a.getClass().getSimpleName() + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + f);
	}
}
