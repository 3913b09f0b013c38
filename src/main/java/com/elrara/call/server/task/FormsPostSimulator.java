/*
 * Sends a multipart/form-data POST over HttpURLConnection as an AsyncTask and passes the reply
 * text to a Handler. onPreExecute records whether the network is down. doInBackground opens the
 * connection and streams an "advice" text part and an optional "image" file part. endPost then
 * writes the closing delimiter, reads the reply and disconnects. The write methods share the
 * output stream opened by openHttpConnection, so they must run after it and before endPost.
 * onPostExecute may add the uploaded file path to a JSON reply and posts the result as a Message.
 */
package com.elrara.call.server.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class FormsPostSimulator extends AsyncTask<Object, Object, String> {
	
	protected static final String TAG = "FormsPostSimulator";
	protected int requestId;
	protected String body;
	protected String mFile;
	
	private String action;
	/**
	 * Set on the UI thread in onPreExecute and read in doInBackground, which then skips the
	 * request and returns an empty string.
	 */
	protected boolean isConnectError = false;
	protected HttpURLConnection conn;
	private ByteArrayOutputStream byteArrayOStream;
	private OutputStream oStream;
	private InputStream iStream;
	private String endPostBoundary;
	private String formsBoundary;
	private String keyValueBoundary;
	private String confirmBoundary;
	private String boundary;
	private URL url;
	protected int sendId = -1;
	private Context mContext;
	protected Handler mHandler;
	
	public FormsPostSimulator() {}
	
	public FormsPostSimulator(Context mContext, Handler mHandler, String body, String url, String file, int id) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.body = body;
		this.mFile = file;
		this.requestId = id;
		this.action = url;
		// Each part opens with CRLF, two dashes and the boundary, and its headers end with a blank
		// line (CRLF CRLF). The next delimiter's leading CRLF ends the previous value, and the
		// final delimiter adds two trailing dashes.
		boundary = "---------------------------123821742118716";
		formsBoundary = "\r\n--" + boundary + "\r\n";
		endPostBoundary = "\r\n--" + boundary + "--\r\n";
		keyValueBoundary = "\r\n\r\n";
		confirmBoundary = "\r\n";
	}

	private void setUrl(String url) throws MalformedURLException {
		this.url = new URL(url);
	}

	public String getBoundary() {
		return boundary;
	}

	/**
	 * Call this before openHttpConnection, because the Content-Type header copies boundary at that
	 * moment and a later change would make the body delimiters disagree with it.
	 */
	public void setBoundary(String boundary) {
		this.boundary = boundary;
		formsBoundary = "\r\n--" + boundary + "\r\n";
		endPostBoundary = "\r\n--" + boundary + "--\r\n";
	}


	public void openHttpConnection() throws IOException, NoSuchAlgorithmException,
			KeyManagementException {
		if (!TextUtils.isEmpty(action))
			url = new URL(action);

		LogUtils.debug(TAG, "action" + action);
		
		conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("User-Agent", "Android");
		conn.setRequestProperty("Connection", "Keep-Alive");
		
		// Getting the output stream starts the connection, so every request property must be set
		// above this line; the stream is kept for the write methods and closed by
		// closeHttpConnection.
		oStream = conn.getOutputStream();
	}

	public void writeTextForm2Server(String key, String value)
			throws UnsupportedEncodingException, IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(formsBoundary)
				.append("Content-Disposition: form-data; name=").append("\"")
				.append(key).append("\"").append(keyValueBoundary)
				.append(value);
		// A text part is its delimiter, a Content-Disposition header naming the field, a blank
		// line and the value, all in UTF-8; the value needs no terminator because the next
		// delimiter starts with CRLF.
		oStream.write(sb.toString().getBytes("utf-8"));
	}

	public void writeFileForm2Server(String key, String fileType,
			String filePath) throws UnsupportedEncodingException, IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(formsBoundary)
				.append("Content-Disposition: form-data; name=").append("\"")
				.append(key).append("\"; filename=")
				.append("\"")
				.append((filePath.lastIndexOf(File.separator) > -1 ? filePath.substring(filePath.lastIndexOf(File.separator) + 1) : filePath))
				.append("\"").append(confirmBoundary).append("Content-Type: ")
				.append(fileType).append(keyValueBoundary);
		oStream.write(sb.toString().getBytes("utf-8"));

		File file = new File(filePath);
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		// The file is copied in 64 KiB chunks, and the input stream is closed even when a write
		// fails.
		byte[] bufferOut = new byte[64 * 1024];
		int bytes = 0;
		try {
			while ((bytes = in.read(bufferOut)) != -1) {
				oStream.write(bufferOut, 0, bytes);
			}
		} finally {
			in.close();
		}
	}
	
	public void writeEndBoundery2Server() throws UnsupportedEncodingException, IOException{
		oStream.write(endPostBoundary.getBytes("utf-8"));
		oStream.flush();
	}
	// return responsebody.
	
	public String getResponse() throws IOException {
		iStream = conn.getInputStream();
		byteArrayOStream = new ByteArrayOutputStream();
		// Reads the body one byte at a time until end of stream, then decodes it with the platform
		// default charset rather than UTF-8.
		for (int c; ((c = iStream.read()) != -1);) {
			byteArrayOStream.write(c);
		}
		
		return new String(byteArrayOStream.toByteArray());
	}

	public int getResponseCode() throws IOException {
		return conn.getResponseCode();
	}

	private void closeOutputStream() throws IOException {
		oStream.close();
	}

	private void closeInputStream() throws IOException {
		if (iStream != null) {
			iStream.close();
		}
	}

	public void closeHttpConnection() throws IOException {
		// iStream is set only by getResponse; it is closed only once it has been set.
		closeInputStream();
		closeOutputStream();
		conn.disconnect();
	}
	
	/**
	 * Resets the separators to the default boundary before connecting; because openHttpConnection
	 * prefers a non-empty action, the url argument takes effect only when action is empty.
	 */
	public void startPostForms2Server(String url) throws IOException, KeyManagementException, NoSuchAlgorithmException {
		boundary = "---------------------------123821742118716";
		formsBoundary = "\r\n--" + boundary + "\r\n";
		endPostBoundary = "\r\n--" + boundary + "--\r\n";
		keyValueBoundary = "\r\n\r\n";
		confirmBoundary = "\r\n";
		
		setUrl(url);
		openHttpConnection();
	}
	
	/**
	 * The finally block disconnects whether or not reading the reply succeeds.
	 */
	public String endPost() throws IOException {
		writeEndBoundery2Server();
		try {
			return getResponse();
		} finally {
			closeHttpConnection();
		}
	}

	public static void main(String[] args) {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(!AndroidUtils.isNetworkConnected(mContext,false)){
			isConnectError = true;
	    }
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String doInBackground(Object... params) {
		if(isConnectError){
			return "";
		}
		String result = "";
		// An IOException while connecting, writing or reading leaves result as the empty string.
		try {
			try {
				openHttpConnection();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			writeTextForm2Server("advice", body);
			if (!TextUtils.isEmpty(mFile)) {
				LogUtils.debug(TAG, "[doInBackground]" + mFile);
				writeFileForm2Server("image", "application/octet-stream", mFile);
			}
			result = endPost();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			result = "";
		}
		
		// This applies only to a non-empty file path posted to an action containing "sendMsg" but
		// not "holdtime". The reply is then parsed as JSON and given an "oldfilename" entry
		// holding the local path; a reply that is not JSON, e.g. the empty string after a failure,
		// passes through unchanged.
		if(!TextUtils.isEmpty(mFile) && !TextUtils.isEmpty(action) 
				&& action.contains("sendMsg") && !action.contains("holdtime")){
			try {
				JSONObject obj = null;
				obj = new JSONObject(result);
				obj.put("oldfilename", mFile);
				result = obj.toString();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		LogUtils.debug(TAG,"[onPostExecute] " + result);
		
		if (mHandler != null) {
			// what carries requestId, arg1 carries sendId (-1 unless assigned), arg2 is -1, and
			// obj is the result string.
			mHandler.sendMessage(mHandler.obtainMessage(requestId, sendId, -1, result));
		
		}
		return;
	}
}
