/*
 * Abstract hook: subclasses map an album name to a storage directory.
 */
package com.hs8090.wdl.util;

import java.io.File;

public abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
