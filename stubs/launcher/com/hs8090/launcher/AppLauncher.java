package com.hs8090.launcher;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Service;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hs8090.server.StandInServer;
import com.hs8090.wdl.LoadAct;

/**
 * Stand-in for the Android host: starts the stand-in server, points the JVM's HTTP at it, launches LoadAct
 * under Robolectric, lets the clock run, starts each activity the app asks for, prints their names and each
 * download the app asks of the device, and saves a PNG of each screen under target/screens/, on a phone-sized
 * screen. A user's taps and typing may be given as a script (-Drun.script=FILE, one per line: "click ID-or-TEXT"
 * taps the view, or the row that holds it, "item LIST-ID POSITION", "type ID TEXT", "back" presses the back key,
 * "wait SECONDS", "sms ID PHONE" types the code the stand-in server last texted to PHONE, as the user reads it off
 * the phone; "camera FILE" / "gallery FILE" answer the app's last request to the camera / the gallery with that
 * picture). The clock runs a second after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final Map<Integer, Activity> starters = new HashMap<>();
	private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
	private int shots, downloads;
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
		// the app may end its process (System.exit), which closes it on a device; here that ends the run
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new AppExit();
			}
		});
		try {
			settle(4);
			for (String step : steps)
				if (!stack.isEmpty())
					step(server, step);
		} catch (AppExit exit) {
			stack.clear();
		} finally {
			System.setSecurityManager(null);
		}
		if (stack.isEmpty())
			System.out.println("the app closed");
		server.stop();
	}

	/** the app's System.exit, which ends its process */
	private static class AppExit extends SecurityException {
	}

	private void step(StandInServer server, String step) throws Exception {
		String[] w = step.trim().split(" ", 3);
		Activity a = top();
		System.out.println("> " + step);
		if (w[0].equals("click")) {
			View v = find(a, w[1]);
			// a finger on a label taps the nearest clickable view that holds it
			for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
				if (p.isClickable()) {
					v = p;
					break;
				}
			v.performClick();
		} else if (w[0].equals("item")) {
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
		} else if (w[0].equals("back")) {
			// the key goes to the window in front: a showing dialog, else the screen
			Dialog d = ShadowDialog.getLatestDialog();
			Window.Callback front = d != null && d.isShowing() ? d : a;
			front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (w[0].equals("wait"))
			settle(Integer.parseInt(w[1]));
		settle(1);
		if (!stack.isEmpty())
			shot(top());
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
			// Android removes the dialogs a closed screen left open
			for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
				Context x = d.getContext();
				while (x instanceof ContextWrapper && x != c.get())
					x = ((ContextWrapper) x).getBaseContext();
				if (x == c.get())
					d.dismiss();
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
			Thread.sleep(250);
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
			DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
			while (downloads < shadowOf(dm).getRequestCount())
				System.out.println("download: " + shadowOf(shadowOf(dm).getRequest(downloads++)).getUri());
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
