/*
 * Robolectric tests of the methods a web page calls on its screen through the JavaScript interface
 * registered as "test". Each test gets that bridge object from a built screen and calls its
 * methods through bridge(). It then checks the screen, extras, clipboard, toast or page load that
 * results. goToUrl is checked for every page name the app maps to a screen, for pages on another
 * server and for the variant that closes the caller. Sharing is checked with and without pictures,
 * as are the chat, payment FAQ and close calls. Page and WebView helpers come from WebScreensTest.
 */
package com.hs8090.wdl;

import static com.hs8090.wdl.WebScreensTest.page;
import static com.hs8090.wdl.WebScreensTest.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.hs8090.server.StandInServer;
import com.hs8090.wdl.chat.ChatActivity;

/** G2 goToUrl from a page, G3 the page's bridge calls, made on a background thread as the JavaBridge makes them. */
public class WebBridgeTest extends GoodsTestBase {
	/** the page's bridge object "test" of a web screen opened with this page url */
	private BaseActivity test(Class<? extends Activity> screen, String url) throws Exception {
		// setup() drives the screen through create, start and resume, so its WebView exists and
		// has its JavaScript interface registered.
		Intent i = new Intent(app, screen).putExtra("url", url).putExtra("title", "t");
		Activity a = build(i).setup().get();
		// The cast works because WebScreensTest.opens asserts that the object registered as "test"
		// is the screen itself.
		return (BaseActivity) shadowOf(webView(a)).getJavascriptInterface("test");
	}

	/**
	 * Waits for a screen start that happens on another thread, such as the share chooser shown
	 * after the pictures download.
	 */
	private Intent started() throws Exception {
		// A one-element array lets the lambda store the intent, since a lambda may only capture
		// effectively final locals.
		Intent[] i = new Intent[1];
		waitUntil(() -> (i[0] = nextStarted()) != null);
		return i[0];
	}

	@Test
	public void goToUrlOpensTheScreenItsTableNamesWithUrlAndTitle() throws Exception {
		JSONObject me = loggedIn("13800000001", "123456");
		// The query both web pages and fixed pages get; for a user id of 42 it is
		// "?shop_uid=42&view_uid=42".
		String ids = "?shop_uid=" + me.getString("id") + "&view_uid=" + me.getString("id");
		BaseActivity test = test(MyCartActivity.class, "");
		// Each row pairs a page name used in the URL with the screen class goToUrl must start for
		// it. Several names share one screen class, and the assertions follow the table as
		// written.
		Object[][] table = { { "create_order", Create_OrderActivity.class }, { "goods_detail", Goods_DetilActivity.class },
				{ "my_goods_list", Addr_AddActivity.class }, { "my_addr", My_AddrActivity.class },
				{ "my_cart", Addr_AddActivity.class }, { "my_goods_add", My_Goods_AddActivity.class },
				{ "my_goods_edit", Goods_EditActivity.class }, { "my_order_detail", My_Order_DetilActivity.class },
				{ "my_order", My_Order_DetilActivity.class }, { "shop_order", Shop_OrderActivity.class },
				{ "pay_order", Pay_OrderActivity.class }, { "shop_order_detail", Shop_Order_detailActivity.class },
				{ "order_sel", Order_selActivity.class }, { "addr_add", Addr_AddActivity.class },
				{ "addr_edit", Addr_EditActivity.class }, { "shop_detail", Addr_AddActivity.class },
				{ "goods_daili", Goods_DailiActivity.class }, { "deli_goods", Addr_AddActivity.class },
				{ "com_add", Addr_AddActivity.class }, { "back_goods", Addr_AddActivity.class },
				{ "shop_notice", Shop_Order_detailActivity.class } };
		// These screens load their own page with the user's ids rather than the URL they were
		// given. order_sel's page is my_shop_order.php, not a page named after it.
		Map<String, String> fixedPages = new HashMap<String, String>();
		fixedPages.put("my_addr", "http://203.0.113.10/web/my_addr.php" + ids);
		fixedPages.put("my_goods_add", "http://203.0.113.10/web/my_goods_add.php" + ids);
		fixedPages.put("order_sel", "http://203.0.113.10/web/my_shop_order.php" + ids);
		for (Object[] row : table) {
			// For the row "my_addr" this gives ".../web/my_addr.php?id=7" with the title
			// "页my_addr".
			String url = "http://203.0.113.10/web/" + row[0] + ".php?id=7", title = "页" + row[0];
			bridge(() -> test.goToUrl(url, title));
			// Read without waiting, so goToUrl must have started the screen by the time bridge()
			// returns.
			Intent i = nextStarted();
			// The URL is the assertion message, which identifies the failing row.
			assertEquals(url, ((Class<?>) row[1]).getName(), i.getComponent().getClassName());
			assertEquals(url, i.getStringExtra("url"));
			assertEquals(title, i.getStringExtra("title"));
			if (row[1] == Pay_OrderActivity.class)
				continue;
			// Only create() runs, so page(a) is the load made in onCreate, before any _pub_up_info
			// call that resume adds.
			Activity a = build(i).create().get();
			String fixed = fixedPages.get(row[0]);
			assertEquals(fixed == null ? url : fixed, page(a));
			WebScreensTest.keepsTheBridgeOnTheAppsPages(a);
		}
		// a page's address on another server goes to the browser, not into a screen with the bridge
		bridge(() -> test.goToUrl("http://example.com/web/create_order.php", "外"));
		Activity other = build(nextStarted()).create().get();
		assertNull(page(other));
		assertEquals("http://example.com/web/create_order.php", shadowOf(other).getNextStartedActivity().getDataString());
		// A page on the app's server outside /web/ opens DefWebAct with the URL unchanged.
		bridge(() -> test.goToUrl("http://203.0.113.10/m/news.php?id=3", "消息"));
		Intent def = nextStarted();
		assertEquals(DefWebAct.class.getName(), def.getComponent().getClassName());
		assertEquals("http://203.0.113.10/m/news.php?id=3", page(build(def).create().get()));

		// The extra "1" makes goToUrl finish the calling screen. After setup the new screen shows
		// the title, and its last load is the resume call.
		bridge(() -> test.goToUrl("http://203.0.113.10/web/goods_detail.php?id=8", "商品", "1"));
		assertTrue(test.isFinishing());
		Activity detail = build(nextStarted()).setup().get();
		assertNotNull(withText(detail, "商品"));
		assertEquals("javascript:_pub_up_info()", page(detail));
	}

	@Test
	public void addGoodsPagePublishButtonCallsThePage() throws Exception {
		loggedIn("13800000001", "123456");
		Activity add = open(My_Goods_AddActivity.class, new Intent(app, My_Goods_AddActivity.class)
				.putExtra("url", "http://203.0.113.10/web/my_goods_add.php").putExtra("title", "发布"));
		Button publish = (Button) add.findViewById(R.id.menuClick);
		assertEquals("发布", publish.getText().toString());
		publish.performClick();
		// Runs whatever the click posted to the main looper before the last load is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:addGoodsSub()", page(add));
	}

	@Test
	public void shareCopiesTheTextAndSharesTheDownloadedPictures() throws Exception {
		loggedIn("13800000001", "123456");
		// Two pictures of different colours make the two shared files differ byte for byte, so a
		// swapped order would fail.
		String a = "http://203.0.113.10/m/" + upload(Color.RED), b = "http://203.0.113.10/m/" + upload(Color.BLUE);
		String goods = "http://203.0.113.10/web/goods_detail.php?id=5";
		BaseActivity test = test(Goods_DetilActivity.class, goods);
		// The page passes the text URL-encoded; the assertion below shows it is copied decoded.
		String text = URLEncoder.encode("新款 包邮", "UTF-8");
		bridge(() -> test.requestShare(text, a + "," + b, goods));
		ClipboardManager cm = (ClipboardManager) test.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("新款 包邮", cm.getPrimaryClip().getItemAt(0).getText().toString());
		// started() waits because the chooser only appears after both downloads finish.
		Intent chooser = started();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, files.size());
		assertArrayEquals(StandInServer.readAll(new URL(a).openStream()),
				Files.readAllBytes(Paths.get(files.get(0).getPath())));
		assertArrayEquals(StandInServer.readAll(new URL(b).openStream()),
				Files.readAllBytes(Paths.get(files.get(1).getPath())));
		assertEquals("图片已下载，商品描述已复制，直接粘贴后点发送至微信朋友圈即可。", ShadowToast.getTextOfLatestToast());

		// A picture the server does not have gives the toast and no chooser at all.
		bridge(() -> test.requestShare("%E6%97%A7", "http://203.0.113.10/m/upload/gone.jpg", goods));
		waitForToast("没有图片资源，无法分享");
		assertNull(nextStarted());

		String shop = "http://203.0.113.10/web/shop_detail.php?shop_uid=10009";
		bridge(() -> test.requestShare("小店", a, shop));
		// A shop page shares plain text: the subject is the text and the body is the text, a
		// space, then the page URL.
		assertSharedText(started(), "小店", "小店 " + shop);
		bridge(() -> test.requestShareLink("好物", a, goods));
		assertSharedText(started(), "好物", "好物 " + goods);
		// With the fourth argument, the subject stays the first argument but the body starts with
		// the fourth.
		bridge(() -> test.requestShareLink("口袋推", a, goods, "推荐"));
		assertSharedText(started(), "口袋推", "推荐 " + goods);
	}

	private static void assertSharedText(Intent chooser, String subject, String text) {
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pageCallsOpenChatAndPayFaqAndCloseThePage() throws Exception {
		JSONObject me = loggedIn("13800000001", "123456");
		JSONObject seller = register("13800000002", "123456");
		BaseActivity test = test(Goods_DetilActivity.class, "http://203.0.113.10/web/goods_detail.php?id=5");

		bridge(() -> test.requestCont("13800000002", "head/2.jpg", "卖家二", seller.optString("id")));
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The first argument becomes both the intent's data and "toacc". The fourth becomes
		// "user_id", the second "head_img" and the third "user". "USERID" is the logged-in user's
		// id.
		assertEquals(Uri.parse("13800000002"), chat.getData());
		assertEquals("13800000002", chat.getStringExtra("toacc"));
		assertEquals(seller.getString("id"), chat.getStringExtra("user_id"));
		assertEquals("head/2.jpg", chat.getStringExtra("head_img"));
		assertEquals("卖家二", chat.getStringExtra("user"));
		assertEquals(me.getString("id"), chat.getStringExtra("USERID"));

		bridge(() -> test.pay_faq());
		Activity faq = build(nextStarted()).setup().get();
		assertNotNull(withText(faq, "支付常见问题"));
		assertEquals(DefWebAct.class, faq.getClass());

		bridge(() -> test.destroyView());
		assertTrue(test.isFinishing());
	}
}
