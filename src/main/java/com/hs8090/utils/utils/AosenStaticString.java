/*
 * Static constants used across the app: two remote image addresses, a full-width space, an upload
 * limit, a network error message, a list of image paths, broadcast actions and target image sizes.
 */
package com.hs8090.utils.utils;

/**
 * 项目中静态字符串
 */

public final class AosenStaticString {
	
	public static final String strHead="http://www.3gmfw.cn/qqtouxiang/UploadPic/2012-9/20129921285294.jpg";
	public static final String strIndex="http://f.hiphotos.baidu.com/image/pic/item/b90e7bec54e736d11a60f37199504fc2d5626953.jpg";
	public static final String NBSP="　";//中文全角NBSP

	public final static int maxScpicture=9;//商品最多能上传的图片数量
	
	public final static String NETWORK_ERR="您的网络不给力噢...";
	/**
	 * Five relative image paths in one string, separated by commas; split on "," to get the single
	 * entries.
	 */
	public final static String imgsArray="img_upload/6330ff3c432d28bc7a36eac7d432316c.jpg,img_upload/9ca892ab5ad82425d34924c401f096f2.jpg,img_upload/411aae306540e412a55f35da7477c3ed.jpg,img_upload/0b5b4f854f45a42e63f83d5c1e62f6a5.jpg,img_upload/3550d54bdaf5b461a1ab3dd3b4e17662.jpg";
	public final static String Action_News="com.hs8090.notifidnews";// 新消息广播
	public final static String Action_SM_Success="com.hs8090.sm.success";
	
	/**
	 * The banner ratio is 720/450 = 1.6, while the normal upload size below is 648/486 ≈ 1.33,
	 * which is 4:3.
	 */
	public final static float banerWidth = 720;
	public final static float banerHeight = 450;
	public final static float normalUploadImageWidth = 648;
	public final static float normalUploadImageHeight = 486;
}
