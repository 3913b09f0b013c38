/*
 * Runs CropImage under Robolectric on a picture file the test writes itself: saving a 2:1 crop
 * must finish with RESULT_OK and a file of the expected size, and an unreadable picture must
 * cancel at start.
 */
package com.elrara.call.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.valvatro.call.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * CropImage as the avatar and shop screens start it: data is the picture, extras give the ratio
 * and return-data false; they read the result Uri's column 1 as the cropped file's path.
 */
@RunWith(RobolectricTestRunner.class)

public class CropImageTest {

	/**
	 * Builds the start intent with the picture Uri as data and the crop extras; aspectX and
	 * aspectY set the ratio of the crop box.
	 */
	private Intent cropIntent(Uri picture, int aspectX, int aspectY) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class);
		intent.setType("image/*");
		intent.setData(picture);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "JPEG");
		return intent;
	}

	@Test
	public void saveWritesThePictureCroppedToTheAskedRatioWhereTheCallerReadsIt() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(picture);
		// A blank 300x400 PNG: only its size matters for the crop checked below.
		Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// setup() takes the activity through create, start and resume, so the screen is showing
		// before save is clicked.
		Activity crop = Robolectric.buildActivity(CropImage.class, cropIntent(Uri.fromFile(picture), 2, 1))
				.setup().get();
		crop.findViewById(R.id.save).performClick();

		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Uri result = shadowOf(crop).getResultIntent().getData();
		Cursor cursor = crop.getContentResolver().query(result, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		String path = cursor.getString(1);
		cursor.close();
		// The widest 2:1 box is bounded by the 300 width at 300x150, since 150 fits in 400; 0.8 of
		// each side gives the 240x120 asserted below.
		Bitmap cropped = BitmapFactory.decodeFile(path);
		// 2:1 inside a 300x400 picture: four fifths of 300x150
		assertEquals(240, cropped.getWidth());
		assertEquals(120, cropped.getHeight());
	}

	@Test
	public void aPictureThatCannotBeReadCancelsWithoutData() {
		File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.jpg");
		// The file is never created, so the activity is expected to give up during setup itself,
		// before any click.
		Activity crop = Robolectric.buildActivity(CropImage.class, cropIntent(Uri.fromFile(missing), 1, 1))
				.setup().get();

		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		// A cancel carries no result intent at all, not just an empty one.
		assertNull(shadowOf(crop).getResultIntent());
	}
}
