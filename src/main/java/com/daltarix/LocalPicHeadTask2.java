/*
 * Pool job that returns a contact's rounded header image by photo id and checks the shared
 * BitmapCache first. On a miss it reads the image bytes from the database, then decodes and rounds
 * them. It caches the result under the id's hashCode string and reports it through the optional
 * LoadLocalPic callback. A cache hit returns without notifying the callback.
 */
package com.daltarix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elrara.call.comm.utils.ImageUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.db.OringinalDBOperator;
import com.elrara.call.imagecache.BitmapCache;

public class LocalPicHeadTask2 implements ThreadPool.Job<Bitmap> {
	private static final String TAG = "LocalPicHeadTask2";
	private LoadLocalPic mLoadLocalPic;
	private String phoneid;
	private Context mContext;

	public LocalPicHeadTask2(Context mContext, LoadLocalPic mLoadLocalPic,
			String phoneid) {
		this.mLoadLocalPic = mLoadLocalPic;
		this.phoneid = phoneid;
		this.mContext = mContext;
	}

	public Bitmap runTask() {
		Bitmap mBitmap = null;
		byte[] buffer = null;
		if (BitmapCache.getInstance().contains("" + phoneid.hashCode())) {
			mBitmap = BitmapCache.getInstance().getBitmap("" + phoneid.hashCode());
		} else {
			try {
				buffer = OringinalDBOperator.queryContactHeaderImageByPhotoId(
						mContext, phoneid);
				if (buffer != null) {
					Bitmap tempBitmap = BitmapFactory.decodeByteArray(buffer, 0,
							buffer.length);
					mBitmap = ImageUtils.toRoundCorner(tempBitmap, (int) (72));
				}
	
			} catch (Exception e) {
				e.printStackTrace();
			}
			// There is no default-image fallback here: putBitmap and the callback receive null
			// when no bytes exist or decoding throws.
			BitmapCache.getInstance().putBitmap("" + phoneid.hashCode(), mBitmap);
			LogUtils.debug(TAG, "" + (mLoadLocalPic != null));
			if (mLoadLocalPic != null) {
				mLoadLocalPic.loadLocalPicSucc(phoneid, mBitmap);
			}
		}
		return mBitmap;
	}

	public Bitmap run(ThreadPool.JobContext jc) {
		return runTask();
	}

	/**
	 * Replaces the callback; passing null stops later notifications from misses.
	 */
	public void setLoadLocalPic(LoadLocalPic mLoadLocalPic) {
		this.mLoadLocalPic = mLoadLocalPic;
	}

	/**
	 * Called only after a cache miss has been loaded, with the id as given and a bitmap that may
	 * be null.
	 */
	public interface LoadLocalPic {
		public void loadLocalPicSucc(String phoneId, Bitmap bitmap);
	}

}
