/*
 * Posts an in-memory image as a Base64 string in a single URL-encoded form field named "image" and
 * passes the reply text to a Handler. onPreExecute marks the task when
 * AndroidUtils.isNetworkConnected returns false, and doInBackground then returns an empty string.
 * Otherwise doInBackground builds a new DefaultHttpClient for this run, executes the POST and
 * shuts the client down in finally. onPostExecute posts a Message whose what is id and whose obj
 * is the result.
 */
package com.elrara.call.server.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.Base64Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 向服务器发送请求并获取HTTP返回数据的异步任务类
 */
public class UploadPicHttpRequestTask extends AsyncTask<String[], Object, String> {

	private static final String TAG = "HttpRequestTask";
	private String url;
	private int id;
	private Handler mHandler;
	private ByteArrayOutputStream outputStream;
	private boolean isConnectError = false;
	private Context context;

	public UploadPicHttpRequestTask(Context context, String url, Handler mHandler, ByteArrayOutputStream outputStream,
			int id) {
		this.mHandler = mHandler;
		// The stored URL is the base from Constants.getBaseUrl with url appended directly; no
		// separator is added between them.
		this.url = Constants.getBaseUrl(context)+url;
		this.id = id;
		this.outputStream = outputStream;
		this.context =context;
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!AndroidUtils.isNetworkConnected(context)) {
			isConnectError = true;
	    }
	}
	@Override
	protected String doInBackground(String[]... params) {
		System.out.println("isConnectError "+isConnectError);
		if(isConnectError){
			return "";
		}
		String result = "";
		
		HttpClient client = new DefaultHttpClient();

		try {  
			HttpPost request = new HttpPost();   
			request.setHeader("Content-Type","application/x-www-form-urlencoded");
			
			request.setURI(new URI(url));

			List<NameValuePair> urlParam=new ArrayList<NameValuePair>();
			// toByteArray copies the buffered bytes, and UrlEncodedFormEntity then form-encodes
			// the Base64 text again as UTF-8.
			urlParam.add(new BasicNameValuePair("image", Base64Utils.encode(outputStream.toByteArray())));
			request.setEntity(new UrlEncodedFormEntity(urlParam,"UTF-8"));
			
			HttpResponse response = client.execute(request);
			
			HttpEntity entity = response.getEntity();
			
			// Only statuses 200, 201 and 202 are read; any other status leaves result empty
			// without touching the entity.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK 
					||response.getStatusLine().getStatusCode()==HttpStatus.SC_ACCEPTED
					||response.getStatusLine().getStatusCode()==HttpStatus.SC_CREATED) {

				InputStream in = entity.getContent();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count = 0;
				// The reply is collected in 1 KiB chunks and decoded as UTF-8.
				while ((count = in.read(buffer)) != -1) {
					bos.write(buffer, 0, count);
				}
				
				result = new String(bos.toByteArray(), "UTF-8");

				bos.close();
				in.close();
			} 
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}finally{
			try {
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d(TAG, "[onPostExecute] " + result);
		System.out.println(result);
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(id, result));
		}
	}

}
