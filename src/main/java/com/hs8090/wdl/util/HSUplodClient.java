/*
 * Scales local images down, re-encodes them as JPEG and uploads them in one multipart POST on a
 * new thread, reporting back through a Handler. uploadSmallFileList and uploadBigFileList differ
 * only in the target size. Each runs zoomPic, which decodes every file downsampled and rotated by
 * its EXIF orientation, then calls uploadPostMethod. Upload progress is posted as percentages to
 * the OnProgressListener. The final outcome reaches listener.result as 0 with the response body on
 * HTTP 200, or 1 otherwise. The Handler binds to the Looper of the thread that constructs the
 * client, so all callbacks run there.
 */
package com.hs8090.wdl.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hs8090.wdl.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HSUplodClient {

	/**
	 * Optional; every progress callback is skipped while it is null.
	 */
	OnProgressListener mProgressListener;
	
	public void setOnProgressListener(OnProgressListener mProgressListener) {
		this.mProgressListener = mProgressListener;
	}

	CloseableHttpClient httpClient = null;
	CloseableHttpResponse response = null;
	/**
	 * Stays empty; it is the payload sent with failure messages.
	 */
	String result = "";
	

	private static final String TAG = "HSUplodClient";

	public HSUplodClient() {

	}

	/**
	 * BaseActivity serves as the result listener here; with the no-argument constructor the public
	 * listener field must be set before a result arrives.
	 */
	public HSUplodClient(BaseActivity context) {
		this.listener=context;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// obj is either the response body or result, so it is never null here.
			listener.result(msg.what, msg.obj.toString());
		};
	};

	/**
	 * Receives the outcome: ret 0 with the server body, or ret 1 with an empty string.
	 */
	public HSUploadClientListener listener;

	public interface HSUploadClientListener {
		public void result(int ret, String result);
	}

	public interface OnProgressListener {
		public void onProgressShow();

		public void onProgressMax(long size);
		
		public void onProgressChange(long size);
	}

	/**
	 * Posted once before sending, to show the progress UI and set its maximum.
	 */
	private class RunProgressInit implements Runnable {
		private long max = 0;

		public RunProgressInit(long max) {
			this.max = max;
		}

		@Override
		public void run() {
			if (mProgressListener != null) {
				mProgressListener.onProgressShow();
			}
			if (mProgressListener != null) {
				mProgressListener.onProgressMax(max);
			}
		}

	}
	
	/**
	 * Posted for each transfer notification, carrying the percent sent so far.
	 */
	private class RunProgressChange implements Runnable {
		long progress;

		public RunProgressChange(long progress) {
			this.progress = progress;
		}

		@Override
		public void run() {
			if (mProgressListener != null) {
				mProgressListener.onProgressChange(progress);
			}
		}

	}

	void uploadPostMethod(List<Bitmap> list, String requestURL) {
		HttpParams httpParameters = new BasicHttpParams();
		// Both the connect and the socket timeouts are two minutes.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 2 * 60 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 2 * 60 * 1000);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			// 按系统代理设置(http.proxyHost)连接
			httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(
					httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
			HttpPost httpPost = new HttpPost(requestURL);

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			long fileTotalSize = 0;

			for (int i = 0; i < list.size(); i++) {

				InputStream is = Bitmap2InputStream(list.get(i));

				// Parts are named file_data0, file_data1, ... with file names xxxx0.jpg,
				// xxxx1.jpg, ... by list position; a null bitmap throws in Bitmap2InputStream and
				// ends the upload with a failure message.
				builder.addBinaryBody("file_data" + i, is,
						ContentType.DEFAULT_BINARY, "xxxx" + i + ".jpg");

				// available() on a fresh ByteArrayInputStream is its full length, so this sums the
				// JPEG sizes before any bytes are consumed.
				fileTotalSize += is.available();

			}

			// 进度以百分比表示
			handler.post(new RunProgressInit(100));
			HttpEntity reqEntity = builder.build();
			final long totalSize=fileTotalSize;
			ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(
					reqEntity, new ProgressOutHttpEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// Percent of the summed image bytes; e.g. 50,000 transferred of
							// 200,000 gives 25.
							long pro=num *100 / totalSize;
							handler.post(new RunProgressChange(pro));
						}
					});
			httpPost.setEntity(progressHttpEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				System.out.println("上传成功。");
				InputStream in = httpResponse.getEntity().getContent();

				StringBuilder sb = new StringBuilder();
				int ch;
				while ((ch = in.read()) != -1) {
					sb.append((char) ch);
				}

				handler.sendMessage(handler.obtainMessage(0, sb.toString()));
			} else {
				// A non-200 status and any exception both report what 1 with the empty result.
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		} catch (Exception e) {
			handler.sendMessage(handler.obtainMessage(1, result));
			e.printStackTrace();
		}
	}

	public InputStream Bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes at quality 100 into memory, and the stream reads from a copy of those bytes.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		InputStream is = new ByteArrayInputStream(baos.toByteArray());
		return is;
	}

	/**
	 * Returns one entry per path, in order. An entry is null when its file cannot be decoded, and
	 * an OutOfMemoryError stops the loop and returns the bitmaps made so far.
	 */
	public List<Bitmap> zoomPic(List<String> list, int tagW, int tagH) {
		List<Bitmap> smallfileList = null;
		try{
			smallfileList=new ArrayList<Bitmap>();
			for (int i = 0; i < list.size(); i++) {
				Bitmap bitmap = getSmallBitmap(list.get(i), tagW, tagH);
				smallfileList.add(bitmap);
			}
		}catch(OutOfMemoryError e){
			Log.e(TAG, " OutOfMemoryError");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return smallfileList;
	}

	/**
	 * Decodes in two passes: the first, with inJustDecodeBounds, reads only the size, which sets
	 * the sample size for the real decode, and EXIF rotation is applied after that; returns null
	 * when the file cannot be decoded.
	 */
	public static Bitmap getSmallBitmap(String filePath,int tagW,int tagH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);


		options.inSampleSize = calculateInSampleSize(options, tagW, tagH);


		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(filePath, options);
		
		if (bm == null) {
			return null;
		}
		
		int degree = readPictureDegree(filePath);
		bm = rotateBitmap(bm, degree);

		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bm;
	}

	/*** 旋转图片 */
	private static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
		if (bitmap == null)
			return null;

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix mtx = new Matrix();
		mtx.postRotate(rotate);
		// The filtered matrix rotation returns a new bitmap, with width and height swapped for 90
		// and 270 degrees.
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	private static int readPictureDegree(String path) {
		// Orientations other than the three rotations, mirrored ones included, and a failed EXIF
		// read all give 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * The sample size is the larger rounded ratio of actual to target size, or 1 when the image
	 * already fits; e.g. a 3000x4000 image for 480x640 gives round(6.25) on both sides, so 6.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中较大的比率作为inSampleSize的值
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

	/**
	 * 上传压缩后的小图
	 * 
	 * @param requestURL
	 */
	public void uploadSmallFileList(final List<String> list,
			final String requestURL, final int tagW,final int tagH) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Bitmap> smallList = zoomPic(list, tagW, tagH);
				uploadPostMethod(smallList, requestURL);
			}
		}).start();
	}

	/**
	 * 上传压缩后的大图
	 * 
	 * @param requestURL
	 */
	public void uploadBigFileList(final List<String> list,
			final String requestURL) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The big variant uses a fixed target 480 wide and 640 high.
				List<Bitmap> bigList = zoomPic(list, 480, 640);
				uploadPostMethod(bigList, requestURL);
			}
		}).start();
	}

}
