/*
 * Runnable that shows a loaded header bitmap in an ImageView, or the default bitmap when it is
 * null. It acts only when the view is visible and its String tag equals the hashCode string of the
 * phone id, so a view whose tag now names a different id is left unchanged. setPhoneid must be
 * called before run whenever the view is visible, because the tag comparison dereferences phoneid.
 */
package com.daltarix;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;

public class UpdateUiRunnable implements Runnable {
	private static final String TAG = "UpdateUiRunnable";
	private ImageView headImageView;
	private String phoneid;
	private Bitmap defaultBitmap;
	private Bitmap mBitmap;

	public UpdateUiRunnable(ImageView headImageView, Bitmap defaultBitmap) {
		this.defaultBitmap = defaultBitmap;
		this.headImageView = headImageView;
	}

	@Override
	public void run() {
		if (headImageView != null
				&& headImageView.getVisibility() == View.VISIBLE) {
			if (headImageView.getTag() != null
					&& headImageView.getTag() instanceof String
					&& headImageView.getTag().toString()
							.equals("" + phoneid.hashCode())) {

				LogUtils.debug(TAG, "contact head is contains head ack "
						+ (mBitmap == null));

				if (mBitmap == null) {
					AndroidUtils.loadBitmap(headImageView, defaultBitmap);
				} else {
					AndroidUtils.loadBitmap(headImageView, mBitmap);
				}
			}
		} else {
			LogUtils.debug(TAG, "headImageView is null or isinvisiable");
		}
	}

	public void setPhoneid(String phoneid) {
		this.phoneid = phoneid;
	}

	public void setBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

}
