/*
 * Downloads a contact's head image over HTTP on a thread-pool job, keeps a scaled PNG copy on
 * disk, and delivers the bitmap to a callback. run() calls runTask(), which decodes the on-disk
 * copy when it already exists and otherwise fetches, decodes, writes, rescales and rewrites the
 * file. run() then falls back to the default resource, stores the result in BitmapCache under
 * picName and notifies the callback. cancel() may be called from another thread: it sets a
 * volatile flag that runTask and run check between steps, drops the callback and disconnects any
 * open connection.
 */
package com.elrara.call.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.elrara.call.IMConst;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.ImageUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.db.model.Contact;
import com.elrara.call.imagecache.BitmapCache;
import com.daltarix.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 获取服务器端头像的task
 */
public class ServerPicHeadTask implements ThreadPool.Job<Bitmap> {

	private static final String TAG = "ServerPicHeadTask";
	/**
	 * Volatile because cancel() clears it from another thread; run() reads it once into a local.
	 */
	private volatile ServerPicInterface mServerPicHeadInterface = null;
	private int defaultResId;
	private Context mContext;
	private String picName;
	private String url;
	private volatile boolean isCancel = false;
	/**
	 * Published so cancel() can disconnect a request that is still in flight.
	 */
	private volatile HttpURLConnection httpURLConnection = null;

	public ServerPicHeadTask(Context context, String picName, String url,
			ServerPicInterface mServerPicHeadInterface, Contact person,
			int defaultResId) {
		this.mServerPicHeadInterface = mServerPicHeadInterface;
		this.picName = picName;
		this.mContext = context;
		this.url = url;
		this.defaultResId = defaultResId;
	}

	/**
	 * Returns null for an empty url or picName, on cancellation, on a failed download or on an
	 * undecodable file; run() then substitutes the default image.
	 */
	public Bitmap runTask() {
		if (TextUtils.isEmpty(url)) {
			return null;
		}

		if (TextUtils.isEmpty(picName)) {
			return null;
		}

		if (isCancel == true)
			return null;

		File targetDir = new File("");
		if (!targetDir.exists()) {
			targetDir.mkdirs();
		}

		LogUtils.debug(TAG, "[runTask] picName " + picName);
		File file = new File(IMConst.getHeadFile(mContext, picName));
		// An existing file is treated as a finished download, so the network is skipped.
		if (!file.exists()) {
			try {
				URL url = new URL(this.url);
				LogUtils.debug(TAG, "[runTask] url " + this.url);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setConnectTimeout(5000);// 设置连接超时
				httpURLConnection.setReadTimeout(3000);// 设置读取超时
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setDoOutput(false);
				httpURLConnection.setDoInput(true);
				httpURLConnection.setRequestMethod("GET");// 请求方式为GET
				httpURLConnection.setRequestProperty("Content-Type", "UTF-8");
				httpURLConnection
						.setRequestProperty("User-Agent",
								"Mozilla/4.0 (compatible; MSIE 60; Windows.NT)");

				int code = httpURLConnection.getResponseCode();
				// Only 200, 201 and 202 are accepted; the file has not been created yet, so
				// nothing needs deleting.
				if (code != HttpURLConnection.HTTP_OK
						&& code != HttpURLConnection.HTTP_CREATED
						&& code != HttpURLConnection.HTTP_ACCEPTED) {
					return null;
				}
				if (isCancel == true)
					return null;
				ByteArrayOutputStream bos = null;
				FileOutputStream fos = null;
				Bitmap bitmap = null;
				InputStream bs = null;

				try {
					// The file exists from here on, so every failure path below deletes it to keep
					// an empty or partial file from being read as cached later.
					file.createNewFile();
					bs = httpURLConnection.getInputStream();
					fos = new FileOutputStream(file);
					Bitmap bit = null;
					BitmapFactory.Options options = new BitmapFactory.Options();
					// 指定解码后的bitmap为可变的
					if (Build.VERSION.SDK_INT > 10) {options.inMutable = true;}
					options.inPurgeable = true;
					bit = BitmapFactory.decodeStream(bs, null, options);
					if (bit == null) {
						fos.close();
						file.delete();
						return null;
					}
					// Writes the full-size image first because reduceImage reads from a file path;
					// PNG is lossless, so the quality value has no effect.
					bit.compress(Bitmap.CompressFormat.PNG, 80, fos);
					fos.close();

					// Rescales the file just written to a 75 dp target, then overwrites the file
					// so the disk cache holds only the small version.
					bitmap = ImageUtils.reduceImage(file.getAbsolutePath(),AndroidUtils.dip2px(mContext, 75));
					fos = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					if (!file.exists()) {
						file.createNewFile();
					}
					// Frees the full-size decode; only the scaled bitmap is returned.
					if(bit != null && !bit.isRecycled()){
						bit.recycle();
					}
					fos.close();
					bs.close();

					return bitmap;
				} catch (IOException e) {
					e.printStackTrace();
					if (file != null && file.exists()) {
						file.delete();
					}
					return null;
				} finally {
					if (bos != null) {
						bos.close();
					}
					if (bs != null) {
						bs.close();
					}
					if (fos != null) {
						fos.close();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				if (file != null && file.exists()) {
					file.delete();
				}
				return null;
			} catch (ProtocolException e) {
				e.printStackTrace();
				if (file != null && file.exists()) {
					file.delete();
				}
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				if (file != null && file.exists()) {
					file.delete();
				}
				return null;
			} finally {
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			}
		} else {
			// decodeFile yields null for an unreadable file, which run() replaces with the default
			// resource.
			if (isCancel == true)
				return null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPurgeable = true;
			if(Build.VERSION.SDK_INT > 10){opts.inMutable = true;}
			Bitmap bm = BitmapFactory.decodeFile(IMConst.getHeadFile(mContext, picName), opts);
			return bm;
		}
	}

	@Override
	public Bitmap run(ThreadPool.JobContext jc) {
		Bitmap bitmap = null;
		if (isCancel == true)
			return null;
		Bitmap b = runTask();
		if (b == null) {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					defaultResId);
		} else {
			bitmap = b;
		}
		LogUtils.debug(TAG, "[head download over]");
		// The bitmap is cached before the second cancel check, so a task cancelled during the
		// download still fills the cache.
		BitmapCache.getInstance().putBitmap("" + picName, bitmap);
		if (isCancel == true)
			return null;

		// Local copy so a concurrent cancel() nulling the field between the check and the call
		// cannot cause a NullPointerException.
		ServerPicInterface callback = mServerPicHeadInterface;
		if (callback != null) {
			callback.handleResult(bitmap, picName);
		}
		return bitmap;
	}

	public void cancel() {
		isCancel = true;
		mServerPicHeadInterface = null;
		HttpURLConnection connection = httpURLConnection;
		if (connection != null) {
			connection.disconnect();
		}
	}
}
