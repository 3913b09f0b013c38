/*
 * Shows a picture in an ImageView, either from a bundled drawable or by queuing a background
 * download from the server. Both methods follow the same path. An empty image name, or the literal
 * text "null", shows the default resource. Otherwise they build a URL from the base URL, an action
 * path and the image name, tag the view with the key, and start a SearchFlowerPicTask only when
 * DownLoadPicQuene.isDownload reports false for that key and view. The small variant checks
 * BitmapCache by key first.
 */
package com.elrara.call.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.imagecache.BitmapCache;
import com.elrara.call.server.task.Constants;
import com.elrara.call.server.task.Constants_Im;
import com.elrara.call.task.SearchFlowerPicTask;
import com.elrara.call.task.ServerPicInterface;
import com.elrara.call.widget.DownLoadPicQuene;
import com.daltarix.AsyTaskLogic;

public class PicDownload {
	private static final String TAG = "PicDownload";
	
	public static SearchFlowerPicTask getSearchFlowerPicTask(Context mContext, ImageView imageView, ServerPicInterface mServerPicInterface, String key, String Image, int defaultHead) {
		SearchFlowerPicTask mSearchFlowerTask = null;
		Bitmap mBitmap = null;
		// The literal string "null" is treated like a missing name, so the default image is shown
		// rather than a request being built for an image called "null".
		if (TextUtils.isEmpty(Image) || Image.equals("null")) {
			mBitmap = BitmapFactory.decodeResource(mContext.getResources(), defaultHead);
			imageView.setImageBitmap(mBitmap);
		} else {
			String download_pic = Constants_Im.getBaseUrl(mContext) + Constants.DOWN_PIC_ACTION + Image;
			LogUtils.debug(TAG, "download_pic " + download_pic);
				
			imageView.setTag(key);
			// Registering the key and view in the queue before starting the task stops a second
			// call for the same pair from starting a duplicate download.
			if (!DownLoadPicQuene.getInstance().isDownload(key, imageView)) {
				DownLoadPicQuene.getInstance().addQueue(key, imageView);
				mSearchFlowerTask = new SearchFlowerPicTask(mContext.getApplicationContext(),
						key, download_pic, mServerPicInterface, null, defaultHead,false);
				AsyTaskLogic.getInstance().addTask(mSearchFlowerTask, null);
			}
		}
		// Null is returned when the default image was shown or a download for the key and view was
		// already queued; callers must allow for that.
		return mSearchFlowerTask;
	}
	
	
	public static SearchFlowerPicTask getSearchFlowerPicTask_small(Context mContext, ImageView imageView,
			ServerPicInterface mServerPicInterface, String key, String Image,int defaultHead) {
		SearchFlowerPicTask mSearchFlowerTask = null;
		Bitmap mBitmap = null;
		// A cached bitmap for the key wins over everything else, so neither a default decode nor a
		// download happens on a cache hit.
		if (BitmapCache.getInstance().getBitmap(key)!=null) {
			imageView.setImageBitmap(BitmapCache.getInstance().getBitmap(key));			
		} else if (TextUtils.isEmpty(Image) || Image.equals("null")) {
			mBitmap = BitmapFactory.decodeResource(mContext.getResources(), defaultHead);
			imageView.setImageBitmap(mBitmap);
			// Caching the default bitmap under the key means the next call for this key is
			// answered by the cache check above, without decoding the resource again.
			BitmapCache.getInstance().putBitmap(key, mBitmap);
		} else {
			String download_pic = Constants_Im.getBaseUrl(mContext) + Constants.DOWN_PIC_ACTION_SMALL + Image;
			LogUtils.debug(TAG, "download_pic small" + download_pic);

			imageView.setTag(key);
			if (!DownLoadPicQuene.getInstance().isDownload(key, imageView)) {
				DownLoadPicQuene.getInstance().addQueue(key, imageView);
				mSearchFlowerTask = new SearchFlowerPicTask(mContext.getApplicationContext(),key, download_pic,
						mServerPicInterface, null,defaultHead, true);
				AsyTaskLogic.getInstance().addTask(mSearchFlowerTask, null);
			
			}
		}
		return mSearchFlowerTask;
	}
}
