/*
 * Opens the system picker for several images on first creation. On an OK result it gathers the
 * URIs from ClipData or the single data Uri and resolves each to a local path. It appends an item
 * to Bimp.tempSelectBitmap for each until PublicWay.num is reached, sets RESULT_OK, and always
 * finishes.
 */
package com.hs8090.wdl;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.hs8090.utils.utils.Bimp;
import com.hs8090.utils.utils.ImageItem;
import com.hs8090.utils.utils.PublicWay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图: 打开系统图库, 把选中的图片(最多PublicWay.num张)放入Bimp.tempSelectBitmap后返回
 */
public class AlbumActivity extends Activity {

	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs only on first creation; after recreation the picker result is still delivered
		// and must not trigger a second picker.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			startActivityForResult(intent, PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			List<Uri> uris = new ArrayList<Uri>();
			// getClipData exists from API 16; multi-select returns ClipData, while a single pick
			// may arrive only through getData.
			ClipData clip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? data.getClipData() : null;
			if (clip != null) {
				for (int i = 0; i < clip.getItemCount(); i++) {
					uris.add(clip.getItemAt(i).getUri());
				}
			} else if (data.getData() != null) {
				uris.add(data.getData());
			}
			for (Uri uri : uris) {
				// The limit counts images already selected: with num at 9 and 7 already chosen,
				// picking 4 adds 2, then shows the toast and stops.
				if (Bimp.tempSelectBitmap.size() >= PublicWay.num) {
					Toast.makeText(this, "最多选择" + PublicWay.num + "张图片", Toast.LENGTH_SHORT).show();
					break;
				}
				String path = getPath(uri);
				// A URI that cannot be resolved or copied is skipped without notice.
				if (path != null) {
					ImageItem item = new ImageItem();
					item.setImagePath(path);
					Bimp.tempSelectBitmap.add(item);
				}
			}
			// OK is reported even when nothing was added; a cancel leaves the default cancelled
			// result.
			setResult(RESULT_OK);
		}
		finish();
	}

	/** 图库返回的Uri转为本地文件路径, 没有路径的内容复制到缓存目录 */
	private String getPath(Uri uri) {
		// file: URIs already carry a usable path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor c = null;
		try {
			c = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// The DATA column is used only when it is non-null and the file is readable; otherwise
			// the code falls through to copying the stream.
			if (c != null && c.moveToFirst() && c.getString(0) != null && new File(c.getString(0)).canRead()) {
				return c.getString(0);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			// The name joins the current time with the list size, which grows with each added
			// item, so copies made in one batch get different names.
			File f = new File(getCacheDir(), "album_" + System.currentTimeMillis() + "_"
					+ Bimp.tempSelectBitmap.size() + ".jpg");
			out = new FileOutputStream(f);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return f.getAbsolutePath();
		} catch (Exception e) {
			// Any read or write failure yields null, so the caller skips this image.
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}
}
