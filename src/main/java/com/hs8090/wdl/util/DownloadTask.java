/*
 * Downloads a comma-separated list of image URLs to external storage and hands the saved files to
 * HSUtils.shareMultiplePictureToTimeLine. doInBackground first asks each URL for its content
 * length to size the progress display. It then downloads each file into memory and writes it to
 * the "veikx" folder as IMG_0, IMG_1 and so on, so every URL is requested twice. onPostExecute
 * hides the progress display and shows a toast about the share or about having no images.
 */
package com.hs8090.wdl.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask extends AsyncTask<String, Integer, List<String>> {
	/**进度条*/
	ProgressDialog mDialog;
	/**进度条*/
	private ProgressBar mProgressBar;
	/**应用上下文*/
	private Activity context;
	/**下载后的本地文件列表*/
	private List<String> downLoadLocalUrlList;

	/**
	 * Number of URLs in the current task, set from the split input.
	 */
	int taskCount;
	
	/**
	 * Bytes read so far across all files; the dialog shows this against totalSize.
	 */
	private int totalP = 0;

	/**
	 * Sum of the reported content lengths; a URL that fails the size check adds 0.
	 */
	private int totalSize = 0;

	private static final String TAG = "com.hs8090.utils.DownloadTask";
	
	private static final String START_WITH ="IMG_";

	/**
	 * @param context
	 */
	public DownloadTask(Activity context) {
		this.context = context;
		// This constructor shows a dialog at once, with a max of 100 that doInBackground later
		// replaces with the byte total.
		mDialog = new ProgressDialog(context);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setMessage("正在下载图片，请稍后");
		mDialog.setIndeterminate(false);
		mDialog.setCancelable(false);
		mDialog.setMax(100);
		mDialog.setProgress(0);
		mDialog.show();
	}
	/**
	 * @param context
	 * @param mProgressBar
	 */
	public DownloadTask(Activity context, ProgressBar mProgressBar) {
		// This constructor creates no dialog, so progress updates do nothing and only the bar is
		// hidden at the end.
		this.context = context;
		this.mProgressBar = mProgressBar;
	}

	@Override
	protected List<String> doInBackground(String... params) {
		// For example "u1,u2" gives two downloads, named IMG_0 and IMG_1.
		String[] resoucePaths = params[0].split(",");
		// 设置下载个数统计总进度
		taskCount = resoucePaths.length;
		// 设置下载的文件统计本地访问列表
		downLoadLocalUrlList = new ArrayList<String>();
		// 弹出进度条, 并计算总长度
		for (int i = 0; i < taskCount; i++) {
			totalSize += getTotalSize(resoucePaths[i]);
		}
		if (mDialog != null) {
			mDialog.setMax(totalSize);
		}
		// 下载文件并返回本地地址
		for (int i = 0; i < taskCount; i++) {
			String localPath = downloadImage(resoucePaths[i],START_WITH+i);
			// downloadImage returns "" on failure, and such entries are left out of the result.
			if (localPath != null && !localPath.equals("")) {
				downLoadLocalUrlList.add(localPath);
			}
		}
		return downLoadLocalUrlList;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int progress = values[0];
		if (mDialog != null) {
			// The dialog is driven by the running byte total, not by the per-file percent passed
			// in.
			mDialog.setProgress(totalP);
		}
	}

	@Override
	protected void onPostExecute(List<String> result) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// The list is never null because doInBackground always returns it; it is empty when every
		// download failed.
		if (result.size() != 0) {
			HSUtils.shareMultiplePictureToTimeLine(context,
					result);
			Toast.makeText(context,
					"图片已下载，商品描述已复制，直接粘贴后点发送至微信朋友圈即可。", Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(context, "没有图片资源，无法分享", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 下载图片到指定本地目录，返回本地访问地址
	 * 
	 * @param imgUrl
	 * @return
	 */
	private String downloadImage(String imgUrl, String name) {
		// 建立文件夹
		String path = "veikx";
		String localUrl = "";
		// Files go to the "veikx" directory under the external storage root, which is created if
		// absent.
		File fd = new File(Environment.getExternalStorageDirectory() + "/"
				+ path + "/");
		if (!fd.exists()) {
			fd.mkdirs();
		}
		try {
			URL url = new URL(imgUrl);
			// 创建连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 获取文件大小
			int count = conn.getContentLength();
			// 获取网络流
			InputStream is = new BufferedInputStream(url.openStream());
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			BufferedOutputStream output = new BufferedOutputStream(outStream);
			byte data[] = new byte[512];
			long total = 0;
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				int length=0;
				while ((length = is.read(data)) != -1) {
					total += length;
					totalP += length;
					// Per-file percent, e.g. 256 of 1024 bytes gives 25; it is published, but the
					// dialog shows totalP instead.
					int percent = (int) (total * 100 / count);
					publishProgress(percent);
					output.write(data, 0, length);
				}
				output.flush();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 1;
				byte[] bt = outStream.toByteArray();
				// The name carries no extension, and the same index-based names are reused on
				// every run, so earlier files are overwritten.
				String filepath = fd.getAbsolutePath() + "/" + name;
				localUrl = filepath;
				createFile(filepath, bt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localUrl;
	}

	public void createFile(String path, byte[] b) throws IOException {
		FileOutputStream fm = new FileOutputStream(path);
		fm.write(b);
		fm.close();
	}

	public int getTotalSize(String url) {
		int size = 0;
		try {
			URL imgUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imgUrl
					.openConnection();
			// The 3-second timeout applies only to this sizing request; a non-200 reply or an I/O
			// error yields 0.
			conn.setConnectTimeout(3000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				size = conn.getContentLength();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}
}
