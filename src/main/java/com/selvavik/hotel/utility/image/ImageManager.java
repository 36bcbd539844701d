package com.selvavik.hotel.utility.image;

import android.graphics.Bitmap;

import com.selvavik.hotel.http.Caller;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL on worker threads, from the file cache when asked to and there, else from
 * the network. The callback runs on the worker thread, with null data when the load failed.
 */
public class ImageManager {
	private static final String TAG = "ImageManager";

	public interface Callback {
		void onLoad(String url, byte[] data);
	}

	private final FileCache fileCache;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	public ImageManager(FileCache fileCache) {
		this.fileCache = fileCache;
	}

	public void asyncLoadImg(String url, Callback callback) {
		asyncLoadImg(url, true, callback);
	}

	public void asyncLoadImg(final String url, final boolean useFileCache, final Callback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				callback.onLoad(url, loadImg(url, useFileCache));
			}
		});
	}

	/**
	 * The image of a URL that an earlier load kept in the file cache, or null.
	 */
	public Bitmap getImgFromFile(String url, int width, int height) {
		byte[] data = fileCache.get(Util.getImageName(url));
		return data == null ? null : ImageUtil.decodeByte(data, width, height);
	}

	private byte[] loadImg(String url, boolean useFileCache) {
		String name = Util.getImageName(url);
		byte[] data = useFileCache ? fileCache.get(name) : null;
		if (data == null) {
			try {
				data = Caller.getInstance().get(url).asBytes();
				if (useFileCache && data != null) {
					fileCache.put(name, data);
				}
			} catch (Exception e) {
				Debug.error(TAG, "load " + url + " failed: " + e);
				data = null;
			}
		}
		return data;
	}
}
