/*
 * Robolectric tests that each web screen opens its page, with the user's ids where needed, and
 * shows its title. They also check that a screen calls its page's JavaScript from native buttons,
 * and that it offers a retry when offline. The static helpers webView, page, opens and
 * keepsTheBridgeOnTheAppsPages are shared with WebBridgeTest. opens first checks the load made in
 * onCreate and only then resumes the screen, because resuming replaces the last load with the
 * _pub_up_info call.
 */
package com.hs8090.wdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.hs8090.wdl.util.HSUtils;

/** G1: each web screen opens its page with the user's ids and its title; native -> page calls; offline retry. */
public class WebScreensTest extends AppTestBase {

	/**
	 * Every web screen is expected to use this same view id.
	 */
	static WebView webView(Activity a) {
		return (WebView) a.findViewById(R.id.webview0);
	}

	/** the URL the screen's WebView loaded last (a page or a javascript: call) */
	static String page(Activity a) {
		// Gives null when nothing has loaded yet, as the offline test relies on.
		return shadowOf(webView(a)).getLastLoadedUrl();
	}

	/** the started screen shows its title, loads its page with the page bridge "test", and _pub_up_info on resume */
	static Activity opens(Intent started, Class<?> screen, String title, String url) throws Exception {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		ActivityController<Activity> c = build(started).create();
		Activity a = c.get();
		// Checked before start and resume; after them, the last load is no longer the page.
		assertEquals(url, page(a));
		// The bridge object must be the activity itself.
		assertSame(a, shadowOf(webView(a)).getJavascriptInterface("test"));
		keepsTheBridgeOnTheAppsPages(a);
		c.start().resume().visible();
		// Runs posted main-looper work so the title and the resume-time page call are in place.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(title, withText(a, title));
		assertEquals("javascript:_pub_up_info()", page(a));
		return a;
	}

	/** the app's pages stay in the view; any other address goes to the browser; file pages get no cross access */
	static void keepsTheBridgeOnTheAppsPages(Activity a) {
		WebView v = webView(a);
		WebViewClient client = shadowOf(v).getWebViewClient();
		// false means the WebView loads the app's own page itself.
		assertFalse(client.shouldOverrideUrlLoading(v, "http://203.0.113.10/web/my_cart.php"));
		// Both addresses contain the server's host without being its http pages: one is on another
		// host, the other is a file: URL. Each must be handled outside the view, and the activity
		// it starts carries that address. Reading that start also consumes it.
		for (String other : new String[] { "http://example.com/203.0.113.10/", "file://203.0.113.10/sdcard/a.html" }) {
			assertTrue(client.shouldOverrideUrlLoading(v, other));
			assertEquals(Uri.parse(other), shadowOf(a).getNextStartedActivity().getData());
		}
		assertFalse(v.getSettings().getAllowUniversalAccessFromFileURLs());
		assertFalse(v.getSettings().getAllowFileAccessFromFileURLs());
	}

	@Test
	public void storeAndMeRowsOpenTheirPagesWithMyIds() throws Exception {
		JSONObject me = loggedIn("13800000001", "123456");
		String ids = "?shop_uid=" + me.getString("id") + "&view_uid=" + me.getString("id");
		// The row handlers are called directly with a null View, so none of them may use their
		// argument.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.storEdit(null);
		Activity shopEdit = opens(nextStarted(), Shop_EditActivity.class, "编辑店铺",
				"http://203.0.113.10/web/my_shop_edit.php" + ids);
		Button save = (Button) shopEdit.findViewById(R.id.menuClick);
		assertEquals("保存", save.getText().toString());
		save.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("javascript:shop_sub()", page(shopEdit));

		main.MyHost(null);
		opens(nextStarted(), MyHostActivity.class, "我的店铺", "http://203.0.113.10/web/shop_detail.php" + ids);
		main.MyDingdan(null);
		opens(nextStarted(), MyOrder_selActivity.class, "订单管理", "http://203.0.113.10/web/my_order.php" + ids);
		// MyOrder_sel resets the saved order count to 0 before opening its screen.
		HSUtils.saveOrderNum(main, 3);
		main.MyOrder_sel(null);
		assertEquals(0, HSUtils.loadOrderNum(main));
		opens(nextStarted(), MyDingdanActivity.class, "我的订单", "http://203.0.113.10/web/my_shop_order.php" + ids);
		main.MyAddr(null);
		// The expected title keeps its leading space, as the screen shows it.
		opens(nextStarted(), My_AddrActivity.class, " 收货地址", "http://203.0.113.10/web/my_addr.php" + ids);
		main.MyCart(null);
		opens(nextStarted(), MyCartActivity.class, "我的购物车", "http://203.0.113.10/web/my_cart.php" + ids);
		main.MyNEw(null);
		// Help and tuiguang pages are opened without the user's ids.
		opens(nextStarted(), HelpActivity.class, "新手指南", "http://203.0.113.10/m/help.php");
		main.MyXiaoShou(null);
		opens(nextStarted(), MyXiaoShouActivity.class, "我的销售", "http://203.0.113.10/m/baobiao.php" + ids);
		main.MyTuiGuang(null);
		opens(nextStarted(), MyTuiGuangActivity.class, "我的推广", "http://203.0.113.10/m/tuiguang.php");
		main.MyJiFen(null);
		Activity points = opens(nextStarted(), DefWebAct.class, "我的积分", "http://203.0.113.10/m/my_score.php" + ids);
		// The points screen hides its menu button.
		assertEquals(View.GONE, points.findViewById(R.id.menuClick).getVisibility());
		main.MyGame(null);
		opens(nextStarted(), DefWebAct.class, "游戏", "http://203.0.113.10/m/game.php" + ids);

		main.MyDianPuLevel(null);
		Activity level = opens(nextStarted(), DefWebAct.class, main.getString(R.string.defWeb_title_str_wodedianpudengji),
				"http://203.0.113.10/m/level.php" + ids);
		Button buy = (Button) level.findViewById(R.id.menuClick);
		assertEquals("购买等级", buy.getText().toString());
		buy.performClick();
		// The level screen's button starts the level purchase screen rather than calling the page.
		assertEquals(GouMaiLvAct.class.getName(), startedName(level));
	}

	@Test
	public void offlineScreensShowTheRetryTextAndATapLoadsThePage() throws Exception {
		String id = loggedIn("13800000001", "123456").getString("id");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active default network, both screens show the retry text instead of loading.
		shadowOf(cm).setDefaultNetworkActive(false);
		// The cart screen needs no extras; its page comes from the logged-in user's ids.
		Activity cart = Robolectric.buildActivity(MyCartActivity.class).create().get();
		String url = "http://203.0.113.10/m/level.php?shop_uid=" + id;
		// DefWebAct loads exactly the given URL; the title is only shown.
		Activity def = Robolectric.buildActivity(DefWebAct.class, new Intent().putExtra("url", url).putExtra("title", "游戏"))
				.create().get();
		for (Activity a : new Activity[] { cart, def }) {
			assertEquals(View.VISIBLE, a.findViewById(R.id.textview).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.progressBar1).getVisibility());
			assertEquals("网络不给力，点击重新加载", text(a, R.id.textview));
			assertNull(page(a));
		}

		// Once the network is back, a tap on the retry text loads each screen's page.
		shadowOf(cm).setDefaultNetworkActive(true);
		for (Activity a : new Activity[] { cart, def })
			a.findViewById(R.id.textview).performClick();
		assertEquals("http://203.0.113.10/web/my_cart.php?shop_uid=" + id + "&view_uid=" + id, page(cart));
		assertEquals(url, page(def));
		// The retry text hides again after a successful reload.
		assertEquals(View.GONE, cart.findViewById(R.id.textview).getVisibility());
	}
}
