package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK framework entry class (cn.sharesdk.framework.ShareSDK),
 * which no registry serves. Only the member the app calls; nothing to set up here.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
