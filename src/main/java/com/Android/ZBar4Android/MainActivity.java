/*
 * Captures one photo with the system camera into a cache file, decodes a QR code from it with
 * ZXing, and routes the text. A user id (JSON with "uid", or a string of digits) is broadcast as
 * Action_SM_Success; any other text opens ResultActivity. The camera opens only on first creation,
 * and the activity finishes as soon as the camera result arrives, whether or not a code was found.
 */
package com.Android.ZBar4Android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hs8090.utils.utils.AosenStaticString;
import com.hs8090.wdl.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫: 用相机拍下二维码后识别. 用户二维码(MeZxingActivity生成)发广播申请加好友, 其他内容交给ResultActivity显示
 */
public class MainActivity extends Activity {
	private static final int TAKE_PICTURE = 1;
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zbar_scan);
		// The path is rebuilt on every creation, so after recreation onActivityResult still reads
		// the same file the camera wrote.
		photo = new File(getExternalCacheDir(), "scan.jpg");
		// Skipped on recreation, because the pending camera result is still delivered then;
		// launching again would start a second capture.
		if (savedInstanceState == null) {
			takePicture();
		}
	}

	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the full image goes to the file and the result carries no thumbnail,
		// so decode reads the file, not the Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		try {
			startActivityForResult(intent, TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PICTURE) {
			if (resultCode == RESULT_OK) {
				onScanResult(decode(photo));
			}
			// A cancelled capture skips decoding, but the screen still closes.
			finish();
		}
	}

	private void onScanResult(String text) {
		if (text == null) {
			Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			return;
		}
		String uid = getUid(text);
		if (uid != null) {
			Intent intent = new Intent(AosenStaticString.Action_SM_Success);
			intent.putExtra("uid", uid);
			sendBroadcast(intent);
		} else {
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("ScanResult", text);
			startActivity(intent);
		}
	}

	/** 用户二维码为 {"uid":id} 或 id 本身 */
	private String getUid(String text) {
		try {
			// Text that is not JSON, or JSON without "uid", throws and falls through to the digit
			// check; {"uid":42} yields "42".
			return new JSONObject(text).getString("uid");
		} catch (JSONException e) {
		}
		// Only all-digit text counts: "12345" is a uid, while "" and "abc12" give null.
		return text.matches("\\d+") ? text : null;
	}

	/** 识别图片中的二维码, 识别不到返回null */
	private String decode(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		// Scales the long side down to about 1024 px: 4000x3000 gives 4000/1024 = 3, and 800x600
		// gives 0, raised to 1. A missing or unreadable file reports a width and height of -1,
		// which also gives 1, and the decode below then returns null.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 1024);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The pixels are copied out first, so the bitmap can be freed before the slower decode.
		bitmap.recycle();
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)));
			// Only QR codes are tried; any other format, or no code at all, ends in
			// ReaderException and null.
			return new QRCodeReader().decode(binaryBitmap, hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
