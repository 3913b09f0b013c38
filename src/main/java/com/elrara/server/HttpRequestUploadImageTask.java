/*
 * Android AsyncTask that uploads one file and some text fields to url as a multipart/form-data
 * POST, then hands the server's reply to a Handler. onPreExecute records whether the network is
 * up. doInBackground writes the file part, then one part per map entry, then the closing boundary.
 * It reads the body of a 200, 201 or 202 response as UTF-8; any other status is logged through
 * ErrorLogic and retried once by calling itself. onPostExecute posts the result as a Message whose
 * what is id. The result is an empty string on failure or when there is no network.
 */
package com.elrara.server;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elrara.call.comm.ErrorLogic;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class HttpRequestUploadImageTask extends AsyncTask<String[], Object, String> {

    private Context context;
    private Map<String, String> maps;
    /**
     * Attempt number shared by every recursive retry. It starts at 1, each failure adds one, and
     * it is never reset, so an instance makes at most two attempts in total.
     */
    private int count = 1;
    private Handler mHandler;
    private int id;
    private static final String TAG = "HttpRequestTask";
    private String url;
    private File mFile;
    private String twoHyphens = "--";
    /**
     * The boundary marks the end of every part, so it must not appear in the file bytes or in any
     * field value.
     */
    private String boundary = "****************fD4fH3gL0hK7aI6";
    private String lineEnd = "\r\n";
    /**
     * Set on the UI thread in onPreExecute and read by doInBackground, which then skips the
     * request and returns an empty string.
     */
    private boolean isConnectError = false;

    public HttpRequestUploadImageTask(Context context, String url,
                                      Handler mHandler, Map<String, String> maps,
                                      File file, int id) {
        this.mHandler = mHandler;
        this.url = url;
        this.maps = maps;
        this.context = context;
        this.id = id;
        mFile = file;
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
        LogUtils.print("isConnectError " + isConnectError);
        if (isConnectError) {
            return "";
        }
        HttpURLConnection coon = null;
        URL serverURL = null;
        try {
            serverURL = new URL(url);
            Log.d(TAG, url);
            LogUtils.print(url);
            coon = (HttpURLConnection) serverURL.openConnection();
            // Fifteen-second limits apply to connecting and to each read.
            coon.setConnectTimeout(15 * 1000);
            coon.setReadTimeout(15 * 1000);
            coon.setUseCaches(false);
            coon.setDoOutput(true);
            coon.setDoInput(true);
            coon.setRequestMethod("POST");
            coon.setRequestProperty("Connection", "keep-alive");
            // The boundary in this header must match the one written between the parts.
            coon.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            String body = "";
            // 拼接文本类型的参数, one part each
            for (Iterator<String> it = maps.keySet().iterator(); it.hasNext(); ) {
                String key = it.next().toString();
                // For a map {uid=7} and boundary B, this gives \r\n--B\r\nContent-Disposition:
                // form-data; name="uid"\r\n\r\n7, before the closing line is added.
                body = body + lineEnd + twoHyphens + boundary + lineEnd
                        + "Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd + lineEnd
                        + maps.get(key);
            }
            // Closing delimiter --B--. With an empty map, body holds only this, and it follows the
            // file bytes directly.
            body = body + lineEnd + twoHyphens + boundary + twoHyphens + lineEnd;
            OutputStream outputStream = coon.getOutputStream();
            // The file part opens the body, so it starts with --boundary and no leading CRLF. The
            // file bytes follow right after the blank line.
            outputStream.write((twoHyphens + boundary + lineEnd
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + mFile.getName() + "\""
                    + lineEnd + "Content-Type: application/octet-stream" + lineEnd + lineEnd).getBytes("UTF-8"));
            try {
                addImageContent(mFile, outputStream);
            } catch (RuntimeException e) {
                // addImageContent wraps read and write failures in a RuntimeException. Unwrapping
                // the IOException here sends them to the IOException handler and its retry.
                if (e.getCause() instanceof IOException) {
                    throw (IOException) e.getCause();
                }
                throw e;
            }
            // 数据输出
            coon.getOutputStream().write(body.getBytes());
            outputStream.flush();
            outputStream.close();
            // 获取数据输入
            int response = coon.getResponseCode();
            // Only 200, 201 and 202 have their response body read. Every other status counts as a
            // failed attempt.
            if (response == HttpURLConnection.HTTP_OK
                    || response == HttpURLConnection.HTTP_CREATED
                    || response == HttpURLConnection.HTTP_ACCEPTED) {
                ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
                InputStream dataInput = coon.getInputStream();
                String content = "";
                int buffLength = 1024;
                byte[] buff = new byte[buffLength];
                while (true) {
                    // Copies the response in 1024-byte chunks until read returns -1 at the end of
                    // the stream.
                    int readLength = dataInput.read(buff, 0, buff.length);
                    if (readLength == -1) {
                        break;
                    }
                    byteOutput.write(buff, 0, readLength);
                }
                if (dataInput != null) {
                    try {
                        dataInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                content = new String(byteOutput.toByteArray(), "UTF-8");
                return content;
            } else {
                ErrorLogic.getInstance().writeError(context, new Exception("response=" + response + ":requestAction = " + serverURL));
                // Trace: the first failure makes count 2 and retries. A second failure makes count
                // 3, which exceeds 2, so an empty string is returned.
                count++;
                if (count > 2) {
                    return "";
                }
                // The retry reuses this instance, including mFile and maps, and runs on the same
                // background thread.
                return doInBackground(params);
            }
        } catch (MalformedURLException e) {
            // Follows the same two-attempt rule as a bad status, with the exception text logged.
            e.printStackTrace();
            ErrorLogic.getInstance().writeError(context, new Exception("MalformedURLException requesturl=" + url + ":" + AndroidUtils.getErrorMsg(e)));
            count++;
            if (count > 2) {
                return "";
            }
            return doInBackground(params);
        } catch (ProtocolException e) {
            e.printStackTrace();
            ErrorLogic.getInstance().writeError(context, new Exception("ProtocolException requesturl=" + url + ":" + AndroidUtils.getErrorMsg(e)));
            count++;
            if (count > 2) {
                return "";
            }
            return doInBackground(params);
        } catch (IOException e) {
            e.printStackTrace();
            ErrorLogic.getInstance().writeError(context, new Exception("IOException requesturl=" + url + ":" + AndroidUtils.getErrorMsg(e)));
            count++;
            if (count > 2) {
                return "";
            }
            return doInBackground(params);
        } finally {
            // Each recursive attempt has its own finally block, so every connection it opened is
            // disconnected once that attempt returns.
            if (coon != null) {
                coon.disconnect();
            }
        }
    }

    /**
     * Streams the file into the request in 4096-byte chunks without loading it whole. The file is
     * closed even when a write fails, and an IOException leaves as the cause of a
     * RuntimeException.
     */
    private void addImageContent(File file, OutputStream out) {
        try {
            int len = 0;
            int bufferSize = 4096;
            byte[] buffer = new byte[bufferSize];
            FileInputStream in = new FileInputStream(file);
            try {
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);

        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.d(TAG, "[onPostExecute] " + result);
        LogUtils.print(result);
        if (this.mHandler != null) {
            // obtainMessage sets what to id and obj to the result, so one Handler can tell several
            // tasks apart by their id.
            Message msg = mHandler.obtainMessage(id, result);
            mHandler.sendMessage(msg);
        }
    }
}
