package com.hs8090.wdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hs8090.server.GoodsApi;
import com.hs8090.server.StandInServer;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.util.HSUtils;

/** F1 store tab, F2 publish, F3 edit, F4 my goods and favourites, F5 shop complaint, F6 suggestions. */
public class GoodsShopTest extends GoodsTestBase {

	/** taps a cell of the form's picture grid */
	private static void tapPhotoCell(Activity a, int position) {
		// The form's picture grid has an add cell; tapping it opens the gallery and camera popup,
		// while tapping a picture opens its preview.
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gvPhoto);
		grid.performItemClick(null, position, 0);
	}

	/** the form opened by a page's bridge call, once the shop's categories have come */
	private <T extends Activity> T openForm(Class<T> form, Runnable pageCall) throws Exception {
		// The page call must start exactly one activity, of the expected form class; the form is
		// then built from that Intent so that its extras are kept.
		bridge(pageCall);
		Intent i = nextStarted();
		assertEquals(form.getName(), i.getComponent().getClassName());
		final T a = Robolectric.buildActivity(form, i).setup().get();
		// The first category spinner gets its adapter only after the categories arrive, so
		// returning earlier would let a test touch empty spinners.
		waitUntil(() -> ((Spinner) a.findViewById(R.id.sp1)).getAdapter() != null);
		return a;
	}

	@Test
	public void storeTabKeepsGoodsCountAndBalanceShowsNewOrdersAndOpensRows() throws Exception {
		JSONObject me = loggedIn("13700000001", "abc123");
		addGoods(me.getString("id"), "蓝牙耳机");
		addGoods(me.getString("id"), "充电宝");
		server.store.user("13700000001").put("balance", "88.50");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opening the store tab loads the shop's figures into the global user record.
		main.findViewById(R.id.rb3).performClick();
		waitUntil(() -> "2".equals(Globle.getInstance().spu.getGoods_num()));
		assertEquals("88.50", Globle.getInstance().spu.getBalance());

		// The badge shows the unread count saved in preferences, and it is refreshed when the
		// broadcast arrives.
		HSUtils.saveOrderNum(app, 3);
		app.sendBroadcast(new Intent("com.hs8090.wdl.NEW_ORDER_UNREAD"));
		idle();
		TextView badge = (TextView) main.findViewById(R.id.tvNewOrderTips);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());

		withText(main, "商品管理").performClick();
		assertEquals(MyShangpinActivity.class.getName(), nextStarted().getComponent().getClassName());
		((View) withText(main, "店铺订单").getParent()).performClick();
		assertEquals(MyDingdanActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Opening the shop's orders resets the unread count to zero.
		assertEquals(0, HSUtils.loadOrderNum(app));

		// the tab's page is let go and made again, twice: its badge still follows new orders
		for (int k = 0; k < 4; k++) {
			// The clicks go rb1, rb3, rb1, rb3, so the store page is dropped and rebuilt twice and
			// the loop ends on the store tab.
			main.findViewById(k % 2 == 0 ? R.id.rb1 : R.id.rb3).performClick();
			idle();
		}
		HSUtils.saveOrderNum(app, 5);
		app.sendBroadcast(new Intent("com.hs8090.wdl.NEW_ORDER_UNREAD"));
		idle();
		// A badge still showing 5 means the rebuilt page's receiver is registered and the badge
		// view it updates is the one on screen.
		assertEquals("5", text(main, R.id.tvNewOrderTips));
	}

	@Test
	public void publishFromMyGoodsWithCategoriesPicturesAndModels() throws Exception {
		String uid = loggedIn("13700000002", "abc123").getString("id");
		MyShangpinActivity shop = Robolectric.buildActivity(MyShangpinActivity.class).setup().get();
		waitUntil(() -> !BaseActivity.loadingDialog.isShowing());
		shop.menuClick(withText(shop, "管理"));
		withText(shadowOf(app).getLatestPopupWindow().getContentView(), "发布").performClick();
		// Before starting the form, the "publish" item reports how many goods are left for this
		// month (5 here).
		assertEquals("本月还可发布商品数为5，提高等级每月可提高上限", ShadowToast.getTextOfLatestToast());
		Intent i = nextStarted();
		assertEquals(PublishGoodsAct.class.getName(), i.getComponent().getClassName());
		final PublishGoodsAct p = Robolectric.buildActivity(PublishGoodsAct.class, i).setup().get();

		// three category levels, the first of each chosen until the user picks
		waitUntil(() -> "T恤".equals(text(p, R.id.tvSp3)));
		((Spinner) p.findViewById(R.id.sp1)).setSelection(1);
		waitUntil(() -> "智能手机".equals(text(p, R.id.tvSp3)));
		((Spinner) p.findViewById(R.id.sp3)).setSelection(1);
		waitUntil(() -> "老人机".equals(text(p, R.id.tvSp3)));
		assertEquals("数码", text(p, R.id.tvSp1));
		assertEquals("手机", text(p, R.id.tvSp2));

		type(p, R.id.etName, "老人手机");
		type(p, R.id.etPrice, "199");
		type(p, R.id.etKuCun, "20");
		type(p, R.id.etRemark, "大字大声");
		// tvSub adds a model row, which is then filled with name, price and stock.
		p.findViewById(R.id.tvSub).performClick();
		type(p, R.id.etTypeNo, "黑");
		type(p, R.id.etTypePrice, "199");
		type(p, R.id.etTypeStork, "10");
		tapPhotoCell(p, 0);
		popupButton(R.id.item_popupwindows_Photo);
		answerGallery(p, Color.BLUE);
		tapPhotoCell(p, 1);
		popupButton(R.id.item_popupwindows_camera);
		answerCamera(p, Color.GREEN);
		// Two pictures plus the add cell make three.
		assertEquals(3, ((AdapterView<?>) p.findViewById(R.id.gvPhoto)).getAdapter().getCount());

		p.findViewById(R.id.abBtnRight).performClick();
		waitForToast("发布成功");
		assertTrue(p.isFinishing());
		JSONObject g = GoodsApi.of(server).goods.values().iterator().next();
		assertEquals(uid, g.getString("uid"));
		assertEquals("老人手机", g.getString("name"));
		// The ids and names of all three category levels are stored; ids 2, 21 and 212 go with the
		// second top-level entry and the first of each level below it.
		assertEquals("2,21,212,数码,手机,老人机", g.getString("type_id1") + "," + g.getString("type_id2") + ","
				+ g.getString("type_id3") + "," + g.getString("type_name1") + "," + g.getString("type_name2") + ","
				+ g.getString("type_name3"));
		assertEquals("黑", g.getJSONArray("g_p_list").getJSONObject(0).getString("name"));
		String[] imgs = g.getString("imgs").split(",");
		assertServed("http://203.0.113.10/m/" + imgs[0], Color.BLUE, 400);
		assertServed("http://203.0.113.10/m/" + imgs[1], Color.GREEN, 400);
		assertEquals("1", server.store.user("13700000002").getString("goods_num"));
		// One published item takes the month's remaining count from 5 to 4.
		assertEquals(4, post("m/en_f_num.php", new JSONObject().put("uid", uid)).getInt("obj"));
	}

	@Test
	public void publishRefusesIncompleteFormsMissingCategoryAndSpentQuota() throws Exception {
		final String uid = loggedIn("13700000003", "abc123").getString("id");
		JSONArray menu = GoodsApi.of(server).menu;
		// The menu is copied through its text form before it is emptied, so the entries can be put
		// back afterwards.
		JSONArray saved = new JSONArray(menu.toString());
		while (menu.length() > 0)
			menu.remove(0);
		final MyShangpinActivity page = Robolectric.buildActivity(MyShangpinActivity.class).setup().get();
		PublishGoodsAct p = openForm(PublishGoodsAct.class, () -> page.add_goods(uid, "0"));
		View done = p.findViewById(R.id.abBtnRight);
		// Each step fills one more field and checks the next complaint, in the order the form
		// validates: name, price, stock, stock above zero, and then category, which is missing
		// because the menu is empty.
		String[][] steps = { { "", "请填写产品名称" }, { "etName", "请填写产品价格" }, { "etPrice", "请输入库存" },
				{ "0", "库存需大于零" }, { "3", "请选择类别" } };
		// An empty first entry types nothing, while "0" and "3" go into the stock field.
		for (String[] step : steps) {
			if (step[0].equals("etName"))
				type(p, R.id.etName, "茶叶");
			else if (step[0].equals("etPrice"))
				type(p, R.id.etPrice, "50");
			else if (!step[0].isEmpty())
				type(p, R.id.etKuCun, step[0]);
			done.performClick();
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
		}

		for (int k = 0; k < saved.length(); k++)
			menu.put(saved.get(k));
		// A new form is opened because the first one loaded its categories while the menu was
		// still empty.
		final PublishGoodsAct q = openForm(PublishGoodsAct.class, () -> page.add_goods(uid, "0"));
		waitUntil(() -> !text(q, R.id.tvSp3).isEmpty());
		type(q, R.id.etName, "茶叶");
		type(q, R.id.etPrice, "50");
		type(q, R.id.etKuCun, "3");
		q.findViewById(R.id.abBtnRight).performClick();
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		tapPhotoCell(q, 0);
		popupButton(R.id.item_popupwindows_Photo);
		answerGallery(q, Color.RED);
		q.findViewById(R.id.tvSub).performClick();
		q.findViewById(R.id.abBtnRight).performClick();
		assertEquals("添加的型号信息不完整", ShadowToast.getTextOfLatestToast());
		// An incomplete model row blocks publishing, so it is removed before the quota check.
		q.findViewById(R.id.imgJian).performClick();

		// meanwhile the month's quota is spent
		for (int k = 0; k < GoodsApi.MONTHLY_QUOTA; k++)
			addGoods(uid, "货" + k);
		q.findViewById(R.id.abBtnRight).performClick();
		waitForToast("本月可发布商品数不足，提高等级每月可提高上限");
		// After the refusal the form stays open and no goods are added beyond those made on the
		// server.
		assertFalse(q.isFinishing());
		assertEquals(GoodsApi.MONTHLY_QUOTA, GoodsApi.of(server).goods.size());

		MyShangpinActivity shop = Robolectric.buildActivity(MyShangpinActivity.class).setup().get();
		waitUntil(() -> !BaseActivity.loadingDialog.isShowing());
		shop.menuClick(withText(shop, "管理"));
		withText(shadowOf(app).getLatestPopupWindow().getContentView(), "发布").performClick();
		assertEquals("本月可发布商品数不足，提高等级每月可提高上限", ShadowToast.getTextOfLatestToast());
		// Once the quota is spent, the list page refuses before it starts any form.
		assertNull(nextStarted());
	}

	@Test
	public void categoryWithoutSubcategoriesEmptiesTheLevelsBelow() throws Exception {
		final String uid = loggedIn("13700000008", "abc123").getString("id");
		JSONArray menu = GoodsApi.of(server).menu;
		JSONArray saved = new JSONArray(menu.toString());
		while (menu.length() > 0)
			menu.remove(0);
		// A top-level entry with no subcategories is put first, so it becomes the form's default
		// selection.
		menu.put(new JSONObject().put("id", "4").put("name", "其他"));
		for (int k = 0; k < saved.length(); k++)
			menu.put(saved.get(k));
		final MyShangpinActivity page = Robolectric.buildActivity(MyShangpinActivity.class).setup().get();
		final PublishGoodsAct p = openForm(PublishGoodsAct.class, () -> page.add_goods(uid, "0"));
		final Spinner sp1 = (Spinner) p.findViewById(R.id.sp1), sp2 = (Spinner) p.findViewById(R.id.sp2);
		waitUntil(() -> "其他".equals(text(p, R.id.tvSp1)) && sp2.getAdapter() != null);
		// With "其他" chosen, the second level has no entries.
		assertEquals(0, sp2.getAdapter().getCount());
		sp1.setSelection(1);
		waitUntil(() -> "T恤".equals(text(p, R.id.tvSp3)));
		// Going back to the entry without subcategories must clear the lower levels and not keep
		// the earlier picks.
		sp1.setSelection(0);
		waitUntil(() -> sp2.getAdapter().getCount() == 0);
		assertEquals("", text(p, R.id.tvSp2) + text(p, R.id.tvSp3));
	}

	@Test
	public void editGoodsSaysWhenThePictureUploadFails() throws Exception {
		final String uid = loggedIn("13700000009", "abc123").getString("id");
		final String gid = addGoods(uid, "笔记本电脑");
		final MyShangpinActivity page = Robolectric.buildActivity(MyShangpinActivity.class).setup().get();
		final EditGoodsAct e = openForm(EditGoodsAct.class, () -> page.edit_goods(gid, uid, "0"));
		waitUntil(() -> "笔记本电脑".equals(text(e, R.id.etName)));
		tapPhotoCell(e, 0);
		popupButton(R.id.item_popupwindows_camera);
		answerCamera(e, Color.GREEN);
		// the upload answers with a page that is not JSON, then with a server error
		server.route("/mob/upload_js_xl.php", r -> "<html>busy</html>");
		expectToast(e.findViewById(R.id.abBtnRight)::performClick, "图片上传失败");
		server.route("/mob/upload_js_xl.php", r -> {
			StandInServer.Resp x = new StandInServer.Resp("busy");
			x.status = 503;
			return x;
		});
		expectToast(e.findViewById(R.id.abBtnRight)::performClick, "图片上传失败");
		assertFalse(e.isFinishing());
		// After each failure the loading dialog is closed and the form stays open, so the user can
		// try again.
		assertFalse(BaseActivity.loadingDialog.isShowing());
	}

	@Test
	public void editGoodsFromMyGoodsPageKeepsCategoriesAndTakesNewPicture() throws Exception {
		final String uid = loggedIn("13700000004", "abc123").getString("id");
		final String gid = addGoods(uid, "笔记本电脑");
		final MyShangpinActivity page = Robolectric.buildActivity(MyShangpinActivity.class).setup().get();
		final EditGoodsAct e = openForm(EditGoodsAct.class, () -> page.edit_goods(gid, uid, "0"));
		// The stored goods are loaded into the form, and the spinners are set to its categories;
		// each level's selection comes only after the level above it is loaded.
		waitUntil(() -> "笔记本电脑".equals(text(e, R.id.etName)) && "笔记本".equals(text(e, R.id.tvSp3))
				&& ((Spinner) e.findViewById(R.id.sp2)).getSelectedItemPosition() == 1);
		assertEquals("99", text(e, R.id.etPrice));
		assertEquals("5", text(e, R.id.etKuCun));
		assertEquals("数码", text(e, R.id.tvSp1));
		assertEquals("电脑", text(e, R.id.tvSp2));
		assertEquals(1, ((Spinner) e.findViewById(R.id.sp1)).getSelectedItemPosition());
		assertEquals("大", text(e, R.id.etTypeNo));
		assertEquals("100", text(e, R.id.etTypePrice));

		type(e, R.id.etName, "游戏本");
		tapPhotoCell(e, 0);
		popupButton(R.id.item_popupwindows_camera);
		answerCamera(e, Color.GREEN);
		e.findViewById(R.id.abBtnRight).performClick();
		waitForToast("编辑成功");
		JSONObject g = GoodsApi.of(server).goods.get(gid);
		assertEquals("游戏本", g.getString("name"));
		assertEquals("2,22,221", g.getString("type_id1") + "," + g.getString("type_id2") + "," + g.getString("type_id3"));
		assertEquals("大", g.getJSONArray("g_p_list").getJSONObject(0).getString("name"));
		// The new picture takes the place of the old one, so imgs holds one stored name, and it is
		// the green photo.
		assertServed("http://203.0.113.10/m/" + g.getString("imgs"), Color.GREEN, 400);
	}

	@Test
	public void myGoodsPageMenuAndFavouritesCleared() throws Exception {
		String seller = register("13700000015", "abc123").getString("id");
		String g1 = addGoods(seller, "围巾"), g2 = addGoods(seller, "手套");
		String uid = loggedIn("13700000005", "abc123").getString("id");
		post("m/fav_goods_add.php", new JSONObject().put("uid", uid).put("gid", g1));
		post("m/fav_goods_add.php", new JSONObject().put("uid", uid).put("gid", g2));

		// Only create is run, to check that the list URL and the bridge object named "test" are
		// set up before the page is resumed.
		ActivityController<MyShangpinActivity> c = Robolectric.buildActivity(MyShangpinActivity.class).create();
		MyShangpinActivity a = c.get();
		MyWebView web = (MyWebView) a.findViewById(R.id.webview0);
		assertEquals("http://203.0.113.10/web/my_goods_list.php?shop_uid=" + uid + "&view_uid=" + uid,
				shadowOf(web).getLastLoadedUrl());
		assertSame(a, shadowOf(web).getJavascriptInterface("test"));
		WebScreensTest.keepsTheBridgeOnTheAppsPages(a);
		c.start().resume().visible();
		idle();
		// Resuming the page asks the page to refresh its info.
		assertEquals("javascript:_pub_up_info()", shadowOf(web).getLastLoadedUrl());
		a.menuClick(withText(a, "管理"));
		// Delete from the manage menu switches the page into selection mode and shows the confirm
		// bar.
		withText(shadowOf(app).getLatestPopupWindow().getContentView(), "删除").performClick();
		idle();
		assertEquals("javascript:sel_del_pro()", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout).getVisibility());
		// Confirming tells the page to delete the selected goods, and the bar is hidden again.
		a.findViewById(R.id.sub).performClick();
		idle();
		assertEquals("javascript:del_pros()", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, a.findViewById(R.id.layout).getVisibility());

		ActivityController<MyShouChangActivity> fc = Robolectric.buildActivity(MyShouChangActivity.class).create();
		MyShouChangActivity f = fc.get();
		MyWebView favWeb = (MyWebView) f.findViewById(R.id.webview0);
		assertEquals("http://203.0.113.10/web/my_fav.php?shop_uid=" + uid + "&view_uid=" + uid,
				shadowOf(favWeb).getLastLoadedUrl());
		WebScreensTest.keepsTheBridgeOnTheAppsPages(f);
		fc.start().resume().visible();
		// Clearing favourites calls the page's del_all, reloads the page once, and empties the
		// user's favourites on the server.
		withText(f, "清空").performClick();
		waitForToast("清空成功");
		assertEquals("javascript:del_all()", shadowOf(favWeb).getLastLoadedUrl());
		assertEquals(1, shadowOf(favWeb).getReloadInvocations());
		assertTrue(GoodsApi.of(server).favs.get(uid).isEmpty());
	}

	@Test
	public void complaintAboutAShopFromItsPage() throws Exception {
		final String shopId = register("13700000016", "abc123").getString("id");
		loggedIn("13700000006", "abc123");
		final Goods_DetilActivity page = Robolectric.buildActivity(Goods_DetilActivity.class,
				new Intent().putExtra("url", "http://203.0.113.10/web/goods_detail.php?gid=1").putExtra("title", "商品详情"))
				.setup().get();
		// The first argument (the shop's phone) is stored as uid, and the id is stored as tag_uid.
		bridge(() -> page.complaint("13700000016", shopId));
		Intent i = nextStarted();
		assertEquals(TouSuShopAct.class.getName(), i.getComponent().getClassName());
		TouSuShopAct t = Robolectric.buildActivity(TouSuShopAct.class, i).setup().get();
		View submit = t.findViewById(R.id.submit);
		submit.performClick();
		assertEquals("请选择一个类型", ShadowToast.getTextOfLatestToast());
		// Two boxes are tapped, but only one type label is stored, the one asserted below.
		t.findViewById(R.id.chk0).performClick();
		t.findViewById(R.id.chk2).performClick();
		submit.performClick();
		assertEquals("请填写您的意见", ShadowToast.getTextOfLatestToast());
		type(t, R.id.etLiYou, "三天不发货");
		submit.performClick();
		waitForToast("提交成功");
		assertTrue(t.isFinishing());
		JSONObject s = GoodsApi.of(server).suggestions.get(0);
		assertEquals("13700000016|" + shopId + "|售后服务差|三天不发货",
				s.getString("uid") + "|" + s.getString("tag_uid") + "|" + s.getString("type") + "|" + s.getString("cont"));
	}

	@Test
	public void suggestionWithPictureFromSettings() throws Exception {
		String uid = loggedIn("13700000007", "abc123").getString("id");
		MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		// The suggestion form is opened from settings without a view argument.
		settings.clickTongSu(null);
		Intent i = nextStarted();
		assertEquals(TouSuJianYiAct.class.getName(), i.getComponent().getClassName());
		TouSuJianYiAct t = Robolectric.buildActivity(TouSuJianYiAct.class, i).setup().get();
		t.menuClick(null);
		assertEquals("请填写您的意见", ShadowToast.getTextOfLatestToast());
		type(t, R.id.etInput, "希望增加夜间模式");
		tapPhotoCell(t, 0);
		popupButton(R.id.item_popupwindows_Photo);
		answerGallery(t, Color.RED, Color.BLUE);
		// preview the first picture and delete it
		tapPhotoCell(t, 0);
		Intent preview = nextStarted();
		// The preview receives the picture's position as a string extra.
		assertEquals("0", preview.getStringExtra("position"));
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, preview).setup().get();
		assertEquals("1/2", text(gallery, R.id.tvIndex));
		gallery.delClick(null);
		// Deleting in the preview removes that picture from the form as well, leaving one picture
		// and the add cell.
		assertEquals("1/1", text(gallery, R.id.tvIndex));
		assertEquals(2, ((AdapterView<?>) t.findViewById(R.id.gvPhoto)).getAdapter().getCount());
		t.menuClick(null);
		waitForToast("提交成功");
		assertTrue(t.isFinishing());
		JSONObject s = GoodsApi.of(server).suggestions.get(0);
		assertEquals(uid + "|希望增加夜间模式", s.getString("uid") + "|" + s.getString("cont"));
		// Only the second picture, the blue one, is uploaded with the suggestion.
		assertServed("http://203.0.113.10/m/" + s.getString("imgs"), Color.BLUE, 400);
	}
}
