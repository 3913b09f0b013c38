/*
 * Fetches a picture from a URL on a background thread and shows it in an ImageView, also passing
 * it to MainLogic as the notification head picture. doInBackground chooses a path from the
 * external storage state. Without mounted storage it decodes the HTTP stream directly. With
 * storage it uses a file named picName under the Consts_File folder: it downloads the picture and
 * re-encodes it as JPEG when the file is absent, and decodes the file when it is present.
 * onPostExecute runs on the UI thread and applies the result only if the view's tag still equals
 * picName.
 */
package com.elrara.call.comm.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import com.elrara.call.comm.Consts_File;
import com.elrara.call.comm.utils.ImageUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.main.logic.MainLogic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HeadPicAsyTask extends AsyncTask<Object, Object, Bitmap> {
	
	private static final String TAG = "HeadPicAsyTask";
	/**
	 * Resolved once when the class loads, so every task instance writes to and reads from the same
	 * folder.
	 */
	private static final String IMAGE_PIC_PATH = Consts_File.getDomicallLocation();

	private ImageView mImageView;
	private String picName = "";
	private String url;

	public HeadPicAsyTask(ImageView imageView, final String name, final String url){
		this.picName = name;
		this.url = url;
		this.mImageView = imageView;
		LogUtils.debug(TAG, "url " + url);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected Bitmap doInBackground(Object... params) {
		Bitmap bitmap = null;
		// Without external storage the picture is only downloaded, not cached
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL imgURL = null;
			HttpURLConnection httpUrlConnection = null;
			try {
				imgURL = new URL(url);
				httpUrlConnection = (HttpURLConnection) imgURL.openConnection();
				// Connecting may take up to 5,000 ms and each read up to 3,000 ms; a timeout
				// surfaces as an IOException and leaves bitmap null.
				httpUrlConnection.setConnectTimeout(5 * 1000);
				httpUrlConnection.setReadTimeout(3 * 1000);
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setDoOutput(false);
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setRequestMethod("GET");
				httpUrlConnection.setRequestProperty("Content-Type", "UTF-8");
				httpUrlConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 60; Windows.NT)");
				int responseCode = httpUrlConnection.getResponseCode();
				// Only 200, 201 and 202 lead to decoding; any other code returns null without
				// throwing.
				if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || 
						responseCode == HttpURLConnection.HTTP_ACCEPTED){
					ByteArrayOutputStream outStream = null;
					try {
						InputStream inputStream = httpUrlConnection.getInputStream();  
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// ARGB_8888 stores 4 bytes per pixel, so a 200 x 200 picture needs 160,000
						// bytes; inMutable is set only on API levels above 10.
						opts.inPurgeable = true;
						if (Build.VERSION.SDK_INT > 10) {
							opts.inMutable = true;
						}
		                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		                // decodeStream returns null rather than throwing when the body is not an
		                // image, so even a 200 response can end in null.
		                bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
						inputStream.close();
					}catch (IOException e) {  
	                    e.printStackTrace();  
	                    bitmap = null;
	                }catch(NullPointerException ne){
	                	ne.printStackTrace();
	                	bitmap = null;
	                }finally{
	                	if(outStream != null){
	                		outStream.close();
	                	}
	                }
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(httpUrlConnection != null){
					httpUrlConnection.disconnect();
				}
			}
		}else{
			File imgPicFolder = new File(IMAGE_PIC_PATH);
			if(!imgPicFolder.exists()){
				imgPicFolder.mkdirs();
			}
			// picName alone keys the cache: an existing file is decoded without contacting the
			// server, so a new picture at the same URL is not fetched while the old file remains.
			File imgPicFile = new File(IMAGE_PIC_PATH + "/" + picName);
			if(!imgPicFile.exists()){
				URL imgURL = null;
				HttpURLConnection httpUrlConnection = null;
				try {
					imgURL = new URL(url);
					httpUrlConnection = (HttpURLConnection) imgURL.openConnection();
					httpUrlConnection.setConnectTimeout(5 * 1000);
					httpUrlConnection.setReadTimeout(3 * 1000);
					httpUrlConnection.setUseCaches(false);
					httpUrlConnection.setDoOutput(false);
					httpUrlConnection.setDoInput(true);
					httpUrlConnection.setRequestMethod("GET");
					httpUrlConnection.setRequestProperty("Content-Type", "UTF-8");
					httpUrlConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 60; Windows.NT)");
					int responseCode = httpUrlConnection.getResponseCode();
					if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || 
							responseCode == HttpURLConnection.HTTP_ACCEPTED){
						ByteArrayOutputStream outStream = null;
						FileOutputStream fileOutputStream = null;
						InputStream inputStream = null;
						try {
							// The empty file exists before any data arrives, which is why each
							// failure path below deletes it; a leftover file would otherwise be
							// decoded on later runs instead of downloading again.
							imgPicFile.createNewFile();
							inputStream = httpUrlConnection.getInputStream();
							fileOutputStream = new FileOutputStream(imgPicFile);
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inPurgeable = true;
							if (Build.VERSION.SDK_INT > 10) {
								opts.inMutable = true;
							}
			                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			                bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
			                // On an undecodable body the file is removed and null returned; the
			                // finally blocks still run, closing the streams and disconnecting.
			                if(bitmap == null){
			                	if(imgPicFile != null && imgPicFile.exists()){
			                		imgPicFile.delete();
			                	}
			                	inputStream.close();
			                	return null;
			                }
							// The decoded bitmap is re-encoded as JPEG at quality 80 rather than
							// saving the downloaded bytes, so the cached file can differ from the
							// server's copy.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
							inputStream.close();
						}catch (IOException e) {  
		                    e.printStackTrace();  
		                    bitmap = null;
		                    if(imgPicFile != null && imgPicFile.exists()){
		                    	imgPicFile.delete();
		                    }
		                }finally{
		                	if(outStream != null){
		                		outStream.close();
		                	}
		                	if(fileOutputStream != null){
		                		fileOutputStream.close();
		                	}
		                	if(inputStream != null){
		                		inputStream.close();
		                	}
		                }
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					if(imgPicFile != null && imgPicFile.exists()){
                		imgPicFile.delete();
                	}
					bitmap = null;
				} catch (ProtocolException e) {
					e.printStackTrace();
					if(imgPicFile != null && imgPicFile.exists()){
                		imgPicFile.delete();
                	}
					bitmap = null;
				} catch (IOException e) {
					e.printStackTrace();
					if(imgPicFile != null && imgPicFile.exists()){
                		imgPicFile.delete();
                	}
					bitmap = null;
				} finally {
					if(httpUrlConnection != null){
						httpUrlConnection.disconnect();
					}
				}
			}else{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPurgeable = true;
				if (Build.VERSION.SDK_INT > 10) {
					opts.inMutable = true;
				}
				// No inPreferredConfig is set here, so the cached file decodes with the platform
				// default config; an unreadable file yields null.
				bitmap = BitmapFactory.decodeFile(IMAGE_PIC_PATH + "/" + picName, opts);
			}
		}
		return bitmap;
	}
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		// The caller must tag the view with picName before the task finishes; if the view has
		// since been tagged for another picture, the bitmap is dropped and recycled instead of
		// shown.
		if (mImageView.getTag().toString().equals(picName)) {
			mImageView.setDrawingCacheEnabled(true);
			// The previous drawing cache is captured before the image changes so it can be
			// recycled once the new picture is set; it is kept when the download failed.
			Bitmap btp = mImageView.getDrawingCache();
			mImageView.setDrawingCacheEnabled(false);
			if (bitmap != null) {
				mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// The view shows the result of ImageUtils.toRoundCorner, while MainLogic receives
				// the bitmap as decoded.
				mImageView.setImageBitmap(ImageUtils.toRoundCorner(bitmap, 90));
				MainLogic.getInstance().setNotificitionHeadPic(bitmap);
				if ((btp != null) && !btp.isRecycled()) {
					btp.recycle();
				}
			}
		} else {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle(); 
			}
		}
	}
}
