/*
 * Fetches a picture from a URL on a background thread and hands it to MainLogic as the
 * notification head picture. It follows the same steps as HeadPicAsyTask. When external storage is
 * not mounted, it decodes straight from the HTTP stream. Otherwise it downloads once into a file
 * named picName under the shared Consts_File folder and decodes that file on later runs. The cache
 * here is written as PNG, and onPostExecute forwards only a non-null bitmap, so on failure
 * MainLogic is not called.
 */
package com.elrara.call.comm.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.RemoteViews;

import com.elrara.call.comm.Consts_File;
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

public class NotificationPicAsyTask extends AsyncTask<Object, Object, Bitmap> {
	
	/**
	 * Built from the same expression as in HeadPicAsyTask, so for an equal name both tasks read
	 * one cache file, whichever format wrote it.
	 */
	private static final String IMAGE_PIC_PATH = Consts_File.getDomicallLocation();

	private RemoteViews mRemoteViews;
	private String picName = "";
	private String url;

	public NotificationPicAsyTask(RemoteViews remoteViews, final String name, final String url){
		this.picName = name;
		this.url = url;
		this.mRemoteViews = remoteViews;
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
				// Only 200, 201 and 202 are decoded; other codes return null without an exception.
				if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || 
						responseCode == HttpURLConnection.HTTP_ACCEPTED){
					ByteArrayOutputStream outStream = null;
					try {
						InputStream inputStream = httpUrlConnection.getInputStream();  
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// ARGB_8888 takes 4 bytes per pixel, so a 64 x 64 picture is 16,384 bytes;
						// inMutable is set only above API level 10.
						opts.inPurgeable = true;
						if (Build.VERSION.SDK_INT > 10) {
							opts.inMutable = true;
						}
		                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		                // decodeStream gives null for a body that is not an image, so a 200
		                // response can still yield null.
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
			// An existing file is decoded without any request, so a changed picture at the same
			// URL is not fetched while the file remains.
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
							// The file exists before data arrives, so each failure path deletes
							// it; a leftover empty file would be decoded, and fail, on every later
							// run instead of downloading again.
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
			                // Returning null here still runs the finally blocks that close the
			                // streams and disconnect.
			                if(bitmap == null){
			                	if(imgPicFile != null && imgPicFile.exists()){
			                		imgPicFile.delete();
			                	}
			                	inputStream.close();
			                	return null;
			                }
							// PNG is lossless, so Bitmap.compress ignores the quality value of 80
							// here.
							bitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutputStream);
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
				// Without inPreferredConfig the file decodes with the platform default config; an
				// unreadable file yields null.
				bitmap = BitmapFactory.decodeFile(IMAGE_PIC_PATH + "/" + picName, opts);
			}
		}
		return bitmap;
	}
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		// A null result skips MainLogic entirely, so a failed download changes nothing there.
		if (bitmap != null) {
			MainLogic.getInstance().setNotificitionHeadPic(bitmap);
		} 
	}
}
