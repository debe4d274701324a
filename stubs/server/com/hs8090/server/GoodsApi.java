package com.hs8090.server;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.hs8090.server.StandInServer.Req;
import com.hs8090.server.StandInServer.Resp;

/**
 * Stand-in server: pictures and goods. Picture uploads (mob/upload_js_xl.php, multipart) are kept in memory and
 * served back under /m/upload/ in full size and as "_s" thumbnails; my album; the shop's three-level category tree
 * (this server's stored data, filled at start, answered by mob_menu.php); goods per shop with a monthly publish
 * quota (the count kept in the user's goods_num); favourites; complaints and suggestions.
 * Quota rule: MONTHLY_QUOTA * (1 + level) goods a month, level being the shop level the account holds (0 without
 * one; 1..3 as bought through vip_add.php and kept by WalletApi, while it lasts).
 */
public class GoodsApi {
	/** goods a shop without a shop level may publish in a month */
	public static final int MONTHLY_QUOTA = 5;
	/** pictures one album holds */
	public static final int ALBUM_MAX = 18;
	private static final Map<StandInServer, GoodsApi> BY_SERVER = new WeakHashMap<StandInServer, GoodsApi>();

	private final StandInServer server;
	private final Store store;
	/** stored pictures by path relative to /m/ ("upload/3.jpg", thumbnail "upload/3_s.jpg") */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** uid -> album pictures {id, imgs, imgs_s, title} */
	private final Map<String, List<JSONObject>> albums = new HashMap<String, List<JSONObject>>();
	/** gid -> goods, as goods_detail.php answers them (plus "month" of publishing) */
	public final Map<String, JSONObject> goods = new LinkedHashMap<String, JSONObject>();
	/** uid -> gids of favourite goods */
	public final Map<String, List<String>> favs = new HashMap<String, List<String>>();
	/** complaints about shops and suggestions {uid, cont, type, tag_uid, imgs, sdate} */
	public final List<JSONObject> suggestions = new ArrayList<JSONObject>();
	/** the shop's category tree: {id, name, next:[...]} */
	public final JSONArray menu = new JSONArray();
	private int nextFile = 1, nextAlbum = 1, nextGoods = 1, nextUpload = 1;

	GoodsApi(StandInServer s) {
		server = s;
		store = s.store;
		BY_SERVER.put(s, this);
		// 类别: id 的前缀是上级类别的 id
		Map<String, JSONObject> byId = new HashMap<String, JSONObject>();
		for (String c : new String[] { "1 服装", "11 男装", "111 T恤", "112 衬衫", "12 女装", "121 连衣裙", "122 半身裙",
				"2 数码", "21 手机", "211 智能手机", "212 老人机", "22 电脑", "221 笔记本", "222 台式机", "3 食品", "31 零食",
				"311 坚果", "312 饼干", "32 饮料", "321 茶饮", "322 果汁" })
			try {
				String id = c.substring(0, c.indexOf(' '));
				JSONObject o = new JSONObject().put("id", id).put("name", c.substring(id.length() + 1));
				byId.put(id, o);
				if (id.length() == 1)
					menu.put(o);
				else {
					JSONObject parent = byId.get(id.substring(0, id.length() - 1));
					if (!parent.has("next"))
						parent.put("next", new JSONArray());
					parent.getJSONArray("next").put(o);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		s.route("/mob/upload_js_xl.php", this::upload);
		s.routePrefix("/m/upload/", this::file);
		s.route("/m/album.php", this::album);
		s.route("/m/album_add.php", this::albumAdd);
		s.route("/m/album_del.php", this::albumDel);
		s.route("/m/mob_menu.php", r -> StandInServer.res(1, "array", menu));
		s.route("/m/en_f_num.php", this::publishLeft);
		s.route("/m/add_goods.php", this::addGoods);
		s.route("/m/goods_detail.php", this::goodsDetail);
		s.route("/m/goods_edit.php", this::editGoods);
		s.route("/m/fav_goods_add.php", this::favAdd);
		s.route("/m/fav_goods_cancel.php", this::favCancel);
		s.route("/m/sug_add.php", this::sugAdd);
	}

	/** this server's goods data (for tests) */
	public static GoodsApi of(StandInServer s) {
		return BY_SERVER.get(s);
	}

	/** multipart upload: every file part must be a picture; answers {xl, str: paths joined by ",", state} */
	private Object upload(Req r) throws Exception {
		List<String> paths = new ArrayList<String>();
		String ct = r.contentType == null ? "" : r.contentType;
		int b = ct.indexOf("boundary=");
		if (b >= 0 && r.body != null) {
			String boundary = "--" + ct.substring(b + 9).split(";")[0].replace("\"", "").trim();
			// ISO-8859-1 keeps one char per byte, so the parts split as text and turn back into the same bytes
			for (String part : new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0 || !part.substring(0, h).contains("filename="))
					continue;
				byte[] data = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
				if (img == null)
					return uploadAnswer("", -1);
				String path = "upload/" + nextFile++;
				files.put(path + ".jpg", data);
				files.put(path + "_s.jpg", thumbnail(img));
				paths.add(path + ".jpg");
			}
		}
		return uploadAnswer(String.join(",", paths), paths.isEmpty() ? -1 : 0);
	}

	private String uploadAnswer(String str, int state) throws Exception {
		return new JSONObject().put("xl", state == 0 ? String.valueOf(nextUpload++) : "").put("str", str)
				.put("state", state).toString();
	}

	private static byte[] thumbnail(BufferedImage img) throws Exception {
		double k = Math.min(1.0, 200.0 / Math.max(img.getWidth(), img.getHeight()));
		int w = Math.max(1, (int) (img.getWidth() * k)), h = Math.max(1, (int) (img.getHeight() * k));
		BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = t.createGraphics();
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(t, "jpg", out);
		return out.toByteArray();
	}

	/** GET /m/upload/...: a stored picture or thumbnail */
	private Object file(Req r) {
		byte[] data = files.get(r.path.substring("/m/".length()));
		Resp p = new Resp(data == null ? "not found" : "");
		if (data == null)
			p.status = 404;
		else {
			p.type = "image/jpeg";
			p.body = data;
		}
		return p;
	}

	private static String thumbOf(String path) {
		return path.replaceFirst("\\.jpg$", "_s.jpg");
	}

	private List<JSONObject> albumOf(String uid) {
		List<JSONObject> l = albums.get(uid);
		if (l == null)
			albums.put(uid, l = new ArrayList<JSONObject>());
		return l;
	}

	/** {uid, type} -> obj: the user's album pictures */
	private Object album(Req r) throws Exception {
		if (store.userById(r.pms.optString("uid")) == null)
			return StandInServer.res(0);
		return StandInServer.res(1, "obj", new JSONArray(albumOf(r.pms.optString("uid"))));
	}

	/** pms is an array [{uid, title, imgs}] of uploaded pictures; an album holds at most ALBUM_MAX */
	private Object albumAdd(Req r) throws Exception {
		JSONArray a = new JSONArray(r.form.get("pms"));
		for (int i = 0; i < a.length(); i++) {
			JSONObject p = a.getJSONObject(i);
			if (store.userById(p.optString("uid")) == null || !files.containsKey(p.optString("imgs"))
					|| albumOf(p.optString("uid")).size() + a.length() > ALBUM_MAX)
				return StandInServer.res(0);
		}
		for (int i = 0; i < a.length(); i++) {
			JSONObject p = a.getJSONObject(i);
			albumOf(p.getString("uid")).add(new JSONObject().put("id", String.valueOf(nextAlbum++))
					.put("imgs", p.getString("imgs")).put("imgs_s", thumbOf(p.getString("imgs")))
					.put("title", p.optString("title")));
		}
		return StandInServer.res(1);
	}

	/** pms is an array of album picture ids */
	private Object albumDel(Req r) throws Exception {
		JSONArray ids = new JSONArray(r.form.get("pms"));
		for (int i = 0; i < ids.length(); i++)
			for (List<JSONObject> l : albums.values())
				for (int j = l.size() - 1; j >= 0; j--)
					if (l.get(j).getString("id").equals(ids.getString(i)))
						l.remove(j);
		return StandInServer.res(1);
	}

	private static String month() {
		return new SimpleDateFormat("yyyy-MM").format(new Date());
	}

	private int publishLeft(String uid) {
		int n = 0;
		for (JSONObject g : goods.values())
			if (g.optString("uid").equals(uid) && g.optString("month").equals(month()))
				n++;
		return Math.max(0, MONTHLY_QUOTA * (1 + WalletApi.of(server).level(uid)) - n);
	}

	/** {uid} -> obj: goods the shop may still publish this month */
	private Object publishLeft(Req r) throws Exception {
		if (store.userById(r.pms.optString("uid")) == null)
			return StandInServer.res(0);
		return StandInServer.res(1, "obj", publishLeft(r.pms.optString("uid")));
	}

	/** the category named by type_id1..3 of the request, each level a child of the one above */
	private boolean validCategory(JSONObject pms) {
		JSONArray level = menu;
		for (int n = 1; n <= 3 && level != null; n++) {
			String id = pms.optString("type_id" + n);
			JSONObject found = null;
			for (int i = 0; i < level.length(); i++)
				if (level.optJSONObject(i).optString("id").equals(id))
					found = level.optJSONObject(i);
			if (found == null)
				return n > 1 && id.isEmpty();
			level = found.optJSONArray("next");
		}
		return true;
	}

	/** name, price, stock, remark, urls, categories and model rows ("no@price@stock,...") of the request */
	private boolean fill(JSONObject g, JSONObject pms) throws Exception {
		String urls = pms.optString("urls");
		if (pms.optString("name").isEmpty() || pms.optString("price").isEmpty() || urls.isEmpty()
				|| !validCategory(pms))
			return false;
		for (String u : urls.split(","))
			if (!files.containsKey(u))
				return false;
		for (String k : new String[] { "name", "price", "stock", "remark", "type_id1", "type_id2", "type_id3",
				"type_name1", "type_name2", "type_name3" })
			g.put(k, pms.optString(k));
		g.put("name_full", pms.optString("name"));
		g.put("imgs", urls);
		g.put("img", urls.split(",")[0]);
		g.put("imgs_s", thumbOf(urls.split(",")[0]));
		JSONArray models = new JSONArray();
		for (String t : pms.optString("type_str").split(","))
			if (!t.isEmpty()) {
				String[] f = t.split("@");
				models.put(new JSONObject().put("name", f[0]).put("price", f.length > 1 ? f[1] : "")
						.put("stock", f.length > 2 ? f[2] : ""));
			}
		g.put("g_p_list", models);
		return true;
	}

	/** publishes goods for uid while this month's quota lasts; the user's goods_num counts them */
	private Object addGoods(Req r) throws Exception {
		JSONObject u = store.userById(r.pms.optString("uid"));
		if (u == null || publishLeft(u.getString("id")) <= 0)
			return StandInServer.res(0);
		JSONObject g = new JSONObject().put("uid", u.getString("id"));
		if (!fill(g, r.pms))
			return StandInServer.res(0);
		String gid = String.valueOf(nextGoods++);
		goods.put(gid, g.put("id", gid).put("month", month()));
		u.put("goods_num", String.valueOf(Integer.parseInt(u.optString("goods_num", "0")) + 1));
		return StandInServer.res(1, "obj", gid);
	}

	/** {gid} -> array: the goods, with the keys the app reads (not the month of publishing) */
	private Object goodsDetail(Req r) throws Exception {
		JSONObject g = goods.get(r.pms.optString("gid"));
		if (g == null)
			return StandInServer.res(0);
		JSONObject answer = new JSONObject(g.toString());
		answer.remove("month");
		return StandInServer.res(1, "array", answer);
	}

	/** the owner (uid) changes the goods gid */
	private Object editGoods(Req r) throws Exception {
		JSONObject g = goods.get(r.pms.optString("gid"));
		if (g == null || !g.getString("uid").equals(r.pms.optString("uid")))
			return StandInServer.res(0);
		JSONObject changed = new JSONObject(g.toString());
		if (!fill(changed, r.pms))
			return StandInServer.res(0);
		goods.put(g.getString("id"), changed);
		return StandInServer.res(1);
	}

	private List<String> favsOf(String uid) {
		List<String> l = favs.get(uid);
		if (l == null)
			favs.put(uid, l = new ArrayList<String>());
		return l;
	}

	/** {uid, gid}: the goods pages' "收藏" */
	private Object favAdd(Req r) throws Exception {
		String uid = r.pms.optString("uid"), gid = r.pms.optString("gid");
		if (store.userById(uid) == null || !goods.containsKey(gid))
			return StandInServer.res(0);
		if (!favsOf(uid).contains(gid))
			favsOf(uid).add(gid);
		return StandInServer.res(1);
	}

	/** {uid, gid}: removes one favourite; without gid, all of them */
	private Object favCancel(Req r) throws Exception {
		String uid = r.pms.optString("uid"), gid = r.pms.optString("gid");
		if (store.userById(uid) == null)
			return StandInServer.res(0);
		if (gid.isEmpty())
			favsOf(uid).clear();
		else if (!favsOf(uid).remove(gid))
			return StandInServer.res(0);
		return StandInServer.res(1);
	}

	/** {uid, cont, type, tag_uid} a complaint about a shop, or {uid, cont, imgs} a suggestion */
	private Object sugAdd(Req r) throws Exception {
		if (r.pms.optString("uid").isEmpty() || r.pms.optString("cont").isEmpty())
			return StandInServer.res(0);
		for (String u : r.pms.optString("imgs").split(","))
			if (!u.isEmpty() && !files.containsKey(u))
				return StandInServer.res(0);
		JSONObject s = new JSONObject();
		for (String k : new String[] { "uid", "cont", "type", "tag_uid", "imgs" })
			s.put(k, r.pms.optString(k));
		suggestions.add(s.put("sdate", Store.now()));
		return StandInServer.res(1);
	}
}
