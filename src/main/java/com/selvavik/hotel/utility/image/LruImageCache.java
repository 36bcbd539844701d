package com.selvavik.hotel.utility.image;

import android.util.LruCache;

/**
 * The app-wide memory cache of image bytes by URL, limited to an eighth of the heap and counted in
 * bytes.
 */
public class LruImageCache {
    private static LruImageCache instance;

    private final LruCache<String, byte[]> cache;

    private LruImageCache() {
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, byte[]>(maxBytes) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                return value.length;
            }
        };
    }

    public static synchronized LruImageCache getInstance() {
        if (instance == null) {
            instance = new LruImageCache();
        }
        return instance;
    }

    /**
     * The cached bytes of the URL, or null.
     */
    public byte[] get(String url) {
        return url == null ? null : cache.get(url);
    }

    public void put(String url, byte[] data) {
        if (url != null && data != null) {
            cache.put(url, data);
        }
    }
}
