/*
 * Robolectric tests that drive the app's screens against the test server, often calling click
 * handlers directly, and check dialogs, toasts, views and started intents together with what the
 * server stored. Work the app does off the main thread is awaited by polling, and work it queues
 * on the main thread is flushed by idling the main Looper. The server.version system property sets
 * the version the server reports, and a value above the app's 1.0 makes an update available.
 */
package com.hs8090.wdl;

import static com.hs8090.wdl.AccountTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hs8090.server.StandInServer;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.entity.User;
import com.hs8090.wdl.service.BackService;
import com.hs8090.wdl.util.HSUtils;
import com.hs8090.wdl.util.Md5Util;

/** A3 update, A4 background service, B6 settings, B7 me tab and profile, B8 my QR code. */
public class AccountAppTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	/** BackService's polling threads run for the life of the process: end them with the test */
	@After
	public void stopServiceThreads() {
		// Any thread with a frame from the RunToken or BackService classes anywhere on its stack
		// is interrupted once, and the break moves on to the next thread. startsWith also catches
		// their inner and anonymous classes, such as RunToken$1. Interrupting wakes a thread
		// blocked in sleep or wait; a running one only has its flag set.
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().startsWith("com.hs8090.wdl.run.RunToken")
						|| e.getClassName().startsWith("com.hs8090.wdl.service.BackService")) {
					t.interrupt();
					break;
				}
	}

	/**
	 * The shadow records requests the app enqueues without fetching anything, so each test plays
	 * the download itself.
	 */
	private ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	@Test
	public void newerVersionAtStartIsOfferedDownloadedAndInstalled() throws Exception {
		// Set before MainActivity is built so that its start-up check already sees a newer server
		// version.
		System.setProperty("server.version", "1.1");
		loggedIn("13900000001", "abc123");
		Robolectric.buildActivity(MainActivity.class).setup();
		// The check answers off the main thread, so the test polls until the offer dialog exists.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新的版本可更新", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, downloads().getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
		// the download service's part: fetch the file, mark it done, announce it
		byte[] apk = StandInServer.readAll(new URL(request.getUri().toString()).openStream());
		// An APK is a zip archive, whose first two bytes are PK, so this proves a real package was
		// served.
		assertEquals("PK", new String(apk, 0, 2, "ISO-8859-1"));
		// Marked successful before the broadcast, so the download already reads as finished when
		// the app reacts.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		shadowOf(Looper.getMainLooper()).idle();
		// The app answers the broadcast by starting an install view for an Android package
		// archive.
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void settingsUpdateCheckSaysUpToDateOrDownloads() throws Exception {
		loggedIn("13900000002", "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Handlers are called directly with a null view, so they must not touch their View
		// argument.
		main.MySetting(null);
		MySettingActivity settings = open(MySettingActivity.class, shadowOf(main).getNextStartedActivity());
		settings.updateapp(null);
		waitForToast("已经是最新版本");
		assertEquals(0, downloads().getRequestCount());

		// Raising the version between two checks on the same screen shows that every check asks
		// the server again.
		System.setProperty("server.version", "1.1");
		settings.updateapp(null);
		waitForToast("下载中请稍后。。。");
		// From settings the download is enqueued at once, with no offer dialog as at start-up.
		assertEquals(1, downloads().getRequestCount());
		assertEquals("http://203.0.113.10/m/download/weidaili.apk",
				shadowOf(downloads().getRequest(0)).getUri().toString());
	}

	@Test
	public void backServiceShowsSystemMessageDotAndLoggedInElsewhereDialog() throws Exception {
		JSONObject u = loggedIn("13900000003", "abc123");
		User me = Globle.getInstance().getCurrentUser();
		server.store.addSysMsg(u.getString("id"), "欢迎使用");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric only records startService, so the service is built and started by hand below
		// with this same intent.
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(BackService.class.getName(), service.getComponent().getClassName());
		main.findViewById(R.id.rb4).performClick();
		// The dot is hidden before the service has run, so its later appearance comes from the
		// service.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.img1).getVisibility());
		Robolectric.buildService(BackService.class, service).create().startCommand(0, 1);
		// the service announces the number before it saves it
		waitUntil(() -> main.findViewById(R.id.img1).getVisibility() == View.VISIBLE && HSUtils.loadSysNum(main) == 1);

		// the same account logs in on another device; RunToken checks every 20 s
		assertEquals(1, post("m/login.php", new JSONObject().put("mob", "13900000003")
				.put("pwd", Md5Util.getMD5String("abc123")).put("token", "device-b")).getInt("res"));
		String question = "您的账号在别处登陆,是否重新登陆?";
		waitUntil(30, () -> ShadowDialog.getLatestDialog() != null
				&& withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), question) != null);
		Dialog first = ShadowDialog.getLatestDialog();
		// Confirming logs out: the current user falls back to id 0, the login screen starts and
		// the main screen finishes.
		first.findViewById(R.id.btn_enter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", Globle.getInstance().getCurrentUser().getId());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Ends the first round's polling threads now, so the second dialog can only come from the
		// broadcast below.
		stopServiceThreads();

		// logged in again, the other answer leaves without the login screen
		Globle.getInstance().setUser(me);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Takes away what the new main screen starts while being built, so the closing null check
		// sees only what cancel starts.
		nextStarted();
		// Raises the logged-elsewhere dialog through its broadcast instead of waiting for another
		// polling round.
		again.sendBroadcast(new Intent("com.hs8090.wdl.token_logout"));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotEquals(first, second);
		// Cancelling still logs out and finishes, but opens no login screen.
		second.findViewById(R.id.btn_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", Globle.getInstance().getCurrentUser().getId());
		assertTrue(again.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void settingsShowVersionAndCacheClearIt() throws Exception {
		loggedIn("13900000004", "abc123");
		// 4096 bytes in the cache directory make the shown cache size non-zero before clearing.
		File junk = new File(app.getCacheDir(), "junk.bin");
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write(new byte[4096]);
		}
		HSUtils.saveSysNum(app, 3);
		HSUtils.saveOrderNum(app, 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.MySetting(null);
		MySettingActivity settings = open(MySettingActivity.class, shadowOf(main).getNextStartedActivity());
		View screen = settings.getWindow().getDecorView();
		assertEquals("当前版本1.0", text(screen, R.id.version));
		assertNotEquals("0K", text(screen, R.id.size));
		// Clearing deletes files under the cache directory and the size label drops to 0K.
		click(settings, R.id.qingkong);
		assertEquals("0K", text(screen, R.id.size));
		assertFalse(junk.exists());

		settings.guanyu(null);
		Intent about = shadowOf(settings).getNextStartedActivity();
		assertEquals(DefWebAct.class.getName(), about.getComponent().getClassName());
		assertEquals("关于微快销", about.getStringExtra("title"));
		assertEquals("http://203.0.113.10/m/about.php", about.getStringExtra("url"));

		// Logout clears the user and both unread counters, finishes both screens and starts login.
		settings.logout(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", Globle.getInstance().getCurrentUser().getId());
		assertEquals(0, HSUtils.loadSysNum(app));
		assertEquals(0, HSUtils.loadOrderNum(app));
		assertEquals(LoginActivity.class.getName(), startedName(settings));
		assertTrue(settings.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void meTabShowsProfileAndRefreshesAfterEditing() throws Exception {
		JSONObject u = loggedIn("13900000005", "abc123");
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		main.findViewById(R.id.rb4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View me = main.findViewById(R.id.updatezl);
		// With no nickname set, the profile row shows the phone number as the nickname.
		assertEquals("13900000005", text(me, R.id.nick));
		assertEquals("ID:  " + u.getString("id"), text(me, R.id.id));

		me.performClick();
		// The profile row starts the editor for a result, which the test delivers itself further
		// down.
		ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		UpdatePersonZL profile = open(UpdatePersonZL.class, edit.intent);
		assertEquals("13900000005", text(profile.getWindow().getDecorView(), R.id.nick));
		type(profile, R.id.nick, "小红");
		type(profile, R.id.addr, "杭州");
		type(profile, R.id.my_txt, "好货分享");
		profile.saveClick(null);
		waitForToast("保存成功");
		assertTrue(profile.isFinishing());
		assertEquals(2, shadowOf(profile).getResultCode());
		JSONObject stored = server.store.userById(u.getString("id"));
		assertEquals("小红", stored.getString("nick"));
		assertEquals("杭州", stored.getString("addr"));
		assertEquals("好货分享", stored.getString("my_txt"));

		// Pausing first and resuming after the result mirrors the platform order, in which a
		// returning result reaches the activity before onResume.
		home.pause();
		shadowOf(main).receiveResult(edit.intent, 2, null);
		home.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("小红", text(me, R.id.nick));
	}

	@Test
	public void myQrCodeShowsMyIdAndIsSaved() throws Exception {
		JSONObject u = loggedIn("13900000006", "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.Myewm(null);
		MeZxingActivity qr = open(MeZxingActivity.class, shadowOf(main).getNextStartedActivity());
		waitForToast("获取成功");
		// The QR image is read back from the ImageView and decoded with ZXing; its text must be
		// the user's id.
		Bitmap bm = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_zxing)).getDrawable()).getBitmap();
		int w = bm.getWidth(), h = bm.getHeight();
		int[] px = new int[w * h];
		bm.getPixels(px, 0, w, 0, 0, w, h);
		assertEquals(u.getString("id"), new QRCodeReader()
				.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());

		qr.saveClick(null);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		// The PNG lands under a fixed name in the shared Pictures directory and must decode as a
		// bitmap.
		File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"KOUXIN22.png");
		assertTrue(png.length() > 0);
		assertTrue(BitmapFactory.decodeFile(png.getPath()) != null);
	}
}
