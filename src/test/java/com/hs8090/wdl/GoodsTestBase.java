package com.hs8090.wdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.hs8090.launcher.DeviceMedia;
import com.hs8090.server.StandInServer;
import com.hs8090.utils.utils.Bimp;

/** Pictures for the goods tests: files the camera and the gallery answer with, uploads, served pictures. */
public abstract class GoodsTestBase extends AppTestBase {
	protected Application app;
	private static int galleryItem;

	@Before
	public void cleanPictures() {
		app = RuntimeEnvironment.getApplication();
		Bimp.tempSelectBitmap.clear();
		BaseActivity.loadingDialog = null;
		DeviceMedia.install();
	}

	/** a 400x300 JPEG of one colour */
	protected static File picture(File f, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** taps a button of the camera / album popup */
	protected void popupButton(int id) {
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		assertTrue(p.isShowing());
		p.getContentView().findViewById(id).performClick();
	}

	/** the camera app: writes a picture where the request asks and answers OK; returns the file */
	protected File answerCamera(Activity a, int color) throws Exception {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
		File f = picture(new File(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		idle();
		return f;
	}

	/**
	 * AlbumActivity opened by a: Android's picker answers content: pictures of these colours; the album's answer goes
	 * back to a. Returns the paths the album picked.
	 */
	protected List<String> answerGallery(Activity a, int... colors) throws Exception {
		Intent toAlbum = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), toAlbum.getComponent().getClassName());
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, toAlbum).setup().get();
		Intent pick = shadowOf(album).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		ClipData clip = null;
		for (int color : colors) {
			Uri u = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + ++galleryItem);
			File f = picture(new File(app.getFilesDir(), "gallery/" + galleryItem + ".jpg"), color);
			shadowOf(app.getContentResolver()).registerInputStream(u, new FileInputStream(f));
			if (clip == null)
				clip = ClipData.newRawUri("", u);
			else
				clip.addItem(new ClipData.Item(u));
		}
		Intent answer = new Intent();
		answer.setClipData(clip);
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, answer);
		assertTrue(album.isFinishing());
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++)
			paths.add(Bimp.tempSelectBitmap.get(i).getImagePath());
		shadowOf(a).receiveResult(toAlbum, Activity.RESULT_OK, null);
		idle();
		return paths;
	}

	/** another client's upload of one picture; returns the stored path */
	protected String upload(int color) throws Exception {
		File f = picture(new File(app.getFilesDir(), "up.jpg"), color);
		HttpEntity e = MultipartEntityBuilder.create()
				.addBinaryBody("file_data0", f, ContentType.DEFAULT_BINARY, "up.jpg").build();
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10//mob/upload_js_xl.php").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", e.getContentType().getValue());
		e.writeTo(c.getOutputStream());
		return new JSONObject(new String(StandInServer.readAll(c.getInputStream()), "UTF-8")).getString("str");
	}

	/** goods published through the server's API (as a shop's page would): category 数码/电脑/笔记本 */
	protected String addGoods(String uid, String name) throws Exception {
		return post("m/add_goods.php", new JSONObject().put("uid", uid).put("shop_id", "0").put("urls", upload(Color.RED))
				.put("name", name).put("price", "99").put("stock", "5").put("type_str", "大@100@2").put("type_id1", "2")
				.put("type_id2", "22").put("type_id3", "221").put("type_name1", "数码").put("type_name2", "电脑")
				.put("type_name3", "笔记本")).getString("obj");
	}

	/** the picture the server serves at url, fetched as the app's image loader does */
	protected static Bitmap served(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		byte[] b = StandInServer.readAll(c.getInputStream());
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/** the picture at url is the one of this colour and width */
	protected static void assertServed(String url, int color, int width) throws Exception {
		Bitmap b = served(url);
		assertEquals(width, b.getWidth());
		assertTrue(url, hasColour(b, color));
	}

	/** the picture's middle is of this colour (JPEG: near enough) */
	protected static boolean hasColour(Bitmap b, int color) {
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
				+ Math.abs(Color.blue(p) - Color.blue(color)) < 60;
	}
}
