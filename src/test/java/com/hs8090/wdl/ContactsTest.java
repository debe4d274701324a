package com.hs8090.wdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Android.ZBar4Android.ResultActivity;
import com.easemob.chat.EMChatManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hs8090.wdl.chat.ChatActivity;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.entity.User;
import com.hs8090.wdl.util.MyGongYingExLV;
import com.hs8090.wdl.util.SqlTool;

/** C1-C10: contacts tab, profile, delete, move, groups, requests, add by id and by QR, search, suppliers. */
public class ContactsTest extends GoodsTestBase {

	/**
	 * kv holds keys and values in turn: pms("uid", "7", "top_no", 0) gives {"uid":"7","top_no":0}.
	 * An odd count throws ArrayIndexOutOfBoundsException, and a key that is not a String throws
	 * ClassCastException.
	 */
	static JSONObject pms(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	JSONObject user(String phone, String nick) throws Exception {
		// The returned object is the register answer, taken before the nickname is set in the
		// store.
		JSONObject u = register(phone, "123456");
		server.store.user(phone).put("nick", nick);
		return u;
	}

	JSONArray groups(JSONObject u) throws Exception {
		// Groups in the server's order; tests treat index 0 as the default group and 1 as the one
		// they added.
		return post("m/friend_list.php", pms("uid", u.getString("id"))).getJSONArray("array");
	}

	String friendsIn(JSONObject group) throws Exception {
		StringBuilder sb = new StringBuilder();
		JSONArray f = group.getJSONArray("friends");
		// Nicknames joined by single spaces and trimmed: two friends give "小王 老李", and an empty
		// group gives "".
		for (int i = 0; i < f.length(); i++)
			sb.append(f.getJSONObject(i).getString("nickName")).append(' ');
		return sb.toString().trim();
	}

	MainActivity contactsTab() {
		// Built with no intent, so a user must already be saved as logged in; c8 shows that a
		// logged-out home finishes instead.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.rb2)).performClick();
		return main;
	}

	/** the "+" menu's add-friend dialog (MyItemDialog -> MyDialog) */
	static Dialog addFriendDialog(MainActivity main) {
		// The menu first opens an item dialog; its add-friend item opens the second dialog, which
		// is the one returned.
		main.menuClick(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.addfrid).performClick();
		return ShadowDialog.getLatestDialog();
	}

	static void type(Dialog d, String s) {
		((EditText) d.findViewById(R.id.et)).setText(s);
		// Typing alone does nothing; the ok tap runs the dialog's checks or its request.
		d.findViewById(R.id.ok).performClick();
	}

	/**
	 * every friend-list load of the contacts list is answered: its first load and one per action_refresh, each
	 * answer ending with action_refresh_finish (answers may land out of order while more than one is out)
	 */
	static boolean listLoadsAnswered() {
		// asked starts at 1 for the list's first load, which sends no action_refresh. Broadcasts
		// refresh, finish, finish give asked 2 and answered 2, so the result is true. The shadow
		// keeps every broadcast sent since the test began, so the counts add up over the whole
		// test.
		int asked = 1, answered = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.hs8090.wdl.action_refresh".equals(i.getAction()))
				asked++;
			else if ("com.hs8090.wdl.action_refresh_finish".equals(i.getAction()))
				answered++;
		return asked == answered;
	}

	/** a finger dragging the view down from its top and letting go */
	static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		// All events share the time t: down at y 10, then moves in 30-pixel steps from 40 to 700,
		// which is 23 moves, then up at 700, always at x 100.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 700; y += 30)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	@Test
	public void c1ContactsTabListsGroupsCachesAndRefreshes() throws Exception {
		// befriend(wang, me) has me accept, so the friend lands in my first group.
		JSONObject me = loggedIn("13800000001", "123456");
		JSONObject wang = user("13800000002", "小王"), li = user("13800000003", "老李");
		befriend(wang, me);
		post("m/friend_group_add.php", pms("uid", me.getString("id"), "name", "同事", "top_no", 0));
		MainActivity main = contactsTab();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.id_expandablelist);
		final ExpandableListAdapter ad = list.getExpandableListAdapter();
		// Waiting for the loads to settle keeps a late first answer from overwriting what is
		// checked next.
		waitUntil(() -> ad.getGroupCount() == 2 && listLoadsAnswered());
		View g0 = ad.getGroupView(0, false, null, list);
		assertEquals("我的好友", text(g0, R.id.id_group_txt));
		assertEquals("1", text(g0, R.id.tvNum));
		assertEquals("同事", text(ad.getGroupView(1, false, null, list), R.id.id_group_txt));
		assertEquals("小王", text(ad.getChildView(0, 0, true, null, list), R.id.id_child_txt));
		assertEquals(1, new SqlTool(main).queryFriends(me.getString("id")).size());

		befriend(li, me);
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) main.findViewById(R.id.mRefreshScrollView);
		// The refresh starts on the gesture itself, so isRefreshing is true without waiting.
		pullDown(ptr);
		assertTrue(ptr.isRefreshing());
		waitUntil(() -> ad.getChildrenCount(0) == 2 && !ptr.isRefreshing());
		assertEquals(2, new SqlTool(main).queryFriends(me.getString("id")).size());
	}

	@Test
	public void c2FriendRowOpensProfileWithPhotosShopAndChat() throws Exception {
		JSONObject me = loggedIn("13800000001", "123456");
		JSONObject wang = user("13800000002", "小王");
		server.store.user("13800000002").put("my_txt", "卖水果").put("addr", "杭州").put("head_img", "up/w_small.png");
		// The album endpoint takes an array of entries; the image is a green one, which the
		// thumbnail check below looks for.
		post("m/album_add.php", new JSONArray().put(pms("uid", wang.getString("id"), "imgs", upload(Color.GREEN))));
		befriend(me, wang);
		MainActivity main = contactsTab();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.id_expandablelist);
		waitUntil(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
		list.expandGroup(0);
		// The click uses the flat list position of child (0, 0), which only counts as a child once
		// group 0 is expanded.
		list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, true, null, list),
				list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		PersonHostActivity host = open(PersonHostActivity.class, nextStarted());
		waitUntil(() -> "小王".equals(text(host, R.id.nick)));
		assertEquals("微快销号: " + wang.getString("id"), text(host, R.id.id));
		assertEquals("卖水果", text(host, R.id.mytxt));
		assertEquals("杭州", text(host, R.id.addr));
		// the album's first thumbnail
		ImageView thumb = (ImageView) host.findViewById(R.id.iv1);
		waitUntil(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& hasColour(((BitmapDrawable) thumb.getDrawable()).getBitmap(), Color.GREEN));

		host.findViewById(R.id.icon).performClick();
		Intent big = nextStarted();
		// The full picture's URL is head_img without _small, under the server's m/ path:
		// up/w_small.png becomes up/w.png.
		assertEquals("http://203.0.113.10/m/up/w.png", big.getStringArrayListExtra("image_urls").get(0));
		ImagePagerActivity pager = open(ImagePagerActivity.class, big);
		assertEquals("1/1", text(pager, R.id.indicator));

		host.EnterHost(null);
		WebScreensTest.opens(nextStarted(), MyHostActivity.class, "我的店铺",
				"http://203.0.113.10/web/shop_detail.php?shop_uid=" + wang.getString("id") + "&view_uid=" + me.getString("id"));
		host.sendmessage(null);
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13800000002", chat.getStringExtra("userId"));
	}

	/** the friend row's menu (MyDelDialog): move to another group (C4), then delete (C3) */
	@Test
	public void c3c4FriendMenuMovesThenDeletes() throws Exception {
		JSONObject me = loggedIn("13800000001", "123456");
		JSONObject wang = user("13800000002", "小王");
		befriend(me, wang);
		post("m/friend_group_add.php", pms("uid", me.getString("id"), "name", "同事", "top_no", 0));
		MainActivity main = contactsTab();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.id_expandablelist);
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		waitUntil(() -> ad.getGroupCount() == 2 && ad.getChildrenCount(0) == 1 && listLoadsAnswered());

		// The row's item view opens the friend menu dialog, and its updategroup entry starts the
		// move screen.
		ad.getChildView(0, 0, true, null, list).findViewById(R.id.item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.updategroup).performClick();
		MoveGroupActivity move = open(MoveGroupActivity.class, nextStarted());
		ListView groupsView = (ListView) move.findViewById(R.id.listview);
		waitUntil(() -> groupsView.getAdapter().getCount() == 2);
		assertEquals("同事", ((TextView) groupsView.getAdapter().getView(1, null, groupsView)).getText().toString());
		// Position 1 is the added group, so the friend moves out of the default group.
		groupsView.performItemClick(null, 1, 0);
		waitForToast("移动成功");
		assertEquals("小王", friendsIn(groups(me).getJSONObject(1)));
		// the screen asks for a reload also as the move starts: that answer may be from before the move and land
		// last, and the list keeps it until the next reload, as a user sees it; the user then pulls to refresh
		waitUntil(ContactsTest::listLoadsAnswered);
		if (ad.getChildrenCount(1) == 0)
			pullDown(main.findViewById(R.id.mRefreshScrollView));
		// Waits until the moved friend shows under group 1 and no list load is still out.
		waitUntil(() -> ad.getChildrenCount(1) == 1 && listLoadsAnswered());

		ad.getChildView(1, 0, true, null, list).findViewById(R.id.item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delfrid).performClick();
		waitForToast("删除成功");
		assertEquals("", friendsIn(groups(me).getJSONObject(1)));
		// Deleting removes the friendship on both sides: the other account's default group is
		// empty too, and the local cache holds no friend.
		assertEquals("", friendsIn(groups(wang).getJSONObject(0)));
		assertEquals(0, new SqlTool(main).queryFriends(me.getString("id")).size());
		waitUntil(() -> ad.getChildrenCount(1) == 0);
	}

	@Test
	public void c5ManageGroupsAddRenameDelete() throws Exception {
		JSONObject me = loggedIn("13800000001", "123456");
		MainActivity main = contactsTab();
		// The button in the back position opens the group manager.
		main.backClick(null);
		UpDateGroupActivity groupsAct = open(UpDateGroupActivity.class, nextStarted());
		ListView lv = (ListView) groupsAct.findViewById(R.id.listview);
		Adapter ad = lv.getAdapter();
		waitUntil(() -> ad.getCount() == 1);

		groupsAct.addgroup(null);
		type(ShadowDialog.getLatestDialog(), "同学");
		waitForToast("添加成功");
		waitUntil(() -> ad.getCount() == 2);
		assertEquals("同学", text(ad.getView(1, null, lv), R.id.id_group_txt));

		ad.getView(1, null, lv).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		// Tapping a group row opens the rename dialog, filled in with the current name.
		assertEquals("同学", ((EditText) rename.findViewById(R.id.et)).getText().toString());
		type(rename, "老同学");
		waitForToast("修改成功");
		waitUntil(() -> ad.getCount() == 2 && text(ad.getView(1, null, lv), R.id.id_group_txt).equals("老同学"));
		assertEquals("老同学", groups(me).getJSONObject(1).getString("name"));

		ad.getView(1, null, lv).findViewById(R.id.id_group_img).performClick();
		// The toast text ends with a space and is matched exactly.
		waitForToast("删除成功 ");
		waitUntil(() -> ad.getCount() == 1);
		assertEquals(1, groups(me).length());
	}

	@Test
	public void c6RequestsAcceptIntoGroupAndRefuse() throws Exception {
		JSONObject me = loggedIn("13800000001", "123456");
		JSONObject wang = user("13800000002", "小王"), li = user("13800000003", "老李");
		post("m/friend_add.php", pms("uid", wang.getString("id"), "tag_uid", me.getString("id")));
		contactsTab().findViewById(R.id.newfriends).performClick();
		ActivityController<NewFriendActivity> nfc = Robolectric.buildActivity(NewFriendActivity.class, nextStarted())
				.setup();
		NewFriendActivity nf = nfc.get();
		ListView lv = ((PullToRefreshListView) nf.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// adapterOf unwraps the pull-to-refresh list's header wrapper, so position 0 is the first
		// request.
		waitUntil(() -> adapterOf(lv).getCount() == 1);
		View row = adapterOf(lv).getView(0, null, lv);
		assertEquals("小王", text(row, R.id.name));

		row.findViewById(R.id.agree).performClick();
		// Agreeing opens the group picker; the friend is added only when a group is chosen.
		MoveGroupActivity pick = open(MoveGroupActivity.class, nextStarted());
		assertEquals("选择分组", text(pick, R.id.txt_title));
		ListView gl = (ListView) pick.findViewById(R.id.listview);
		waitUntil(() -> gl.getAdapter().getCount() == 1);
		gl.performItemClick(null, 0, 0);
		waitForToast("添加好友成功");
		assertEquals("小王", friendsIn(groups(me).getJSONObject(0)));
		assertEquals("13800000001", friendsIn(groups(wang).getJSONObject(0)));

		post("m/friend_add.php", pms("uid", li.getString("id"), "tag_uid", me.getString("id")));
		// Going through restart, start and resume makes the screen reload; the accepted request is
		// gone, so the only row must be the new one.
		nfc.pause().stop().restart().start().resume();
		waitUntil(() -> adapterOf(lv).getCount() == 1 && text(adapterOf(lv).getView(0, null, lv), R.id.name).equals("老李"));
		adapterOf(lv).getView(0, null, lv).findViewById(R.id.refuse).performClick();
		waitForToast("拒绝加好友成功");
		// The refused row is gone at once, checked without waiting, and the server's pending list
		// is empty as well.
		assertEquals(0, adapterOf(lv).getCount());
		assertEquals(0, post("m/friend_auth_list.php", pms("uid", me.getString("id"))).getJSONArray("array").length());
		assertEquals("小王", friendsIn(groups(me).getJSONObject(0)));
	}

	@Test
	public void c7AddFriendByIdFilesRequestTheOtherAccountIsToldAndSeesIt() throws Exception {
		JSONObject wang = loggedIn("13800000002", "123456");
		// Kept so the first account can be put back as the saved user later; the second loggedIn
		// replaces it.
		User wangUser = Globle.getInstance().getCurrentUser();
		JSONObject me = loggedIn("13800000001", "123456");
		server.store.user("13800000001").put("nick", "阿明");
		// The password comes from the register answer, which holds the stored hash; this call logs
		// the app in to chat.
		Globle.getInstance().login("13800000001", me.getString("pwd"));
		waitUntil(() -> "13800000001".equals(EMChatManager.getInstance().getCurrentUser()));

		MainActivity main = contactsTab();
		type(addFriendDialog(main), wang.getString("id"));
		// Checked against the id the first account got from register.
		waitForToast("发送申请成功");

		// the other account's app, open on its contacts tab, logs in to chat: the relay hands it the command
		Globle.getInstance().setUser(wangUser);
		MainActivity his = contactsTab();
		View dot = his.findViewById(R.id.new_message);
		// Before its chat login the other account's app shows neither the request dot nor the tab
		// mark.
		assertEquals(View.GONE, dot.getVisibility());
		assertEquals(View.INVISIBLE, his.findViewById(R.id.img2).getVisibility());
		Globle.getInstance().login("13800000002", wang.getString("pwd"));
		waitUntil(() -> dot.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, his.findViewById(R.id.img2).getVisibility());
		his.findViewById(R.id.newfriends).performClick();
		// Opening the request list hides the dot again.
		assertEquals(View.GONE, dot.getVisibility());
		NewFriendActivity nf = open(NewFriendActivity.class, nextStarted());
		ListView lv = ((PullToRefreshListView) nf.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitUntil(() -> adapterOf(lv).getCount() == 1);
		// The request row shows the nickname set on the sender after it registered.
		assertEquals("阿明", text(adapterOf(lv).getView(0, null, lv), R.id.name));
	}

	static void writeQr(String text, File file) throws Exception {
		// A 240 by 240 QR code with a UTF-8 hint so the Chinese text encodes. Set modules are
		// written black (0) and the rest white, then saved as PNG at file.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
				java.util.Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 240; y++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		ImageIO.write(img, "png", file);
	}

	/** the "+" menu's scan item: the camera's answer is a picture of a QR code */
	Activity scan(MainActivity main, String qrText) throws Exception {
		// The menu's scan item starts the scanner screen, which asks the camera for a picture
		// written to EXTRA_OUTPUT.
		main.menuClick(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.scan).performClick();
		Activity scanner = open(com.Android.ZBar4Android.MainActivity.class, nextStarted());
		ShadowActivity.IntentForResult camera = shadowOf(scanner).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The QR picture is written to the path the camera intent asked for, before the result is
		// handed back.
		writeQr(qrText, new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(scanner).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The scanner finishes once it has handled the picture.
		assertTrue(scanner.isFinishing());
		return scanner;
	}

	@Test
	public void c8ScanUserQrFilesRequestOtherTextIsShown() throws Exception {
		// a first start: home, logged out, closes for the login screen; its contacts page hears no scan after
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(first.get().isFinishing());
		first.pause().stop().destroy();
		JSONObject me = loggedIn("13800000001", "123456");
		JSONObject wang = user("13800000002", "小王");
		MainActivity main = contactsTab();
		scan(main, new JSONObject().put("uid", wang.getString("id")).toString());
		// JSON with a uid is read as a user code and files a friend request, which the server then
		// lists for that user.
		waitForToast("申请成功");
		JSONArray waiting = post("m/friend_auth_list.php", pms("uid", wang.getString("id"))).getJSONArray("array");
		assertEquals(me.getString("id"), waiting.getJSONObject(0).getString("uid"));

		Activity scanner = scan(main, "名称:小店;电话:123");
		Intent result = shadowOf(scanner).getNextStartedActivity();
		ResultActivity shown = open(ResultActivity.class, result);
		// Any other text opens the result screen with each ";" turned into a line break:
		// "名称:小店;电话:123" shows as two lines.
		assertEquals("名称:小店\n电话:123", text(shown, R.id.tv_result));
	}

	@Test
	public void c9SearchFriendsByNickname() throws Exception {
		JSONObject me = loggedIn("13800000001", "123456");
		befriend(user("13800000002", "小王"), me);
		befriend(user("13800000003", "老李"), me);
		MainActivity main = contactsTab();
		// Search runs only after both friends are in the local cache.
		waitUntil(() -> new SqlTool(main).queryFriends(me.getString("id")).size() == 2);
		main.search(null);
		SearchActivity search = open(SearchActivity.class, nextStarted());
		((EditText) search.findViewById(R.id.search)).setText("王");
		search.findViewById(R.id.btnsub).performClick();
		ListView lv = (ListView) search.findViewById(R.id.contast_listview);
		// Results show at once on the button tap, with no wait.
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("小王", text(row, R.id.id_child_txt));
		row.performClick();
		// Tapping a result starts a screen with the friend's account in toacc.
		assertEquals("13800000002", nextStarted().getStringExtra("toacc"));

		((EditText) search.findViewById(R.id.search)).setText("张");
		search.findViewById(R.id.btnsub).performClick();
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void c10SuppliersInTwoGroups() throws Exception {
		JSONObject me = loggedIn("13800000001", "123456");
		JSONObject wang = user("13800000002", "小王");
		user("13800000003", "老李");
		user("13800000004", "小张");
		befriend(me, wang);
		// A friend with a shop and a non-friend with goods are set up to fall into the two
		// supplier groups checked below.
		server.store.user("13800000002").put("has_shop", "1");
		server.store.user("13800000003").put("goods_num", "3");
		MainActivity main = contactsTab();
		main.MyGongYin(null);
		MyGongyinActivity act = open(MyGongyinActivity.class, nextStarted());
		// The list has no id of its own here; it is found as the second child of the content
		// root's first child.
		MyGongYingExLV lv = (MyGongYingExLV) ((android.view.ViewGroup) ((android.view.ViewGroup) act
				.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		waitUntil(() -> ad.getChildrenCount(0) == 1 && ad.getChildrenCount(1) == 2);
		assertEquals("我的供应商(通讯录)", text(ad.getGroupView(0, false, null, lv), R.id.id_group_txt));
		assertEquals("小王", text(ad.getChildView(0, 0, true, null, lv), R.id.id_child_txt));
		assertEquals("老李", text(ad.getChildView(1, 1, true, null, lv), R.id.id_child_txt));
		lv.expandGroup(1);
		// Group 1 must be expanded before its child (1, 1) has a flat position to click.
		lv.performItemClick(ad.getChildView(1, 1, true, null, lv), lv.getFlatListPosition(
				ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		assertEquals("13800000003", open(PersonHostActivity.class, nextStarted()).getIntent().getStringExtra("toacc"));
	}

	/** with the server gone a pull-down and a scanned friend request still end; a page opened again has one list */
	@Test
	public void contactsPageFailedRequestsAndReopenedPage() throws Exception {
		loggedIn("13800000001", "123456");
		JSONObject wang = user("13800000002", "小王");
		MainActivity main = contactsTab();
		// The first load must settle before the server stops, so the counts stay balanced.
		waitUntil(ContactsTest::listLoadsAnswered);
		server.stop();
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) main.findViewById(R.id.mRefreshScrollView);
		pullDown(ptr);
		assertTrue(ptr.isRefreshing());
		// With the server gone the pull-down still ends, and its load still counts as answered.
		waitUntil(() -> !ptr.isRefreshing() && listLoadsAnswered());
		scan(main, new JSONObject().put("uid", wang.getString("id")).toString());
		waitForToast("申请失败");
		// The failed request closes its waiting dialog as well as showing the toast.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the page leaves the pager and comes back with a new list
		((RadioButton) main.findViewById(R.id.rb4)).performClick();
		((RadioButton) main.findViewById(R.id.rb2)).performClick();
		// Exactly one refresh receiver after the page is rebuilt, so the old page's receiver is no
		// longer registered.
		assertEquals(1, refreshReceivers().size());
	}

	/** a refresh that empties the group-send picker tells its list; a closed picker hears no refresh */
	@Test
	public void qunFaListRefreshedThenClosed() throws Exception {
		befriend(user("13800000002", "小王"), loggedIn("13800000001", "123456"));
		ActivityController<QunFaActivity> qunFa = Robolectric.buildActivity(QunFaActivity.class).setup();
		ExpandableListView lv = (ExpandableListView) qunFa.get().findViewById(R.id.id_expandablelist);
		// The picker's first group holds the one friend before the refresh is sent.
		waitUntil(() -> lv.getExpandableListAdapter().getChildrenCount(0) == 1);
		lv.expandGroup(0);
		server.stop(); // no reload follows the refresh
		qunFa.get().sendBroadcast(new Intent("com.hs8090.wdl.action_refresh"));
		// the emptied list shows no rows (a tap on a row left showing reads a friend no longer there)
		waitUntil(() -> lv.getExpandableListAdapter().getGroupCount() == 0 && lv.getChildCount() == 0);
		qunFa.pause().stop().destroy();
		// Once destroyed, the picker leaves no refresh receiver registered.
		assertTrue(refreshReceivers().isEmpty());
	}

	/**
	 * Receivers the application holds for action_refresh, used to count registrations across page
	 * lifecycles.
	 */
	static List<BroadcastReceiver> refreshReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
				new Intent("com.hs8090.wdl.action_refresh"));
	}

	/** crossed requests: once one is accepted, the other shows "refuse failed" and "already friends" */
	@Test
	public void crossedRequests() throws Exception {
		JSONObject me = loggedIn("13800000001", "123456");
		JSONObject wang = user("13800000002", "小王");
		String myId = me.getString("id"), wangId = wang.getString("id");
		post("m/friend_add.php", pms("uid", myId, "tag_uid", wangId));
		post("m/friend_add.php", pms("uid", wangId, "tag_uid", myId));
		String toWang = post("m/friend_auth_list.php", pms("uid", wangId)).getJSONArray("array").getJSONObject(0)
				.getString("id");
		// The other account accepts my request, so we are friends while its request to me still
		// shows on my list.
		post("m/friend_auth_hd.php", pms("id", toWang, "status", 1, "gid", groups(wang).getJSONObject(0).getString("id")));

		NewFriendActivity nf = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) nf.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitUntil(() -> adapterOf(lv).getCount() == 1);
		View row = adapterOf(lv).getView(0, null, lv);
		// expectToast clears older toasts first, so only the toast from this tap can match.
		expectToast(() -> row.findViewById(R.id.refuse).performClick(), "拒绝加好友失败");
		row.findViewById(R.id.agree).performClick();
		MoveGroupActivity pick = open(MoveGroupActivity.class, nextStarted());
		ListView gl = (ListView) pick.findViewById(R.id.listview);
		waitUntil(() -> gl.getAdapter().getCount() == 1);
		// Choosing a group for the already-answered request gives the already-friends toast.
		expectToast(() -> gl.performItemClick(null, 0, 0), "已是好友");
	}

	/** the add-friend dialog's checks and the server's answers */
	@Test
	public void addFriendRules() throws Exception {
		JSONObject me = loggedIn("13800000001", "123456");
		JSONObject wang = user("13800000002", "小王");
		befriend(me, wang);
		MainActivity main = contactsTab();
		Dialog d = addFriendDialog(main);
		// An empty id, my own id and my own phone number are all refused by the same dialog.
		expectToast(() -> type(d, ""), "好友ID不能为空");
		expectToast(() -> type(d, me.optString("id")), "不能加自己为好友");
		expectToast(() -> type(d, "13800000001"), "不能加自己为好友");
		// The last two checks open a fresh dialog each: an unknown id gives not-exist, and an
		// existing friend's request fails.
		expectToast(() -> type(addFriendDialog(main), "99999"), "好友不存在");
		expectToast(() -> type(addFriendDialog(main), wang.optString("id")), "申请失败");
	}

	/** group names may not be empty; only an empty group that is not the default one can be deleted */
	@Test
	public void groupRules() throws Exception {
		JSONObject me = loggedIn("13800000001", "123456");
		JSONObject wang = user("13800000002", "小王");
		befriend(wang, me);
		post("m/friend_group_add.php", pms("uid", me.getString("id"), "name", "同事", "top_no", 0));
		String gid = groups(me).getJSONObject(1).getString("id");
		// The friend is moved into the added group, so neither group is empty.
		post("m/friend_move_group.php", pms("uid", me.getString("id"), "tag_uid", wang.getString("id"), "gid", gid));
		MainActivity main = contactsTab();
		main.backClick(null);
		UpDateGroupActivity groupsAct = open(UpDateGroupActivity.class, nextStarted());
		ListView lv = (ListView) groupsAct.findViewById(R.id.listview);
		Adapter ad = lv.getAdapter();
		waitUntil(() -> ad.getCount() == 2);
		expectToast(() -> {
			groupsAct.addgroup(null);
			// A name of spaces only is refused when adding a group.
			type(ShadowDialog.getLatestDialog(), "  ");
		}, "新增组名不能为空");
		expectToast(() -> {
			ad.getView(1, null, lv).performClick();
			type(ShadowDialog.getLatestDialog(), "");
		}, "分组名不能为空");
		// The default group and the non-empty added group both fail to delete, so the server still
		// lists two groups.
		expectToast(() -> ad.getView(0, null, lv).findViewById(R.id.id_group_img).performClick(), "删除失败");
		expectToast(() -> ad.getView(1, null, lv).findViewById(R.id.id_group_img).performClick(), "删除失败");
		assertEquals(2, groups(me).length());
	}
}
