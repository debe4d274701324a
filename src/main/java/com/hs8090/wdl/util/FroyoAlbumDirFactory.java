/*
 * Maps an album name to a subfolder of the shared external Pictures directory, returning the path
 * without creating it.
 */
package com.hs8090.wdl.util;

import android.os.Environment;

import java.io.File;

/**
 * 拍照图片存放目录: 公共图片目录下的albumName
 */
public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), albumName);
	}
}
