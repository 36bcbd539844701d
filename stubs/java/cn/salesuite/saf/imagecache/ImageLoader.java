/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a picture by URL in an ImageView: from memory when it has it, else fetched on a worker
 * thread; the default image shows meanwhile and stays when the fetch fails.
 */
public class ImageLoader {
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler main = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void displayImage(String url, ImageView view) {
		displayImage(url, view, 0);
	}

	public void displayImage(final String url, final ImageView view, int defaultRes) {
		if (defaultRes != 0) {
			view.setImageResource(defaultRes);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		view.setTag(url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap != null) {
					cache.put(url, bitmap);
					main.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		});
	}

	private static Bitmap fetch(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			InputStream in = con.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
