/*
 * Decodes pictures in two passes. The first pass reads only the bounds into outWidth and
 * outHeight, and the second decodes with an inSampleSize worked out from those bounds, so the
 * full-size pixels are never loaded. The InputStream variant buffers the whole stream, then takes
 * the byte-array path. getBitmapFromFile limits the sample on both dimensions, while sampleSize
 * looks at width only. toRoundCorner draws a rounded mask, then composites the picture into it.
 */
package com.elrara.call.comm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures scaled down to the size they are shown at, and rounds head pictures.
 */
public class ImageUtils {

	/**
	 * Smallest power of two that brings the picture's width down to about width.
	 */
	private static int sampleSize(BitmapFactory.Options options, int width) {
		int sample = 1;
		// The sample doubles while the halved width still meets the target. For example, with
		// outWidth 1000 and width 200: 500>=200 gives 2, 250>=200 gives 4, and 125<200 stops, so
		// the result is 4 and the decoded width is 250. If width<=0 or the bounds failed to decode
		// (outWidth -1), the sample stays 1.
		while (width > 0 && options.outWidth / (sample * 2) >= width) {
			sample *= 2;
		}
		return sample;
	}

	private static BitmapFactory.Options options(int sample) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The decoder keeps one pixel in every sample along each side, so a sample of 4 gives a
		// sixteenth of the pixels.
		options.inSampleSize = sample;
		options.inPurgeable = true;
		return options;
	}

	public static Bitmap reduceImage(String path, int width) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
		// outHeight.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		return BitmapFactory.decodeFile(path, options(sampleSize(bounds, width)));
	}

	public static Bitmap reduceImage(byte[] data, int width) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		return BitmapFactory.decodeByteArray(data, 0, data.length, options(sampleSize(bounds, width)));
	}

	public static Bitmap reduceImage(InputStream in, int width) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		// The stream is read to its end (-1) but not closed; closing it stays with the caller.
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return reduceImage(out.toByteArray(), width);
	}

	/**
	 * The file decoded to fit width x height.
	 */
	public static Bitmap getBitmapFromFile(File file, int width, int height) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		int sample = 1;
		// Both sides must stay at or above the target. For example, 800x600 into 200x200: 400x300
		// passes, giving 2, but 200x150 fails on height, so the sample is 2 and the result is
		// 400x300.
		while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options(sample));
	}

	/**
	 * A copy of the bitmap with its corners rounded by pixels.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 gives the output an alpha channel, so the cut corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Clearing to fully transparent makes everything outside the rounded rectangle empty.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps the picture's pixels only where the rounded rectangle was drawn, so the
		// mask must be drawn before the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
