package com.hs8090.launcher;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * Stand-in for the device's storage and media provider, as far as the app needs them: mounted external storage,
 * and the media scan that Android runs on a camera request with a file uri (the scan keeps the file's uri).
 */
public class DeviceMedia extends ContentProvider {

	public static void install() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle b = new Bundle();
		b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return b;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
		return null;
	}

	@Override
	public String getType(Uri u) {
		return null;
	}

	@Override
	public Uri insert(Uri u, ContentValues v) {
		return null;
	}

	@Override
	public int delete(Uri u, String s, String[] a) {
		return 0;
	}

	@Override
	public int update(Uri u, ContentValues v, String s, String[] a) {
		return 0;
	}
}
