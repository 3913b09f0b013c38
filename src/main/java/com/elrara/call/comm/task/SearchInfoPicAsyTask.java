/*
 * Loads a picture into an ImageView off the UI thread, then resizes the view to fit it.
 * doInBackground looks first in the shared BootApp.maps_search map, keyed by the picture name
 * parsed as a long. When external storage is mounted, it next tries a file of that name under the
 * storage folder, and otherwise downloads the picture over HTTP GET, saving a PNG copy to that
 * file. onPostExecute applies the result only if the view's tag still equals the picture name, and
 * it stores any non-null bitmap in the shared map.
 */
package com.elrara.call.comm.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.Consts_File;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class SearchInfoPicAsyTask extends AsyncTask<Object, Object, Bitmap> {
	/**
	 * Folder for cached picture files; each file is named exactly picName.
	 */
	private static final String IMAGE_PIC_PATH = Consts_File.getDomicallLocation();

	/**
	 * picName must parse as a long, since Long.parseLong is applied to it in both doInBackground
	 * and onPostExecute to form the map key, and it throws NumberFormatException otherwise.
	 */
	private String picName = "";
	private String url;

	private ImageView mImageView;

	public SearchInfoPicAsyTask(ImageView im, String picName, String url) {
		this.picName = picName;
		this.url = url;
		this.mImageView = im;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Object... params) {

		Bitmap mBitmap = null;

		// A memory hit skips disk and network entirely; the map is only filled in onPostExecute.
		if (BootApp.maps_search.containsKey(Long.parseLong(picName))) {
			mBitmap = BootApp.maps_search.get(Long.parseLong(picName));
		} else {

			// With storage mounted, the file cache is used; otherwise the picture is downloaded
			// every time and never written anywhere.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

				File mImageDir = new File(IMAGE_PIC_PATH);

				if (!mImageDir.exists()) {

					mImageDir.mkdirs();
				}

				File mFile = new File(IMAGE_PIC_PATH + "/" + picName);
				// No cached file yet, so the picture is downloaded, decoded and saved under that
				// name.
				if (!mFile.exists()) {

					HttpURLConnection con = null;

					ByteArrayOutputStream bos = null;

					try {

						URL mUrl = new URL(url);

						con = (HttpURLConnection) mUrl.openConnection();

						// 5 s to connect and 3 s per read; a timeout raises an IOException, caught
						// below, and the task returns null.
						con.setConnectTimeout(5000);

						con.setReadTimeout(3000);

						con.setUseCaches(false);

						con.setDoInput(true);

						con.setRequestMethod("GET");

						con.setRequestProperty("Content-Type", "UTF-8");

						con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 60; Windows.NT)");

						int retestCode = con.getResponseCode();

						// Only responses 200, 201 and 202 are read; any other code yields null,
						// which collapses the view in onPostExecute.
						if (retestCode == HttpURLConnection.HTTP_OK || retestCode == HttpURLConnection.HTTP_CREATED || retestCode == HttpURLConnection.HTTP_ACCEPTED) {

							FileOutputStream fos = null;

							try {

								// The empty file is created before decoding, which is why each
								// failure path below deletes it; a leftover file would be taken as
								// a cached picture on the next run.
								mFile.createNewFile();

								InputStream mInputStream = con.getInputStream();

								fos = new FileOutputStream(mFile);

								BitmapFactory.Options options = new BitmapFactory.Options();

								// inMutable exists from API 11 on, hence the version check.
								if (Build.VERSION.SDK_INT > 10) {

									options.inMutable = true;
								}

								options.inPreferredConfig = Bitmap.Config.ARGB_8888;

								// decodeStream returns null when the bytes are not an image; the
								// half-made file is then removed and null returned.
								mBitmap = BitmapFactory.decodeStream(mInputStream, null, options);

								if (mBitmap == null) {

									if (mFile != null && mFile.exists()) {

										mFile.delete();
									}

									mInputStream.close();

									return null;

								} else {

									// cache the downloaded picture on the external storage
									mBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);

									mInputStream.close();
								}

							} catch (IOException e) {
								e.printStackTrace();

								if (mFile != null && mFile.exists()) {

									mFile.delete();
								}

								return null;

							} finally {

								// Closing here releases the file stream on success and on
								// IOException alike.
								if (bos != null) {

									bos.close();
								}

								if (fos != null) {

									fos.close();
								}
							}

						} else {

							return null;
						}

					} catch (MalformedURLException e) {
						e.printStackTrace();

						if (mFile != null && mFile.exists()) {

							mFile.delete();
						}

						return null;

					} catch (ProtocolException e) {
						e.printStackTrace();

						if (mFile != null && mFile.exists()) {

							mFile.delete();
						}

						return null;

					} catch (IOException e) {
						e.printStackTrace();

						if (mFile != null && mFile.exists()) {

							mFile.delete();
						}

						return null;
					}

				} else {

					// A cached file exists, so it is decoded straight from disk with no network
					// call.
					BitmapFactory.Options opts = new BitmapFactory.Options();

					if (Build.VERSION.SDK_INT > 10) {

						opts.inMutable = true;
					}

					mBitmap = BitmapFactory.decodeFile(IMAGE_PIC_PATH + "/" + picName, opts);
				}

			} else {

				// Storage not mounted: the same request is made, but the bitmap is decoded
				// straight from the response and nothing is saved.
				HttpURLConnection con = null;

				ByteArrayOutputStream bos = null;

				try {

					URL mUrl = new URL(url);

					con = (HttpURLConnection) mUrl.openConnection();

					con.setConnectTimeout(5000);

					con.setReadTimeout(3000);

					con.setUseCaches(false);

					con.setDoInput(true);

					con.setRequestMethod("GET");

					con.setRequestProperty("Content-Type", "UTF-8");

					con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 60; Windows.NT)");

					int retestCode = con.getResponseCode();

					if (retestCode == HttpURLConnection.HTTP_OK || retestCode == HttpURLConnection.HTTP_CREATED || retestCode == HttpURLConnection.HTTP_ACCEPTED) {

						try {

							InputStream mInputStream = con.getInputStream();

							BitmapFactory.Options opt = new BitmapFactory.Options();

							if (Build.VERSION.SDK_INT > 10) {

								opt.inMutable = true;
							}

							opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

							mBitmap = BitmapFactory.decodeStream(mInputStream);

							mInputStream.close();

						} catch (IOException e) {
							e.printStackTrace();

							return null;

						} catch (NullPointerException e) {
							e.printStackTrace();

							return null;

						} finally {

							if (bos != null) {

								bos.close();
							}
						}

					} else {

						return null;
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();

					return null;

				} catch (ProtocolException e) {
					e.printStackTrace();

					return null;

				} catch (IOException e) {
					e.printStackTrace();

					return null;
				}
			}
		}

		// The map entry, the decoded file or the fresh download; null whenever decoding produced
		// nothing.
		return mBitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		System.out.println(picName+":"+mImageView.getTag()+":"+mImageView.getTag().equals(picName)+":"+(result==null));
		// The tag holds the name of the picture the view currently wants; if the view was rebound
		// while this task ran, the names differ and the view is left alone, though the bitmap is
		// still cached below.
		if (mImageView.getTag().toString().equals(picName)) {

			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// The view's width-to-height ratio, measured before any resizing.
			float image_scale = (float) mImageView.getWidth() / mImageView.getHeight();

			RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();

			// No picture: a height of 0 collapses the view so no empty box shows.
			if (result == null) {

				mLayoutParams.height = 0;

				mImageView.setLayoutParams(mLayoutParams);

				mImageView.setImageBitmap(null);

			} else {

				// The height comes from the view's width divided by the bitmap's ratio, so FIT_XY
				// stretches without distortion; e.g. a 400 px wide view and a 200x100 bitmap
				// (ratio 2.0) get a height of 200.
				float bitmap_scale = (float) result.getWidth() / result.getHeight();

				if (image_scale >= bitmap_scale) {

					mLayoutParams.width = mImageView.getWidth();

					mLayoutParams.height = (int) (mImageView.getWidth() / bitmap_scale);

					mImageView.setLayoutParams(mLayoutParams);

				} else {

					mLayoutParams.width = mImageView.getWidth();

					mLayoutParams.height = (int) (mImageView.getWidth() / bitmap_scale);

					mImageView.setLayoutParams(mLayoutParams);
				}

				mImageView.setImageBitmap(result);
			}
			
			System.out.println("onPostExecute:"+mImageView.getWidth()+":"+mImageView.getHeight());
		}

		// Only non-null bitmaps are cached, and an existing entry is kept, so the map holds one
		// bitmap per picture id.
		if (result != null && !BootApp.maps_search.containsKey(Long.parseLong(picName))) {

			BootApp.maps_search.put(Long.parseLong(picName), result);
		}
	}

}
