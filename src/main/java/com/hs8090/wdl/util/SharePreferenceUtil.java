/*
 * Stores login and app state in a private SharedPreferences file whose name the caller picks. The
 * constructor opens the file and makes one Editor, and every setter reuses that Editor and commits
 * at once, so each change is written before the setter returns. getUser and setUser move a whole
 * User through fixed string keys, and the single-value getters and setters share those same keys.
 * Getters always read the stored file, not the fields; a field only serves as a getter's default
 * when its key is missing.
 */
package com.hs8090.wdl.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.hs8090.wdl.entity.User;

import java.util.HashSet;
import java.util.Set;

public class SharePreferenceUtil {
	private SharedPreferences sp;
	/**
	 * Created once and reused by every setter; each setter commits, so no puts are left pending
	 * between calls.
	 */
	private SharedPreferences.Editor editor;

	public SharePreferenceUtil(Context context, String filename) {

		sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	// 存 是否已经进入引导页
	public void setIsFirst(boolean isfirst) {
		editor.putBoolean("isfirst", isfirst);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
	}

	// 取是否已经进入引导页
	public boolean getIsFirst() {
		// Defaults to true, so a fresh install reports true until setIsFirst(false) has been
		// stored.
		return sp.getBoolean("isfirst", true);
	}

	/**
	 * 登录获取 用户信息对象
	 * @return
	 */
	public User getUser() {

		// Builds a new User on each call; id and goods_num default to "0" and the rest to "", so
		// nick reads "" here even though getNick defaults to something else.
		User user = new User();
		user.setId(sp.getString("id", "0"));
		user.setAcc(sp.getString("acc", ""));
		user.setAddr(sp.getString("addr", ""));
		user.setPwd(sp.getString("pwd", ""));
		user.setUname(sp.getString("uname", ""));
		user.setHead_img(sp.getString("head_img", ""));
		user.setMy_txt(sp.getString("my_txt", ""));
		user.setNick(sp.getString("nick", ""));
		user.setAge(sp.getString("age", ""));
		user.setSex(sp.getString("sex", ""));
		user.setUp_num(sp.getString("up_num", ""));
		user.setCom_num(sp.getString("com_num", ""));
		user.setFriend_num(sp.getString("friend_num", ""));
		user.setUref_num(sp.getString("uref_num", ""));
		user.setBalance(sp.getString("balance", ""));
		user.setLat(sp.getString("lat", ""));
		user.setLng(sp.getString("lng", ""));
		user.setGeohash(sp.getString("geohash", ""));
		user.setLocation(sp.getString("location", ""));
		user.setReg_date(sp.getString("reg_date", ""));
		user.setIs_enable(sp.getString("is_enable", ""));
		user.setBirthday(sp.getString("birthday", ""));
		user.setOrder_num(sp.getString("order_num", ""));
		user.setMsg_num(sp.getString("msg_num", ""));
		user.setCart_num(sp.getString("cart_num", ""));
		user.setHas_shop(sp.getString("has_shop", ""));

		// setGoods_num
		user.setGoods_num(sp.getString("goods_num", "0"));

		return user;
	}

	/**
	 * Writes every field under the same keys getUser reads, so a setUser then getUser round trip
	 * gives back the same string values.
	 */
	public void setUser(User user) {

		editor.putString("id", user.getId());
		editor.putString("acc", user.getAcc());
		editor.putString("addr", user.getAddr());
		editor.putString("pwd", user.getPwd());
		editor.putString("uname", user.getUname());
		editor.putString("head_img", user.getHead_img());
		editor.putString("my_txt", user.getMy_txt());
		editor.putString("nick", user.getNick());
		editor.putString("age", user.getAge());
		editor.putString("sex", user.getSex());
		editor.putString("up_num", user.getUp_num());
		editor.putString("com_num", user.getCom_num());
		editor.putString("friend_num", user.getFriend_num());
		editor.putString("uref_num", user.getUref_num());
		editor.putString("balance", user.getBalance());
		editor.putString("lat", user.getLat());
		editor.putString("lng", user.getLng());
		editor.putString("geohash", user.getGeohash());
		editor.putString("location", user.getLocation());
		editor.putString("reg_date", user.getReg_date());
		editor.putString("is_enable", user.getIs_enable());
		editor.putString("birthday", user.getBirthday());
		editor.putString("order_num", user.getOrder_num());
		editor.putString("msg_num", user.getMsg_num());
		editor.putString("cart_num", user.getCart_num());
		editor.putString("has_shop", user.getHas_shop());

		/**
		 * 我的 购物车 商品数量 商家管理 商品总数
		 */
		editor.putString("goods_num", user.getGoods_num());

		// One commit for all the puts above, so the whole user is written together.
		editor.commit();
		this.user = user;
	}

	/**
	 * 登录者账号
	 */
	private String acc;
	/**
	 * Assigned by setUser but not read by any method shown here.
	 */
	private User user;
	/**
	 * 余额
	 */
	private String balance = "";
	/**
	 * 头像相对地址
	 */
	private String head_img;
	/**
	 * 商家商品总数
	 */
	private String goods_num;
	/**
	 * 通讯录
	 */
	private Set<String> list;

	public String getHead_img() {
		// Returns the field only when "head_img" is absent; on a new instance that field is null,
		// so the result can be null.
		return sp.getString("head_img", head_img);
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
		editor.putString("head_img", head_img);
		editor.commit();
	}

	/**
	 * 登录者账号
	 */

	public String getAcc() {
		// Ignores the acc field and falls back to "" when nothing is stored.
		return sp.getString("acc", "");
	}

	public void setAcc(String acc) {
		this.acc = acc;
		editor.putString("acc", acc);
		editor.commit();
	}

	/**
	 * 账户余额
	 */

	public String getBalance() {
		// Falls back to the field, which starts as "", so a missing key gives "".
		return sp.getString("balance", balance);
	}

	public void setBalance(String balance) {
		this.balance = balance;
		editor.putString("balance", balance);
		editor.commit();
	}

	public String getGoods_num() {
		// With no stored value and no earlier setGoods_num on this instance, this returns null,
		// whereas getUser gives "0".
		return sp.getString("goods_num", goods_num);
	}

	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
		editor.putString("goods_num", goods_num);
		editor.commit();
	}

	/**
	 * 通讯录列表
	 */
	public Set<String> getList() {
		// Stored under "accs", not "list"; when absent, a new empty HashSet comes back. The set
		// SharedPreferences returns should not be changed in place; pass a new set to setList
		// instead.
		return sp.getStringSet("accs", new HashSet<String>());
	}

	public void setList(Set<String> list) {
		this.list = list;
		editor.putStringSet("accs", list);
		editor.commit();
	}

	/**
	 * 昵称
	 */

	private String nick;

	public String getNick() {
		// A missing "nick" key yields this fixed default, not the field.
		return sp.getString("nick", "新用户");
	}

	public void setNick(String nick) {
		this.nick = nick;
		editor.putString("nick", nick);
		editor.commit();
	}
}
