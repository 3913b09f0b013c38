/*
 * Gets one picture as a Bitmap by name, from a local cache file when present or by HTTP GET
 * otherwise. doInBackground picks a cache directory, clears empty or orphaned temp files,
 * downloads into picName_tmp and renames it to picName before decoding, so a half-written download
 * never sits under the final name. onPostExecute passes a non-null bitmap to
 * DownAdvertQuene.setBitmap under the name MImageView queued. The failures it catches end in null.
 */
package com.elrara.call.login.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.elrara.call.comm.Consts_File;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.login.logic.DownAdvertQuene;
import com.elrara.server.HttpConnectionimpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

@SuppressWarnings("deprecation")
public class PicAsyTask_ extends AsyncTask<Object, Object, Bitmap> {

	private static final String TAG = "PicAsyTask_";
	private Context mContext;
	private String picName = "";
	private String url;
	private boolean isRecycle = true;
	/**
	 * Static and shared by every task and by isPicExist; once a task finds storage unmounted it
	 * switches this to the app cache directory for all later users.
	 */
	private static String IMAGE_PIC_PATH = Consts_File.getDomicallLocation();
	
	public PicAsyTask_(ImageView mImageView, String picName, String url) {
		this.picName = picName;
		this.url = url;
		mContext = mImageView.getContext();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Object... params)
			throws NullPointerException {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			IMAGE_PIC_PATH = mContext.getCacheDir().getAbsolutePath();
		}
		File root = new File(IMAGE_PIC_PATH);
		if (!root.exists()) {
			root.mkdirs();
		}
		File file = new File(IMAGE_PIC_PATH + "/" + picName);
		File tmpFile = new File(IMAGE_PIC_PATH + "/" + picName + "_tmp");
		// Zero-length files are treated as missing and removed.
		if (file.exists() && file.length() == 0) {
			file.delete();
		}

		if (tmpFile.exists() && tmpFile.length() == 0) {
			tmpFile.delete();
		}

		// After these checks a missing final file means no temp file either, so the download
		// branch runs exactly when the final file is absent.
		if (!file.exists() && tmpFile.exists()) {
			tmpFile.delete();
		}
		if (!file.exists() && !tmpFile.exists()) {
			try {
				LogUtils.debug(TAG, "pic download url " + url);
				HttpURLConnection httpURLConnection = HttpConnectionimpl
						.getConnection(url, mContext, false);
				// In milliseconds: 5 s to connect, 3 s for each read.
				httpURLConnection.setConnectTimeout(5000); 
				httpURLConnection.setReadTimeout(3000);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setDoOutput(false);
				httpURLConnection.setDoInput(true);
				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.setRequestProperty("Content-Type",
						"UTF-8");
				httpURLConnection
						.setRequestProperty("User-Agent",
								"Mozilla/4.0 (compatible; MSIE 60; Windows.NT)");

				int code = httpURLConnection.getResponseCode();
				// Only 200, 201 and 202 go on; any other status returns null before any file is
				// created.
				if (code != HttpURLConnection.HTTP_OK
						&& code != HttpURLConnection.HTTP_CREATED
						&& code != HttpURLConnection.HTTP_ACCEPTED) {
					return null;
				}
				
				ByteArrayOutputStream bos = null;
				FileOutputStream fos = null;
				InputStream is = null;
				byte[] buffer = new byte[1024 * 4];
				try {
					tmpFile.createNewFile();
					is = httpURLConnection.getInputStream();
					fos = new FileOutputStream(tmpFile);

					int len = -1;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					// The name switches only after the whole body is written. If renameTo fails
					// there is no final file, so decodeFile returns null.
					if (tmpFile.renameTo(file)) {
						tmpFile.delete();
						operDownLoadStatus(picName, 1);
					}
					is.close();
					Bitmap bitmap = BitmapFactory.decodeFile(
							file.getAbsolutePath(), options);
					return bitmap;
				} catch (IOException e) {
					if (file != null && file.exists()) {
						file.delete();
					}
					if (tmpFile != null && tmpFile.exists()) {
						tmpFile.delete();
					}
					e.printStackTrace();
				}catch (NullPointerException e) {
					if (file != null && file.exists()) {
						file.delete();
					}
					if (tmpFile != null && tmpFile.exists()) {
						tmpFile.delete();
					}
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} finally {
					if (bos != null)
						bos.close();
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
					httpURLConnection.disconnect();
				}
			}catch (MalformedURLException e1) {
					// Connection setup failures get the same file cleanup as read failures.
					if (file != null && file.exists()) {
						file.delete();
					}
					if (tmpFile != null && tmpFile.exists()) {
						tmpFile.delete();
					}
					e1.printStackTrace();
			}catch (ProtocolException e1) {
				if (file != null && file.exists()) {
					file.delete();
				}
				if (tmpFile != null && tmpFile.exists()) {
					tmpFile.delete();
				}
				e1.printStackTrace();
			}catch (IOException e1) {
				if (file != null && file.exists()) {
					file.delete();
				}
				if (tmpFile != null && tmpFile.exists()) {
					tmpFile.delete();
				}
				e1.printStackTrace();
			}catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				if (file != null && file.exists()) {
					file.delete();
				}
				if (tmpFile != null && tmpFile.exists()) {
					tmpFile.delete();
				}
			} catch (KeyManagementException e) {
				e.printStackTrace();
				if (file != null && file.exists()) {
					file.delete();
				}
				if (tmpFile != null && tmpFile.exists()) {
					tmpFile.delete();
				}
			}
		} else {
			LogUtils.debug(TAG, "[file exists] " +IMAGE_PIC_PATH + "/" + picName);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPurgeable = true;
			try {
				return BitmapFactory
						.decodeFile(IMAGE_PIC_PATH + "/" + picName,
								opts);
			} catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			}			
		}
		return null;
	}

	private void operDownLoadStatus(String picName, int downloadStatus) {
		
	}

	private void operDownLoadBitmap(Bitmap result) {
		if (DownAdvertQuene.getInstance().setBitmap(picName, result, null)) {
			LogUtils.debug(TAG, "set user head exist");
		}
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// A null result from a failed download or decode is not passed to the queue.
		if (result != null) {
			operDownLoadBitmap(result);
			operDownLoadStatus(picName, 0);
		}
	}
	/**
	 * Checks existence only under the current IMAGE_PIC_PATH, so a zero-length file counts as
	 * present.
	 */
	public static boolean isPicExist(String picName) {
		File file = new File(IMAGE_PIC_PATH + "/" + picName);

		return file.exists();
	}
	
	public void setRecycle(boolean isRecycle) {
		this.isRecycle = isRecycle;
	}
 public interface  DownLoadStatus {
	 void downloadStatus(String key, int status);
 }
}
