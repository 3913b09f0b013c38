/*
 * Pool job that loads a contact's header image from the database by id and rounds its corners,
 * falling back to a default resource when no bytes exist or loading throws. The result is cached
 * under the id's hashCode string and posted to the supplied Handler as message what 0, so callers
 * can read it from either place.
 */
package com.daltarix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.ImageUtils;
import com.elrara.call.db.OringinalDBOperator;
import com.elrara.call.db.model.Contact;
import com.elrara.call.imagecache.BitmapCache;

public class LocalPicHeadTask implements ThreadPool.Job<Bitmap> {

	private Handler mHandler;
	private String phoneid;
	private Contact mPerson;
	private Context mContext;
	private int defaultResId;

	public LocalPicHeadTask(Context mContext, Handler mHandler, String phoneid,
			Contact person, int defaultResId) {
		this.mHandler = mHandler;
		this.phoneid = phoneid;
		this.mPerson = person;
		this.mContext = mContext;
		this.defaultResId = defaultResId;
	}

	public Bitmap run(ThreadPool.JobContext jc) {
		return runTask();
	}

	public Bitmap runTask() {
		Bitmap mBitmap = null;
		byte[] buffer = null;
		try {
			buffer = OringinalDBOperator.queryContactHeaderImageById(mContext,
					"" + phoneid);
			if (buffer != null) {
				Bitmap tempBitmap = BitmapFactory.decodeByteArray(buffer, 0,
						buffer.length);

				mBitmap = ImageUtils.toRoundCorner(tempBitmap, (int) (72));
			} else {
				mBitmap = BitmapFactory.decodeResource(mContext.getResources(), defaultResId, AndroidUtils.mOptions);
			}

		} catch (Exception e) {
			e.printStackTrace();
			mBitmap = BitmapFactory.decodeResource(mContext.getResources(), defaultResId, AndroidUtils.mOptions);
		}
		// The key is the decimal hashCode of phoneid; for example, a hashCode of 12345 gives
		// "12345", which is the same form UpdateUiRunnable compares against the view tag.
		BitmapCache.getInstance().putBitmap("" + phoneid.hashCode(), mBitmap);
		mHandler.sendMessage(mHandler.obtainMessage(0, mBitmap));

		return mBitmap;
	}

}
