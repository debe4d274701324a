package com.hs8090.wdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.hs8090.utils.utils.Bimp;
import com.hs8090.wdl.entity.MyImageObj;

/** E1 my album, E2 picture picking and upload for pages. */
public class GoodsPicturesTest extends GoodsTestBase {

	@Test
	public void albumAddsFromGalleryAndCameraShowsThemAndDeletes() throws Exception {
		JSONObject me = loggedIn("13900000001", "abc123");
		MyPhoptoActivity a = Robolectric.buildActivity(MyPhoptoActivity.class).setup().get();
		final GridView grid = a.gridview;
		grid.performItemClick(null, 0, 0);
		popupButton(R.id.item_popupwindows_Photo);
		answerGallery(a, Color.RED, Color.BLUE);
		// Two pictures give a count of three, so the adapter holds one cell beyond the pictures.
		waitUntil(() -> grid.getAdapter().getCount() == 3);
		grid.performItemClick(null, 0, 0);
		popupButton(R.id.item_popupwindows_camera);
		answerCamera(a, Color.GREEN);
		waitUntil(() -> grid.getAdapter().getCount() == 4);

		// the grid's thumbnails and the full pictures are the ones picked, in that order
		int[] colors = { Color.RED, Color.BLUE, Color.GREEN };
		// Adapter items 0 to 2 are the three pictures, and each has a thumbnail name and a
		// full-size name; thumbnails are checked at size 200 and full pictures at 400.
		for (int k = 0; k < 3; k++) {
			MyImageObj o = (MyImageObj) grid.getAdapter().getItem(k);
			assertServed("http://203.0.113.1/m/" + o.getImgs_s(), colors[k], 200);
			assertServed("http://203.0.113.10/m/" + o.getImgs(), colors[k], 400);
		}
		// Tapping grid position 2 is expected to open the pager at index 1, and that index's URL
		// matches adapter item 1; grid positions therefore sit one ahead of pager indexes.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 0);
		Intent pager = nextStarted();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("image_index", -1));
		assertEquals("http://203.0.113.10/m/" + ((MyImageObj) grid.getAdapter().getItem(1)).getImgs(),
				pager.getStringArrayListExtra("image_urls").get(1));

		// edit: pick the first picture, delete it
		Button menu = (Button) a.findViewById(R.id.menuClick);
		// The first menu tap switches the album into edit mode and relabels the button "删除"; the
		// second tap deletes what is selected.
		a.menuClick(menu);
		assertEquals("删除", menu.getText().toString());
		View cell = grid.getAdapter().getView(1, null, grid);
		// Position 1 selects the first picture (red), following the same one-ahead offset, and its
		// cell shows the selection overlay.
		grid.performItemClick(cell, 1, 0);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.rel_click).getVisibility());
		a.menuClick(menu);
		waitUntil(() -> grid.getAdapter().getCount() == 3);
		// The server list is asked for directly, so the deletion is checked on the stored album
		// and not just on the grid.
		JSONArray left = post("m/album.php", new JSONObject().put("uid", me.getString("id"))).getJSONArray("obj");
		assertEquals(2, left.length());
		assertServed("http://203.0.113.10/m/" + left.getJSONObject(0).getString("imgs"), Color.BLUE, 400);
	}

	@Test
	public void albumHoldsEighteenPictures() throws Exception {
		loggedIn("13900000002", "abc123");
		MyPhoptoActivity a = Robolectric.buildActivity(MyPhoptoActivity.class).setup().get();
		final GridView grid = a.gridview;
		// Each shade differs (red runs 0, 10 … 160), so every upload can be told apart.
		int[] seventeen = new int[17];
		for (int k = 0; k < 17; k++)
			seventeen[k] = Color.rgb(10 * k, 100, 100);
		grid.performItemClick(null, 0, 0);
		popupButton(R.id.item_popupwindows_Photo);
		answerGallery(a, seventeen);
		// Seventeen pictures plus the extra cell give 18.
		waitUntil(() -> grid.getAdapter().getCount() == 18);

		// one more fits: the gallery's second and third pictures are left out
		grid.performItemClick(null, 0, 0);
		popupButton(R.id.item_popupwindows_Photo);
		// With one slot left, only the first of three gallery picks is taken, and the toast gives
		// the number still allowed.
		assertEquals(1, answerGallery(a, Color.RED, Color.GREEN, Color.BLUE).size());
		assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
		// The album now holds its eighteenth picture, shown as a grid count of 19.
		waitUntil(() -> grid.getAdapter().getCount() == 19);

		// full: the camera does not open
		grid.performItemClick(null, 0, 0);
		popupButton(R.id.item_popupwindows_camera);
		assertEquals("超出最大上传数", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void cameraWithNoFolderToSaveInSaysSo() throws Exception {
		loggedIn("13900000004", "abc123");
		// A plain file is created at the Pictures/kouxin3 path, so no directory can be made there
		// for the camera's photo.
		File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "kouxin3");
		album.getParentFile().mkdirs();
		assertTrue(album.createNewFile());
		MyPhoptoActivity a = Robolectric.buildActivity(MyPhoptoActivity.class).setup().get();
		a.gridview.performItemClick(null, 0, 0);
		expectToast(() -> popupButton(R.id.item_popupwindows_camera), "无法保存照片，请检查SD卡是否挂载");
		Shop_EditActivity page = Robolectric.buildActivity(Shop_EditActivity.class).setup().get();
		// The page's request for a picture opens the same popup, so the same refusal must show
		// there as well.
		bridge(() -> page.requestImgEvent(2, 1));
		expectToast(() -> popupButton(R.id.item_popupwindows_camera), "无法保存照片，请检查SD卡是否挂载");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void pagePicksPicturesAndUploadsThem() throws Exception {
		loggedIn("13900000003", "abc123");
		final Shop_EditActivity a = Robolectric.buildActivity(Shop_EditActivity.class).setup().get();
		MyWebView web = (MyWebView) a.findViewById(R.id.webview0);

		// The first argument comes back as the last argument of the page callback ('1' here, '2'
		// for the camera call below).
		bridge(() -> a.requestImgEvent(1, 2));
		popupButton(R.id.item_popupwindows_Photo);
		List<String> picked = answerGallery(a, Color.RED, Color.BLUE);
		String js = shadowOf(web).getLastLoadedUrl();
		// The callback carries the image as base64 data followed by the path of the last picture
		// picked.
		assertTrue(js, js.startsWith("javascript:returnImgEvent(") && js.contains("base64,")
				&& js.endsWith("'" + picked.get(1) + "','1')"));
		// The shared selection list is emptied once the page has been answered, so the next
		// request starts from nothing.
		assertTrue(Bimp.tempSelectBitmap.isEmpty());

		bridge(() -> a.requestImgEvent(2, 1));
		popupButton(R.id.item_popupwindows_camera);
		File photo = answerCamera(a, Color.GREEN);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("'" + photo.getPath() + "','2')"));

		// the page uploads what it got
		final String paths = picked.get(0) + "," + photo.getPath();
		// The page passes comma-joined local paths; the app uploads them and calls reUpImgs with
		// the stored names.
		bridge(() -> a.applyUpImg(paths, 2));
		waitUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:reUpImgs("));
		// Splitting on quotes, a call such as javascript:reUpImgs('a,b','2') gives "a,b" at index
		// 1 and "2" at index 3.
		String[] call = shadowOf(web).getLastLoadedUrl().split("'");
		String[] stored = call[1].split(",");
		assertEquals(2, stored.length);
		assertEquals("2", call[3]);
		assertServed("http://203.0.113.10/m/" + stored[0], Color.RED, 400);
		assertServed("http://203.0.113.10/m/" + stored[1], Color.GREEN, 400);
	}
}
