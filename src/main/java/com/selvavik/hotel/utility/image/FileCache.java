/*
 * Keeps one cache folder under the app's external files dir, or its internal files dir when that
 * is missing, and reads and writes named files in its image subfolder. Both put methods create the
 * folder before writing, and a bitmap write that fails is deleted.
 */
package com.selvavik.hotel.utility.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.utility.FileUtil;
import com.selvavik.hotel.utility.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The program's folder of cached files: downloaded images, shared pictures and the device id.
 */
public class FileCache {
	private final String rootDir;

	public FileCache(Context context) {
		File base = context.getExternalFilesDir(null);
		// getExternalFilesDir gives null when shared storage is not available, so internal storage
		// is used instead.
		if (base == null) {
			base = context.getFilesDir();
		}
		rootDir = new File(new File(base, Constants.CACHE_ROOT), Constants.CACHE_BASE).getAbsolutePath();
	}

	public String getRootDir() {
		return rootDir;
	}

	public String getAbsPath(String name) {
		return rootDir + "/" + Constants.IMAGE_CACHE + "/" + name;
	}

	public byte[] get(String name) {
		return Util.getByteFromLocal(getAbsPath(name));
	}

	public void put(String name, byte[] data) throws IOException {
		// get and put both resolve the name through getAbsPath, so bytes written here read back by
		// the same name; mkdirs comes first because the image folder may not exist yet.
		new File(getAbsPath(name)).getParentFile().mkdirs();
		FileUtil.inputstream2File(new ByteArrayInputStream(data), getAbsPath(name));
	}

	public void put(String name, Bitmap bitmap) {
		File file = new File(getAbsPath(name));
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// compress returning false means the PNG was not fully written, and deleting it stops
			// get from later returning broken bytes.
			if (!written) {
				file.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
	}
}
