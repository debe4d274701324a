/*
 * Shared constants: a server base URL, full-width spacing strings, a network error text, target
 * image sizes, and the broadcast action names grouped in MyBroadAction.
 */
package com.hs8090.utils.utils;

public final class Constant
{
	public static final String URL = "http://192.168.1.201/bzl/";

	public static final String NBSP = "　";// 中文全角NBSP
	/**
	 * Two full-width spaces joined when the class loads.
	 */
	public static final String NBSP2 = NBSP + NBSP;// 中文全角NBSP

	public static final String NETWORK_ERR = "您的网络不给力噢...";
	
	public static final float banerWidth = 720;
	public static final float banerHeight = 450;
	public static final float normalUploadImageWidth = 648;
	public static final float normalUploadImageHeight = 486;
	
	/**
	 * This inner class only groups the action strings; its static final constants are read as
	 * Constant.MyBroadAction.NAME with no instance.
	 */
	public class MyBroadAction
	{
		public static final String ACTION_LOGOUT = "com.hs8090.wdl.token_logout";// token无效
		public static final String ACTION_NEW_CHAT_MSG = "com.hs8090.wdl.NEW_CHAT_MSG";// 新消息监听
		public static final String ACTION_NEW_FRIEND_UPDATE_LIST = "com.hs8090.wdl.NEW_FRIEND_UPDATE_LIST";// 新通讯录姐妹监听
		public static final String ACTION_NEW_ORDER_UNREAD = "com.hs8090.wdl.NEW_ORDER_UNREAD";// 未读订单数
	}
}
