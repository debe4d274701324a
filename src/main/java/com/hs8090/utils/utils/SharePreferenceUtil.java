/*
 * Wraps one private SharedPreferences file named by fileKey, holding the login name and password,
 * a user id, a first-use flag, a message counter and a sound flag. Each setter writes through one
 * shared Editor and commits before it returns.
 */
package com.hs8090.utils.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param fileKey
	 */
	public SharePreferenceUtil(Context context, String fileKey) {
		sp = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE);
		// One Editor is made here and reused by every setter, so each commit writes all puts still
		// pending on it.
		editor = sp.edit();
	}

	/**
	 * 设置用户名和密码
	 * 
	 * @param uname
	 * @param upwd
	 */
	public void setUnameAndPwd(String uname, String upwd) {
		editor.putString("uname", uname);
		editor.putString("pwd", upwd);
		editor.commit();
	}

	/**
	 * 设置UId,判断的时候判断>0，即可，这是用户ID(后台自动生成)
	 * 
	 * @param uid
	 */
	public void setUid(int uid) {
		editor.putInt("Uid", uid);
		editor.commit();
	}

	/**
	 * 得到uid
	 * 
	 * @return
	 */
	public int getUid() {
		// Gives -1 when no id has been stored, so a check of > 0 tells a stored id from none.
		return sp.getInt("Uid", -1);
	}

	/**
	 * 得到用户名
	 * 
	 * @return
	 */
	public String getUname() {
		return sp.getString("uname", null);
	}

	/**
	 * 得到密码
	 * 
	 * @return
	 * */
	public String getPwd() {
		return sp.getString("pwd", null);
	}

	/**
	 * 设置是否第一次使用
	 * 
	 * @param isFirst
	 */
	public void setIsFirst(boolean isFirst) {
		editor.putBoolean("isFirst", isFirst);
		editor.commit();
	}

	/**
	 * 获取是否第一次使用
	 * 
	 * @return
	 */
	public boolean getisFirst() {
		// Stays true until setIsFirst(false) has been committed.
		return sp.getBoolean("isFirst", true);
	}

	/**
	 * 消息个数+1
	 */
	public void setMessageNum() {
		// Reads the stored count (0 when absent) and stores it plus one, so the first call leaves
		// 1.
		int n = sp.getInt("message_num", 0);
		n++;
		editor.putInt("message_num", n);
		editor.commit();
	}

	/**
	 * 设置消息个数
	 */
	public void setMessageNum(int num) {
		editor.putInt("message_num", num);
		editor.commit();
	}

	/**
	 * 获取message_num
	 */
	public int getMessageNum() {
		return sp.getInt("message_num", 0);
	}

	/***
	 * 设置提示音方案
	 * 
	 * @param isOpen
	 */
	public void setSound(boolean isOpen) {
		editor.putBoolean("is_open_sound", isOpen);
		editor.commit();
	}

}
