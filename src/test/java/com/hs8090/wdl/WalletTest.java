/*
 * Exercises the wallet screens and payment flows against the test server: balance display,
 * recharge, withdrawal and its records, buying a shop level, and paying an order from a web page.
 * PayTask and IWXAPI are told through static setPaid calls whether a payment succeeds, and the
 * @After method resets both after each test so a paid setting does not carry over. Balances and
 * payment records are read straight from the server store and WalletApi, so each test checks the
 * server-side effect as well as the screen. Asynchronous answers are awaited with waitUntil and
 * waitForToast.
 */
package com.hs8090.wdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.server.StandInServer;
import com.hs8090.server.WalletApi;
import com.tencent.mm.sdk.openapi.IWXAPI;

/** H1-H5 wallet and payment: balance, recharge, withdraw, shop level, order payment. */
public class WalletTest extends AppTestBase {

	@After
	public void unpaid() {
		PayTask.setPaid(false);
		IWXAPI.setPaid(false);
	}

	/**
	 * Every test logs in with the same phone number and password, and the returned JSON carries
	 * the user's id.
	 */
	private JSONObject user() throws Exception {
		return loggedIn("13800000001", "123456");
	}

	/**
	 * Reads the balance the server stores for the user as a string, such as "88.5".
	 */
	private String balance(JSONObject u) throws Exception {
		return server.store.userById(u.getString("id")).getString("balance");
	}

	private WalletApi wallet() {
		return WalletApi.of(server);
	}

	private static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/** "确认" in the "确认支付?" dialog */
	private static void confirm() {
		// Takes the most recent dialog, so it must run right after the submit or clickSub that
		// opened the confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
	}

	private static ListView list(Activity a) {
		// The pull-to-refresh widget wraps the real ListView, and adapters and item clicks work on
		// that inner view.
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** a row of a pull-to-refresh list, as the user sees it */
	private static View row(ListView lv, int i) {
		// Building a fresh row from the adapter exposes its bound text without needing layout.
		return adapterOf(lv).getView(i, null, lv);
	}

	/** the withdraw form filled in with this amount */
	private static void withdrawForm(Activity a, String money) {
		// The card number has 19 digits and the id number 18 characters, lengths the form accepts;
		// errorPathsRefuseBeforeAnyPaymentOrWhenUnpaid shows shorter ones being refused.
		type(a, R.id.name, "张三");
		type(a, R.id.yhname, "工商银行");
		type(a, R.id.wangdian, "西湖支行");
		type(a, R.id.card, "6222021234567890123");
		type(a, R.id.code, "330102199001011234");
		type(a, R.id.money, money);
	}

	/** the server answers path with HTTP 500 */
	private void failing(String path) {
		// Replaces the route for path with a handler that answers status 500 with body "error", so
		// the app's network-failure branch runs.
		server.route(path, r -> {
			StandInServer.Resp x = new StandInServer.Resp("error");
			x.status = 500;
			return x;
		});
	}

	@Test
	public void h1WalletShowsBalanceOnResumeAndOpensItsRows() throws Exception {
		JSONObject u = user();
		// The balance is set in the store before the screen opens, so the first load shows it with
		// the ￥ prefix.
		server.store.userById(u.getString("id")).put("balance", "88.5");
		ActivityController<MyQianBaoActivity> c = Robolectric.buildActivity(MyQianBaoActivity.class,
				intent(MyQianBaoActivity.class)).setup();
		final MyQianBaoActivity a = c.get();
		waitUntil(() -> "￥88.5".equals(text(a, R.id.money)));

		server.store.userById(u.getString("id")).put("balance", "20");
		// Pausing and resuming fetches the balance again, so the changed value 20 appears without
		// recreating the activity.
		c.pause().resume();
		waitUntil(() -> "￥20".equals(text(a, R.id.money)));

		a.clickChongZhi(null);
		assertEquals(ChongZhiAct.class.getName(), startedName(a));
		// TiXian and JiLu open the same activity and differ only in the flag extra: false for the
		// form, true for the records.
		a.TiXian(null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(TiXianJiLuActivity.class.getName(), i.getComponent().getClassName());
		assertFalse(i.getBooleanExtra("flag", false));
		a.JiLu(null);
		assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("flag", false));
	}

	@Test
	public void h2RechargeByAlipayRaisesBalanceAndListsTheRecord() throws Exception {
		final JSONObject u = user();
		ActivityController<ChongZhiAct> c = AppTestBase.<ChongZhiAct>build(intent(ChongZhiAct.class)).setup();
		final ChongZhiAct a = c.get();
		final ListView records = list(a);
		// With no recharge yet, the records page shows its no-data layout, and waiting for it
		// ensures the first load finished before paying.
		waitUntil(() -> a.findViewById(R.id.layNodata).getVisibility() == View.VISIBLE);

		// With setPaid(true) the Alipay call reports success, and the app records the recharge so
		// the stored balance becomes 50.
		PayTask.setPaid(true);
		type(a, R.id.et, "50");
		a.findViewById(R.id.layZhiFuBao).performClick();
		a.findViewById(R.id.submit).performClick();
		confirm();
		waitForToast("支付成功");
		assertEquals("50", balance(u));
		// A successful recharge clears the amount field and reloads the records, which then hold
		// one row showing the amount and the method.
		assertEquals("", text(a, R.id.et));
		waitUntil(() -> adapterOf(records).getCount() == 1);
		View r = row(records, 0);
		assertEquals("50", text(r, R.id.vMoney));
		assertEquals("支付宝支付", text(r, R.id.vPayType));

		((RadioButton) a.findViewById(R.id.czjl)).setChecked(true);
		// Checking the records radio button moves the pager to page 1.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());

		// by WeChat: its pay screen is in front until it answers
		IWXAPI.setPaid(true);
		type(a, R.id.et, "30");
		a.findViewById(R.id.layWeiXin).performClick();
		a.findViewById(R.id.submit).performClick();
		confirm();
		// Idling lets the app launch the WeChat payment, and pausing and stopping imitate WeChat's
		// screen covering the app. The recorded payment then brings the balance to 50 + 30 = 80.
		shadowOf(Looper.getMainLooper()).idle();
		c.pause().stop();
		waitUntil(() -> "80".equals(balance(u)));
	}

	@Test
	public void h3WithdrawThenReuseTheAccountAndSeeTheRecord() throws Exception {
		JSONObject u = user();
		// A balance of 500 covers the 200 withdrawal, which the server deducts when the
		// application is made, leaving 300.
		server.store.userById(u.getString("id")).put("balance", "500");
		TiXianJiLuActivity a = open(TiXianJiLuActivity.class, intent(TiXianJiLuActivity.class));
		withdrawForm(a, "200");
		a.findViewById(R.id.submit).performClick();
		waitForToast("申请成功");
		assertTrue(a.isFinishing());
		assertEquals("300", balance(u));
		// No log line may contain the card or id number typed into the form.
		for (ShadowLog.LogItem l : ShadowLog.getLogs())
			assertFalse(l.msg, l.msg.contains("6222021234567890123") || l.msg.contains("330102199001011234"));

		// 提现记录 (flag=true) shows the application; its 提现 page reuses the account
		final TiXianJiLuActivity b = open(TiXianJiLuActivity.class,
				intent(TiXianJiLuActivity.class).putExtra("flag", true));
		// With flag true the activity opens on its records page, index 1.
		assertEquals(1, ((ViewPager) b.findViewById(R.id.pager)).getCurrentItem());
		final ListView records = list(b);
		waitUntil(() -> adapterOf(records).getCount() == 1);
		assertEquals("￥200", text(row(records, 0), R.id.tvMoney));
		assertEquals("审核中", text(row(records, 0), R.id.tvStatus));

		b.findViewById(R.id.imgChoose).performClick();
		Intent i = shadowOf(b).getNextStartedActivity();
		assertEquals(ChooseTiXianJiluAct.class.getName(), i.getComponent().getClassName());
		ChooseTiXianJiluAct choose = open(ChooseTiXianJiluAct.class, i);
		final ListView used = list(choose);
		waitUntil(() -> adapterOf(used).getCount() == 1);
		assertEquals("张三", text(row(used, 0), R.id.tvName));
		assertEquals("330102199001011234", text(row(used, 0), R.id.tvCode));
		// Item position 1 matches adapter row 0, which sits one place later in the list view.
		used.performItemClick(null, 1, 0);
		assertTrue(choose.isFinishing());
		// Choosing a record finishes the chooser, and its result fills b's form with the saved
		// name, bank, card and id.
		waitUntil(() -> "张三".equals(text(b, R.id.name)));
		assertEquals("工商银行", text(b, R.id.yhname));
		assertEquals("6222021234567890123", text(b, R.id.card));
		assertEquals("330102199001011234", text(b, R.id.code));
	}

	@Test
	public void h4BuyShopLevelFromBalanceThenByWeChat() throws Exception {
		JSONObject u = user();
		String id = u.getString("id");
		server.store.userById(id).put("balance", "100");
		DefWebAct level = open(DefWebAct.class, intent(DefWebAct.class)
				.putExtra("url", "http://203.0.113.10/m/level.php?shop_uid=" + id + "&view_uid=" + id)
				.putExtra("title", "我的店铺等级"));
		// The level page is a web screen, and its menu button leads to GouMaiLvAct.
		level.findViewById(R.id.menuClick).performClick();
		Intent i = shadowOf(level).getNextStartedActivity();
		assertEquals(GouMaiLvAct.class.getName(), i.getComponent().getClassName());

		final GouMaiLvAct a = open(GouMaiLvAct.class, i);
		waitUntil(() -> "100".equals(text(a, R.id.tvYEShow)));
		a.findViewById(R.id.tvLv).performClick();
		// Dialog item 1 is the second level. Paying by balance takes 100 down to 40, so this level
		// costs 60 and vip becomes 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("二级会员", text(a, R.id.tvLv));
		a.findViewById(R.id.chk1).performClick();
		a.findViewById(R.id.layYuE).performClick();
		a.clickSub(null);
		confirm();
		waitForToast("支付成功");
		assertTrue(a.isFinishing());
		assertEquals("40", balance(u));
		assertEquals(2, wallet().levels.get(id).getInt("vip"));

		IWXAPI.setPaid(true);
		// Clearing toasts stops the earlier success toast from satisfying the next waitForToast.
		ShadowToast.reset();
		// A second GouMaiLvAct built from the same intent buys item 2 by WeChat, so the balance
		// stays at 40 and vip becomes 3.
		ActivityController<GouMaiLvAct> bc = AppTestBase.<GouMaiLvAct>build(i).setup();
		final GouMaiLvAct b = bc.get();
		b.findViewById(R.id.tvLv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		b.findViewById(R.id.layWeiXin).performClick();
		b.clickSub(null);
		confirm();
		shadowOf(Looper.getMainLooper()).idle();
		bc.pause().stop(); // WeChat's pay screen in front until it answers
		waitForToast("支付成功");
		assertEquals("40", balance(u));
		assertEquals(3, wallet().levels.get(id).getInt("vip"));
	}

	@Test
	public void withdrawAndItsRecordsAnswerFailuresAndALeftScreen() throws Exception {
		JSONObject u = user();
		server.store.userById(u.getString("id")).put("balance", "500");
		// the user leaves before the server answers
		ActivityController<TiXianJiLuActivity> c = AppTestBase.<TiXianJiLuActivity>build(intent(TiXianJiLuActivity.class))
				.setup();
		withdrawForm(c.get(), "200");
		c.get().findViewById(R.id.submit).performClick();
		// The screen is destroyed before the answer arrives, yet the toast still shows and the
		// withdrawal still lands (500 - 200 = 300).
		c.pause().stop().destroy();
		waitForToast("申请成功");
		assertEquals("300", balance(u));

		// the request fails: the loading dialog goes and the user is told
		failing("/m/money_apply.php");
		TiXianJiLuActivity t = open(TiXianJiLuActivity.class, intent(TiXianJiLuActivity.class));
		withdrawForm(t, "100");
		expectToast(t.findViewById(R.id.submit)::performClick, "网络错误");
		// After the 500 answer, the shared loadingDialog must be dismissed rather than left
		// showing.
		assertFalse(BaseActivity.loadingDialog.isShowing());

		// records: a refusal, an answer without data, a failed request each end the pull
		TiXianJiLuActivity j = open(TiXianJiLuActivity.class, intent(TiXianJiLuActivity.class).putExtra("flag", true));
		final ListView records = list(j);
		waitUntil(() -> adapterOf(records).getCount() == 1);
		final PullToRefreshListView ptr = (PullToRefreshListView) j.findViewById(R.id.pull_refresh_list);
		ShadowToast.reset();
		// Each answer (a res(0) refusal, an empty object, a 500 failure) must end the refresh that
		// pullDown started. The failure produces the network-error toast, and the one loaded
		// record stays in the list.
		for (Object answer : new Object[] { StandInServer.res(0), "{}", null }) {
			if (answer == null)
				failing("/m/money_apply_list.php");
			else
				server.route("/m/money_apply_list.php", r -> answer);
			ContactsTest.pullDown(ptr);
			assertTrue(ptr.isRefreshing());
			waitUntil(() -> !ptr.isRefreshing());
		}
		waitForToast("网络错误");
		assertEquals(1, adapterOf(records).getCount());
	}

	@Test
	public void h5PayAnOrderFromItsPage() throws Exception {
		JSONObject u = user();
		// the intent a page's goToUrl builds for it
		String url = "http://203.0.113.10/web/pay_order.php?ono=A1001";
		Intent i = intent(Pay_OrderActivity.class).putExtra("url", url).putExtra("title", "支付订单");
		// The activity is only created at first, so the WebView's first load and the page bridge
		// can be checked before start and resume.
		ActivityController<Pay_OrderActivity> c = Robolectric.buildActivity(Pay_OrderActivity.class, i).create();
		final WebView page = (WebView) c.get().findViewById(R.id.webview0);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		WebScreensTest.keepsTheBridgeOnTheAppsPages(c.get());
		final Pay_OrderActivity a = c.start().resume().visible().get();

		PayTask.setPaid(true);
		// doPay is called as the page would call it. With Alipay paid, the app loads
		// javascript:pay_succ(), finishes, and the server stores the payment under the order
		// number with type "1".
		a.doPay("A1001", "99.00", u.getString("id"), "连衣裙", "1");
		waitUntil(() -> "javascript:pay_succ()".equals(shadowOf(page).getLastLoadedUrl()));
		assertTrue(a.isFinishing());
		JSONObject paid = wallet().orderPays.get("A1001");
		assertEquals(u.getString("id"), paid.getString("uid"));
		assertEquals("1", paid.getString("type"));

		// paid, but the server refuses the record (password changed elsewhere) or can't be reached: pay_fail()
		server.store.userById(u.getString("id")).put("pwd", "changed");
		// The changed password makes the server refuse the record for A1002, and the server
		// stopped at the end of that pass makes A1003 unreachable. Both cases must end in
		// pay_fail() and a finished activity.
		for (String ono : new String[] { "A1002", "A1003" }) {
			Pay_OrderActivity b = open(Pay_OrderActivity.class, i);
			WebView p = (WebView) b.findViewById(R.id.webview0);
			b.doPay(ono, "99.00", u.getString("id"), "连衣裙", "1");
			waitUntil(() -> "javascript:pay_fail()".equals(shadowOf(p).getLastLoadedUrl()));
			assertTrue(b.isFinishing());
			server.stop();
		}
		// A refused record leaves no stored payment for A1002.
		assertNull(wallet().orderPays.get("A1002"));
	}

	@Test
	public void errorPathsRefuseBeforeAnyPaymentOrWhenUnpaid() throws Exception {
		JSONObject u = user();
		String id = u.getString("id");
		// recharge: empty or zero amount, no method, unpaid answer (WeChat)
		ChongZhiAct c = open(ChongZhiAct.class, intent(ChongZhiAct.class));
		// An empty amount and "0" both give the amount toast, so zero counts as missing. A valid
		// amount with no method selected is refused next.
		expectToast(c.findViewById(R.id.submit)::performClick, "请输入金额");
		type(c, R.id.et, "0");
		expectToast(c.findViewById(R.id.submit)::performClick, "请输入金额");
		type(c, R.id.et, "10");
		expectToast(c.findViewById(R.id.submit)::performClick, "请选择支付方式");
		c.findViewById(R.id.layWeiXin).performClick();
		// IWXAPI is not set paid here, so WeChat answers with a failure: the balance stays 0 and
		// the server lists no recharge.
		c.findViewById(R.id.submit).performClick();
		confirm();
		waitForToast("交易失败");
		assertEquals("0", balance(u));
		assertEquals(0, post("m/money_top_list.php", new JSONObject().put("uid", id).put("offset", 0).put("size", 10))
				.getJSONArray("array").length());

		// withdraw: missing name, card length, id length, no amount, more than the balance
		TiXianJiLuActivity t = open(TiXianJiLuActivity.class, intent(TiXianJiLuActivity.class));
		type(t, R.id.yhname, "工商银行");
		// The checks run in this order: missing name; a 15-digit card refused where 16 digits
		// pass; a 17-character id refused where 18 characters ending in X pass; then a missing
		// amount.
		expectToast(t.findViewById(R.id.submit)::performClick, "请填写完整信息");
		type(t, R.id.name, "张三");
		type(t, R.id.card, "622202123456789");
		expectToast(t.findViewById(R.id.submit)::performClick, "银行卡填写有误");
		type(t, R.id.card, "6222021234567890");
		type(t, R.id.code, "33010219900101123");
		expectToast(t.findViewById(R.id.submit)::performClick, "身份证号码填写有误");
		type(t, R.id.code, "33010219900101123X");
		expectToast(t.findViewById(R.id.submit)::performClick, "请输入您要提现的金额");
		type(t, R.id.money, "1");
		// With a balance of 0, an amount of 1 passes the form but the server refuses it, so the
		// form stays open and no application is listed.
		t.findViewById(R.id.submit).performClick();
		waitForToast("申请失败");
		assertFalse(t.isFinishing());
		JSONArray applied = post("m/money_apply_list.php", new JSONObject().put("uid", id).put("offset", 0))
				.getJSONArray("array");
		assertEquals(0, applied.length());

		// shop level: no level, no method, balance too low, unpaid answer (Alipay)
		final GouMaiLvAct g = open(GouMaiLvAct.class, intent(GouMaiLvAct.class));
		// Waiting for the shown balance of 0 ensures the page has loaded before the clickSub
		// checks run.
		waitUntil(() -> "0".equals(text(g, R.id.tvYEShow)));
		ShadowToast.reset();
		g.clickSub(null);
		assertEquals("请选择要购买的等级", ShadowToast.getTextOfLatestToast());
		// The refusals come in order: no level, no payment method, a balance of 0 below the price
		// of item 0, then Alipay unpaid. The last keeps the screen open and stores no level.
		g.findViewById(R.id.tvLv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		g.clickSub(null);
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		g.findViewById(R.id.layYuE).performClick();
		g.clickSub(null);
		assertEquals("余额不足,余额为:0", ShadowToast.getTextOfLatestToast());
		g.findViewById(R.id.layZhiFuBao).performClick();
		g.clickSub(null);
		confirm();
		waitForToast("交易失败");
		assertFalse(g.isFinishing());
		assertNull(wallet().levels.get(id));

		// order page: unpaid answer (WeChat) reaches the page as pay_fail()
		final Pay_OrderActivity p = open(Pay_OrderActivity.class, intent(Pay_OrderActivity.class)
				.putExtra("url", "http://203.0.113.10/web/pay_order.php?ono=A2002").putExtra("title", "支付订单"));
		final WebView page = (WebView) p.findViewById(R.id.webview0);
		// The last argument is "2" here and "1" in h5PayAnOrderFromItsPage; here the unpaid answer
		// comes from WeChat and reaches the page as pay_fail().
		p.doPay("A2002", "10.00", id, "连衣裙", "2");
		waitUntil(() -> "javascript:pay_fail()".equals(shadowOf(page).getLastLoadedUrl()));
		assertTrue(p.isFinishing());
		assertNull(wallet().orderPays.get("A2002"));
	}
}
