/*
 * Holds the logged-in user's profile. Globle stores and reloads it through SharePreferenceUtil,
 * and ChatActivity reads the id, account, nick and avatar from it. Every field is a string,
 * including counts, coordinates and flags, so callers must parse numbers themselves. Values are
 * set through the long constructor or through setters, and no field is checked.
 */
package com.hs8090.wdl.entity;

/**
 * 登录用户信息
 */
public class User {

	/**
	 * Sent as uid in mass-send records and passed into every ChatMsg.
	 */
	private String id;
	/**
	 * The chat account. ChatActivity uses it to load history and to decide whether a message is
	 * the user's own.
	 */
	private String acc;
	private String addr;
	/**
	 * Stored as a plain string, with no transformation in this class.
	 */
	private String pwd;
	private String uname;
	/**
	 * A relative path; ChatActivity puts its image URL prefix in front of it before loading.
	 */
	private String head_img;
	private String my_txt;
	private String nick;
	private String age;
	private String sex;
	/**
	 * The counters from here to balance are kept as text, so for example "3" must be parsed before
	 * doing arithmetic.
	 */
	private String up_num;
	private String com_num;
	private String friend_num;
	private String uref_num;
	private String balance;
	/**
	 * Coordinates are also strings, kept alongside geohash and location.
	 */
	private String lat;
	private String lng;
	private String geohash;
	private String location;
	private String reg_date;
	private String is_enable;
	private String birthday;
	private String order_num;
	private String msg_num;
	private String cart_num;
	private String has_shop;
	/**
	 * goods_num is not a parameter of the long constructor and can only be set through
	 * setGoodsNum's setter.
	 */
	private String goods_num;

	/**
	 * The no-argument constructor leaves every field null.
	 */
	public User() {
	}

	/**
	 * Arguments are assigned in declaration order from id to has_shop, so callers must pass all 26
	 * values in exactly that order.
	 */
	public User(String id, String acc, String addr, String pwd, String uname, String head_img, String my_txt, String nick, String age, String sex, String up_num, String com_num, String friend_num, String uref_num, String balance, String lat, String lng, String geohash, String location, String reg_date, String is_enable, String birthday, String order_num, String msg_num, String cart_num, String has_shop) {
		this.id = id;
		this.acc = acc;
		this.addr = addr;
		this.pwd = pwd;
		this.uname = uname;
		this.head_img = head_img;
		this.my_txt = my_txt;
		this.nick = nick;
		this.age = age;
		this.sex = sex;
		this.up_num = up_num;
		this.com_num = com_num;
		this.friend_num = friend_num;
		this.uref_num = uref_num;
		this.balance = balance;
		this.lat = lat;
		this.lng = lng;
		this.geohash = geohash;
		this.location = location;
		this.reg_date = reg_date;
		this.is_enable = is_enable;
		this.birthday = birthday;
		this.order_num = order_num;
		this.msg_num = msg_num;
		this.cart_num = cart_num;
		this.has_shop = has_shop;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAcc() {
		return acc;
	}

	public void setAcc(String acc) {
		this.acc = acc;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getMy_txt() {
		return my_txt;
	}

	public void setMy_txt(String my_txt) {
		this.my_txt = my_txt;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUp_num() {
		return up_num;
	}

	public void setUp_num(String up_num) {
		this.up_num = up_num;
	}

	public String getCom_num() {
		return com_num;
	}

	public void setCom_num(String com_num) {
		this.com_num = com_num;
	}

	public String getFriend_num() {
		return friend_num;
	}

	public void setFriend_num(String friend_num) {
		this.friend_num = friend_num;
	}

	public String getUref_num() {
		return uref_num;
	}

	public void setUref_num(String uref_num) {
		this.uref_num = uref_num;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getGeohash() {
		return geohash;
	}

	public void setGeohash(String geohash) {
		this.geohash = geohash;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getReg_date() {
		return reg_date;
	}

	public void setReg_date(String reg_date) {
		this.reg_date = reg_date;
	}

	public String getIs_enable() {
		return is_enable;
	}

	public void setIs_enable(String is_enable) {
		this.is_enable = is_enable;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getMsg_num() {
		return msg_num;
	}

	public void setMsg_num(String msg_num) {
		this.msg_num = msg_num;
	}

	public String getCart_num() {
		return cart_num;
	}

	public void setCart_num(String cart_num) {
		this.cart_num = cart_num;
	}

	public String getHas_shop() {
		return has_shop;
	}

	public void setHas_shop(String has_shop) {
		this.has_shop = has_shop;
	}

	public String getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}

}
