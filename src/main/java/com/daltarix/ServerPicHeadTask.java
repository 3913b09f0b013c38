/*
 * Pool job that fetches a contact header image from a URL, keeps a PNG copy on disk under picName,
 * and delivers a rounded version through the BitmapCache and a Handler message. run calls runTask,
 * which reads the saved file if it exists or otherwise downloads, scales and saves the image. run
 * then rounds the result or substitutes a default resource. cancel sets a flag that is checked
 * between steps and disconnects any open connection, so a cancelled run returns null and posts
 * nothing.
 */
package com.daltarix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.elrara.call.comm.Consts_File;
import com.elrara.call.comm.utils.DisplayMetricsUtils;
import com.elrara.call.comm.utils.ImageUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.db.model.Contact;
import com.elrara.call.imagecache.BitmapCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class ServerPicHeadTask implements ThreadPool.Job<Bitmap> {
	private final static String TAG = "ServerPicHeadTask";

	/**
	 * Resolved once at class load and used only when external storage is mounted; otherwise the
	 * app cache directory is used.
	 */
	private static final String IMAGE_PIC_PATH = Consts_File
			.getDomicallLocation();
	private Context mContext;
	private String url;

	private String picName;
	private Handler mHandler;

	private int defaultResId;

	/**
	 * Set by cancel and checked before downloading, after the response code, before reading a
	 * saved file, and before posting.
	 */
	private boolean isCancel = false;
	/**
	 * Held in a field so cancel can disconnect the request from another thread.
	 */
	private HttpURLConnection httpURLConnection = null;

	public ServerPicHeadTask(Context mContext, String picName, String url,
			Handler mHandler, Contact person, int defaultResId) {
		this.mHandler = mHandler;
		this.picName = picName;
		this.mContext = mContext;
		this.url = url;
		this.defaultResId = defaultResId;

	}

	/**
	 * Loads the picture from the local file, downloading and saving it first
	 * when the file does not exist yet.
	 */
	public Bitmap runTask() {
		Bitmap mBitmap = null;
		// An empty url, an empty picName or an early cancel each yield null here, which run turns
		// into the default resource.
		if (!TextUtils.isEmpty(url)) {
			if (!TextUtils.isEmpty(picName)) {
				if (!isCancel) {
					InputStream is = null;
					httpURLConnection = null;
					String targetPath = "";
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						targetPath = mContext.getCacheDir().getAbsolutePath();
					} else {
						targetPath = IMAGE_PIC_PATH;
					}

					File file = new File(targetPath);
					if (!file.exists()) {
						file.mkdirs();
					}

					LogUtils.debug(TAG, "[runTask] picName " + picName);
					// The file name is picName, so an image already on disk is reused without any
					// network request.
					file = new File(targetPath + "/" + picName);
					if (!file.exists()) {
						try {
							URL url = new URL(this.url);
							httpURLConnection = (HttpURLConnection) url
									.openConnection();
							httpURLConnection.setConnectTimeout(5 * 1000);
							httpURLConnection.setReadTimeout(3 * 1000);
							httpURLConnection.setUseCaches(false);
							httpURLConnection.setDoOutput(false);
							httpURLConnection.setDoInput(true);
							httpURLConnection.setRequestMethod("GET");
							httpURLConnection.setRequestProperty(
									"Content-Type", "UTF-8");
							httpURLConnection
									.setRequestProperty(
											"User-Agent",
											"Mozilla/4.0 (compatible; MSIE 60; Windows.NT)");
							int code = httpURLConnection.getResponseCode();

							// Only 200, 201 and 202 count as success; any other code leaves
							// mBitmap null and writes no file.
							if (code == 200 || code == 201 || code == 202) {

								if (isCancel) {
									mBitmap = null;
								} else {
									FileOutputStream bos = null;
									try {
										file.createNewFile();
										is = httpURLConnection
												.getInputStream();
										bos = new FileOutputStream(file);
										BitmapFactory.Options opts = new BitmapFactory.Options();
										if(Build.VERSION.SDK_INT > 10) {
											opts.inMutable = true;
										}
										opts.inPurgeable = true;
										opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
										// The target size is 90 dp in pixels; for example, density
										// 2.0 gives 180.
										mBitmap = ImageUtils
												.reduceImage(
														is,
														(int) (90 * DisplayMetricsUtils
																.getDisplayMetrics().density));
										// The copy is saved as PNG, which is lossless, so the
										// quality value 80 has no effect.
										if (mBitmap != null && bos != null) {
											mBitmap.compress(
													Bitmap.CompressFormat.PNG,
													80, bos);
										}
									} catch (IOException e1) {
										mBitmap = null;
										e1.printStackTrace();
									} finally {
										if (bos != null) {
											bos.close();
										}
										// A failed decode or write removes the file, so the next
										// run downloads again instead of reading a broken image.
										if (mBitmap == null) {
											file.delete();
										}
									}
								}
							}
						} catch (MalformedURLException e) {
							mBitmap = null;
							e.printStackTrace();
						} catch (ProtocolException e) {
							mBitmap = null;
							e.printStackTrace();
						} catch (IOException e) {
							mBitmap = null;
							e.printStackTrace();
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// The connection is disconnected on success and on every caught
							// failure.
							if (httpURLConnection != null) {
								httpURLConnection.disconnect();
							}
						}
					} else {
						if (isCancel) {
							mBitmap = null;
						} else {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inPurgeable = true;
							// An existing file is decoded with the same 90 dp target used for a
							// fresh download.
							mBitmap = ImageUtils
									.getBitmapFromFile(
											file,
											(int) (90 * DisplayMetricsUtils
													.getDisplayMetrics().density),
											(int) (90 * DisplayMetricsUtils
													.getDisplayMetrics().density));
						}
					}
				} else {
					mBitmap = null;
				}
			} else {
				mBitmap = null;
			}
		} else {
			mBitmap = null;
		}
		return mBitmap;
	}

	@Override
	public Bitmap run(ThreadPool.JobContext jc) {

		Bitmap mBitmap = null;
		if (isCancel) {
			mBitmap = null;
		} else {
			 Bitmap tempBitmap = runTask();

			// Any null from runTask becomes the default resource, so an uncancelled run posts a
			// placeholder rather than nothing.
			if (tempBitmap == null) {
				 mBitmap = BitmapFactory.decodeResource(mContext.getResources(), defaultResId);
			} else {
				// The corner radius is 72 dp in pixels, for example 144 at density 2.0; the
				// unrounded bitmap is then recycled because only the rounded result is cached and
				// posted.
				mBitmap = ImageUtils
						.toRoundCorner(
								tempBitmap,
								(int) (72 * DisplayMetricsUtils
										.getDisplayMetrics().density));
				tempBitmap.recycle();
				tempBitmap = null;
			}

			// The key is picName itself, not its hashCode, and the cache is filled even if cancel
			// arrives after this point.
			BitmapCache.getInstance().putBitmap("" + picName, mBitmap);
			// A cancel during loading leaves the cache filled but suppresses the message and
			// returns null.
			if (isCancel) {
				mBitmap = null;
			} else {
				mHandler.sendMessage(mHandler
						.obtainMessage(0, mBitmap));
		}

			
		}

		return mBitmap;

	}

	/**
	 * The flag is set first so later checks see it, then any connection currently held in the
	 * field is closed.
	 */
	public void cancel() {
		isCancel = true;
		if (httpURLConnection != null) {
			httpURLConnection.disconnect();
		}

	}

}
