/*
 * Downloads a new apk through the system DownloadManager and, when the download finishes, opens
 * the package installer for it. startRequest creates a receiver that remembers its download id and
 * registers it on the application context. The receiver ignores completions for other downloads,
 * unregisters itself once its own download completes, and starts the install only if the download
 * succeeded.
 */
package com.hs8090.wdl.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 用系统DownloadManager下载新版apk, 下载完成后打开安装界面
 */
public class DownLoadApkReceiver extends BroadcastReceiver {
	private static final String APK_NAME = "weidaili.apk";
	/**
	 * Set in startRequest before the receiver is registered. onReceive compares each completion
	 * broadcast against it.
	 */
	private long downloadId;

	/** 开始下载apkUrl, 并注册下载完成的广播 */
	public static void startRequest(Context ctx, String apkUrl) {
		Context appCtx = ctx.getApplicationContext();
		// An earlier copy of the file is deleted first so the new download can take the same name.
		new File(appCtx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME).delete();
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
		request.setDestinationInExternalFilesDir(appCtx, Environment.DIRECTORY_DOWNLOADS, APK_NAME);
		request.setTitle(APK_NAME);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		DownloadManager dm = (DownloadManager) appCtx.getSystemService(Context.DOWNLOAD_SERVICE);
		DownLoadApkReceiver receiver = new DownLoadApkReceiver();
		receiver.downloadId = dm.enqueue(request);
		// The application context is used, so the receiver outlives the screen that started the
		// download.
		appCtx.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Completions for any other download id are ignored, and the receiver stays registered.
		if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
			return;
		}
		// Unregisters as soon as its own download completes, whether it succeeded or failed, so
		// each receiver handles exactly one download.
		context.unregisterReceiver(this);
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri apk = null;
		Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
		if (c != null) {
			if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
				// From Android N on, the content URI from DownloadManager is used; earlier
				// versions use the local file URI from the query.
				apk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? dm.getUriForDownloadedFile(downloadId)
						: Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
			}
			c.close();
		}
		if (apk != null) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(apk, "application/vnd.android.package-archive");
			// NEW_TASK is needed because a receiver context is not an activity. The read grant
			// lets the installer open the content URI.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(install);
		}
	}
}
