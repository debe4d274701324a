/*
 * Writes a bitmap as a PNG file into the shared public Pictures directory on external storage,
 * creating the directory first if it is missing.
 */
package com.hs8090.wdl.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把图片保存到手机相册目录(Pictures)下
 */
public class BitmapCache {

	/** 保存为 Pictures/fileName.png */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Fails with an IOException rather than writing when the directory is missing and cannot
		// be created.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法创建目录 " + dir);
		}
		FileOutputStream out = new FileOutputStream(new File(dir, fileName + ".png"));
		try {
			// PNG is lossless, so the quality value of 100 has no effect on the output. Close runs
			// in finally, so the stream is released even if compress throws.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
