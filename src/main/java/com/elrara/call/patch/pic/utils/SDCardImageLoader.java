package com.elrara.call.patch.pic.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.elrara.call.imagecache.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures of the device's storage into ImageViews off the main thread, scaled down to fit
 * the loader's size, and keeps the last ones in memory. The ImageView's tag must hold the path it
 * is to show: a view recycled for another path meanwhile keeps its new picture.
 */
public class SDCardImageLoader {

	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(60);

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final int width;

	private final int height;

	public SDCardImageLoader(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * smallRate is the least sample rate: 3 decodes at most every third pixel of each side even
	 * when the picture is no bigger than the view.
	 */
	public void loadImage(final int smallRate, final String filePath, final ImageView imageView) {
		Bitmap cached = CACHE.get(filePath);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageBitmap(null);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(smallRate, filePath);
				if (bitmap == null) {
					return;
				}
				CACHE.put(filePath, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (filePath.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap decode(int smallRate, String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = Math.max(1, smallRate);
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
