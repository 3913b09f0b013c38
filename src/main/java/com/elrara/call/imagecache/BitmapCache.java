package com.elrara.call.imagecache;

import android.graphics.Bitmap;
import android.os.Build;

/**
 * The process-wide cache of contact, friend and picture bitmaps, keyed by the callers' own keys
 * (mostly hash codes of a photo id or picture name). It holds up to an eighth of the heap, least
 * recently used first out. A null bitmap is stored as well, so contains() tells that a picture was
 * already looked for and there was none.
 */
public class BitmapCache {

	private static BitmapCache mBitmapCache;
	private final LruCache<String, Bitmap> mCache;

	private BitmapCache() {
		int maxSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					return value.getAllocationByteCount();
				}
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized BitmapCache getInstance() {
		if (mBitmapCache == null) {
			mBitmapCache = new BitmapCache();
		}
		return mBitmapCache;
	}

	public void putBitmap(String key, Bitmap bitmap) {
		mCache.put(key, bitmap);
	}

	public Bitmap getBitmap(String key) {
		return mCache.get(key);
	}

	public boolean contains(String key) {
		return mCache.containsKey(key);
	}
}
