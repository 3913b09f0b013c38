package com.elrara.call.share.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elrara.call.comm.Consts_File;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏: saves what the screen shows as a PNG file and tells the listener its path.
 */
public class ScreenShot {

	public interface OnShootResultListener {
		public void shotResult(String imagePath);
	}

	public static void shoot(Activity activity, OnShootResultListener listener) {
		shoot(activity, listener, null);
	}

	/**
	 * shot: a picture the caller took already (a view that can't be drawn, e.g. a map); null
	 * takes the activity's window.
	 */
	public static void shoot(Activity activity, OnShootResultListener listener, Bitmap shot) {
		Bitmap bitmap = shot;
		if (bitmap == null) {
			View view = activity.getWindow().getDecorView();
			bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
					Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
		}
		File dir = new File(Consts_File.getDomicallLocation());
		dir.mkdirs();
		File file = new File(dir, "screenshot.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (listener != null) {
			listener.shotResult(file.getAbsolutePath());
		}
	}
}
