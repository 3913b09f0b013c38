/*
 * Downloads one file from a URL on a background thread into a music folder and records in
 * SettingPreference whether a copy is present. The folder lies under
 * Consts_File.getDomicallLocation() when external storage is mounted, otherwise under the app
 * cache directory. An existing file with the same name skips the network and just sets the flag to
 * true. Nothing is passed on to onPostExecute.
 */
package com.elrara.call.server.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.elrara.call.comm.Consts_File;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.server.HttpConnectionimpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public class DownLoadMusicAsyTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Used as the file name inside the music folder, so it decides whether an earlier download is
	 * reused.
	 */
	private String picName = "";
	private Context mContext;
	private String url;

	public DownLoadMusicAsyTask(Context mContext, String picName, String url) {
		this.picName = picName;
		this.url = url;
		this.mContext = mContext;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Object doInBackground(Object... params) {
		String userfilePath = "";
		// Any state other than mounted, read-only included, falls back to internal cache storage.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			userfilePath = mContext.getCacheDir().getAbsolutePath();
		} else {
			userfilePath = Consts_File.getDomicallLocation();
		}
		userfilePath += "/";
		File musicfile = new File(userfilePath + "music");
		if (!musicfile.exists()) {
			musicfile.mkdirs();
		}
		File tempf = new File(userfilePath);
		if (!tempf.exists()) {
			tempf.mkdirs();
		}
		// Existence alone counts as done; the contents of a present file are not checked.
		File file = new File(userfilePath + "music" + "/" + picName);
		if (!file.exists()) {
			HttpURLConnection urlConnection;
			try {
				urlConnection = HttpConnectionimpl.getConnection(url, mContext,
						false);
				// 对接Header部分
				urlConnection.setConnectTimeout(5000);
				// Each read may wait 3 s; a stall while copying lands in the inner IOException
				// handler, which deletes the partial file and stores false.
				urlConnection.setReadTimeout(3000);
				urlConnection.setUseCaches(false);
				urlConnection.setDoOutput(false);
				urlConnection.setDoInput(true);

				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty("Content-Type", "UTF-8");
				urlConnection.setRequestProperty("User-Agent",
						"Mozilla/4.0 (compatible; MSIE 60; Windows.NT)");
				int code = urlConnection.getResponseCode();
				// Only 200 to 202 are accepted; any other status returns without touching the file
				// or the preference.
				if (code == 200 || code == 201 || code == 202) {
					InputStream is = null;
					FileOutputStream out = null;
					try {
						file.createNewFile();
						is = urlConnection.getInputStream();
						out = new FileOutputStream(file);

						int temp = 0;
						byte[] buffer = new byte[1024 * 4];
						while ((temp = is.read(buffer)) != -1) {
							out.write(buffer, 0, temp);
						}
						SettingPreference.setIsDownloadMusic(mContext, true);
					} catch (IOException e2) {
						e2.printStackTrace();
						// Removing the partial file matters, because a leftover file would make
						// the next run skip the download and report true.
						file.delete();
						SettingPreference.setIsDownloadMusic(mContext, false);
					} catch (NullPointerException e) {
						e.printStackTrace();
						SettingPreference.setIsDownloadMusic(mContext, false);
					} finally {
						// close can throw IOException, which escapes to the outer catch and is
						// only printed.
						if (out != null) {
							out.close();
						}
						if (is != null) {
							is.close();
						}

					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}
		} else {
			SettingPreference.setIsDownloadMusic(mContext, true);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}

}
