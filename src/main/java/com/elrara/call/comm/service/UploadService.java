/*
 * Uploads small log files from the ERROR_PATH "/logs" folder to a log server on a background
 * HandlerThread, deleting each file once the server accepts it. A start intent with the upload
 * action schedules a folder scan (message 1) one second later. The scan queues one upload message
 * (message 0) per file, and each upload runs on the same thread. Account.getNew selects both the
 * upload URL, fixed in onCreate, and the upload method (raw body or form fields), so both checks
 * must agree.
 */
package com.elrara.call.comm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elrara.call.comm.ErrorLogic;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.server.task.FormsPostSimulator;
import com.elrara.server.HttpConnectionimpl;
import com.elrara.sip.Account;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadService extends Service {

    /**
     * Read only by upload_http_new: when true, the level field becomes 10 or 11 instead of 1 or 2.
     */
    public static boolean isIm = false;

    /**
     * Its looper runs UploadHandler, so the scan and every upload happen off the main thread, one
     * at a time.
     */
    private HandlerThread mHandlerThread;
    
    private UploadHandler mHandler;
    
    private static String ERROR_PATH = ErrorLogic.ERROR_PATH;
    
    /**
     * Empty until onCreate sets it, and every upload method builds its request from it.
     */
    private static String UPLOADURL = "" ;
    
    private static final String TAG = "UploadService";
    
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service only works through startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("onCreate");  
        if(mHandlerThread == null){
            mHandlerThread = new HandlerThread("uploadservice");
            mHandlerThread.start();  
        }
        // Must follow mHandlerThread.start(), because getLooper returns null for a thread that has
        // not been started.
        if(mHandler == null){
            mHandler = new UploadHandler(mHandlerThread.getLooper());
        }
        // Old mode posts to base + "/LogServer/UploadFile"; new mode posts to
        // "/external/uploadLog.action" with the agent as a query parameter.
        if(!Account.getInstance().getNew(getApplicationContext())){
        	UPLOADURL = Account.getInstance().getUploadurl(this)+"/LogServer/UploadFile";
        }else{
        	UPLOADURL = Account.getInstance().getUploadurl(this)+"/external/uploadLog.action?agent="+DomicallPreference.getAgent(getApplicationContext());
        }
        LogUtils.debug(TAG, "[UPLOADURL] "+UPLOADURL);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("onStartCommand uploadService");
        uploadFile(intent);
        return super.onStartCommand(intent, flags, startId);
    }
    
    private synchronized void uploadFile(Intent intent){
        // Only the "com.elrara.call.upload" action starts a scan. A null intent, which a
        // restarted service may receive, is ignored.
        if(intent != null && intent.getAction() != null && intent.getAction().equals("com.elrara.call.upload")){
            // Dropping any pending scan before posting a new one merges bursts: two starts 300 ms
            // apart give a single scan about one second after the second start.
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }
    
    class UploadHandler extends Handler {

        public UploadHandler(Looper mLooper) {
            super(mLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // obj carries the File queued by the scan in case 1.
            case 0:
                if(!Account.getInstance().getNew(getApplicationContext())){
                	upload_http_old(UploadService.this, (File)msg.obj);
                }else{
                	upload_http_new(UploadService.this, (File)msg.obj);
                }
                break;
            case 1:
                File file = new File(ERROR_PATH+"/logs");
                // listFiles returns null when the folder is missing or is not a directory, so the
                // scan then does nothing.
                File[] files = file.listFiles();
                if(files != null){
                    for(File f : files){
                        // Files over 51200 bytes are only logged and stay on disk, so every later
                        // scan skips them again.
                        if(f.length() > 50*1024){
                        	LogUtils.debug(TAG, "file is large "+f.getName());
                        }else{
                        	// Each file becomes its own message, processed after this scan
                        	// returns, in listing order.
                        	mHandler.sendMessage(mHandler.obtainMessage(0, f));
                        }
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Sends the file's raw bytes as the POST body, with its name in a "filename" header, and
     * deletes it only on HTTP 200. Returns the status code, or -1 on any exception.
     */
    private synchronized int upload_http_old(Context context, File file){
        System.out.println(file.getName());
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = HttpConnectionimpl.getConnection(UPLOADURL ,getApplicationContext(), false);
            // 设置为POST
            conn.setRequestMethod("POST");
            // 设置超时时间
            conn.setConnectTimeout(10 * 1000);
            // 设置读取超时时间
            conn.setReadTimeout(10 * 1000);
            
            // 头域
            conn.setRequestProperty("filename", file.getName());
            conn.setRequestProperty("type", "android");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setDefaultUseCaches(false);
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Accept-Language", "zh-cn");
            conn.setRequestProperty("Accept-Encoding", "deflate");
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0)");
            in = new FileInputStream(file);
            // Copies the file in 1 KB chunks straight into the request body.
            out = conn.getOutputStream();
            byte[] buf = new byte[1024];
            int len = 0; 
            while((len=in.read(buf))!=-1)
                out.write(buf, 0, len);
            // The body streams are closed before getResponseCode, which completes the request and
            // reads the status line.
            in.close();
            out.close();
            int code = conn.getResponseCode();
            if(code == 200){
                System.out.println("upload log success "+file.delete()); 
            }else{
                System.out.println("upload log fail");
            }
            // Non-200 codes are returned too; -1 means an exception. The handler ignores the
            // result either way.
            return code;
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null){
                conn.disconnect();
            }
        }
        return -1;
    }
    
    /**
     *  用自己封装的Post类
     * @param context
     * @param file
     * @return
     */
    private synchronized int upload_http_new(Context context, File file){
    	// Sends form fields in order (account, content, level, platform) and then the end
    	// boundary, which must come last before the response is read.
    	FormsPostSimulator poster = new FormsPostSimulator();
    	InputStream in = null;
    	BufferedReader bf = null;
    	try {
    		poster.startPostForms2Server(UPLOADURL);
    		poster.writeTextForm2Server("account", DomicallPreference.getNum(getApplicationContext()));
    		in = new FileInputStream(file);
    		// readLine drops line terminators and the lines are joined with nothing between them,
    		// so "a\nb" is sent as "ab". Bytes are decoded with the platform default charset.
    		bf = new BufferedReader(new InputStreamReader(in));
    		String str = null;
    		StringBuffer content = new StringBuffer();
    		while((str = bf.readLine())!=null){
    			content.append(str);
    		}
    		String content2 = content.toString();
    		LogUtils.debug(TAG, "[content] " + content2);
    		poster.writeTextForm2Server("content", content2);
    		// A name containing "debug" gives level 1, or 10 when isIm is set; any other name,
    		// such as "crash.log", gives 2, or 11.
    		if(!TextUtils.isEmpty(file.getName())&&file.getName().contains("debug")){
    			if(!isIm){
    				poster.writeTextForm2Server("level", "1");
    			}else{
    				poster.writeTextForm2Server("level", "10");
    			}
    		}else{
    			if(!isIm){
    				poster.writeTextForm2Server("level", "2");
    			}else{
    				poster.writeTextForm2Server("level", "11");
    			}
    		}
    		poster.writeTextForm2Server("platform", "1");
    		poster.writeEndBoundery2Server();
    		int code = poster.getResponseCode();
    		// The file is deleted only when the status is 200, the body is non-empty and the JSON
    		// has success true. A missing "success" key counts as failure.
    		if(code == 200){
    			String result = poster.getResponse();
    			if(!TextUtils.isEmpty(result)){
    				LogUtils.debug(TAG, "upload result "+result);
    				// A 200 response whose body is not JSON throws here, and the method returns
    				// -1.
    				JSONObject object = new JSONObject(result);
    				boolean success = false;
    				if(object.has("success")){
    					success = object.getBoolean("success");
    				}
    				if(success){
    					System.out.println("upload log success "+file.delete()); 
    				}else{
    					String error = "";
    					if(object.has("errorCodes")){
							JSONArray errors = object.getJSONArray("errorCodes");
							if(errors!=null&&errors.length()>0){
								for(int i=0;i<errors.length();i++){
									// Error codes are joined without a separator: ["E1","E2"] is
									// logged as "E1E2".
									error += errors.getString(i);
								}
							}
						}
    					LogUtils.debug(TAG, "upload result  error "+error);
    				}
    			}else{
    				System.out.println("upload log fail --");
    			}
    		}else{
    			System.out.println("upload log fail");
    		}
    		// Closing here and again in finally is harmless, because closeQuietly only logs an
    		// IOException.
    		bf.close();
    		in.close();
    		return code;
    	} catch (Exception e) {
    		e.printStackTrace();
    		System.out.println("upload log fail "+e.getMessage());
    	} finally {
    		closeQuietly(bf);
    		closeQuietly(in);
    		try {
    			// Wrapped in its own try so that an exception while closing does not hide the
    			// return value.
    			poster.closeHttpConnection();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return -1;
    }
    
    
    /**
     * 用http客户端
     * @param context
     * @param file
     * @return
     */
    private synchronized int upload_http_new1(Context context, File file){
    	System.out.println(file.getName());
    	HttpURLConnection conn = null;
    	try {
    		URL url = new URL(UPLOADURL+"?agent="+DomicallPreference.getAgent(getApplicationContext()));
    		conn = (HttpURLConnection) url.openConnection();
    		// 设置为POST
    		conn.setRequestMethod("POST");
    		// 设置超时时间
    		conn.setConnectTimeout(10 * 1000);
    		// 设置读取超时时间
    		conn.setReadTimeout(10 * 1000);

    		// 头域
    		conn.setDoInput(true);
    		conn.setDoOutput(true);
    		conn.setDefaultUseCaches(false);
    		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    		InputStream in = new FileInputStream(file);
    		BufferedReader bf = new BufferedReader(new InputStreamReader(in));
    		String str = null;
    		StringBuffer content = new StringBuffer();
    		StringBuffer sb = new StringBuffer();
    		sb.append("account=");
    		sb.append(DomicallPreference.getNum(getApplicationContext()));
    		sb.append("&content=");
    		while((str = bf.readLine())!=null){
    			content.append(str);
    		}
    		String content2 = content.toString();
    		sb.append(content2);
    		sb.append("&level=");
    		// Same level choice as upload_http_new without the isIm variants: "debug" in the name
    		// gives 1, otherwise 2.
    		if(!TextUtils.isEmpty(file.getName())&&file.getName().contains("debug")){
    			sb.append("1");
    		}else{
    			sb.append("2");
    		}
    		sb.append("&platform=");
    		sb.append("1");
    		LogUtils.debug(TAG, "upload = "+sb.toString());
    		OutputStream out = conn.getOutputStream();
    		// The PrintWriter encodes the text with the platform default charset before writing to
    		// the connection stream.
    		PrintWriter p = new PrintWriter(out);
    		p.write(sb.toString());
    		p.flush();
    		bf.close();
    		in.close();
    		p.close();
    		out.close();
    		int code = conn.getResponseCode();
    		// Clears the request buffers, whose content is no longer needed once the response has
    		// arrived.
    		content.setLength(0);
    		sb.setLength(0);
    		if(code == 200){
    			// Reads the whole response into memory in 1 KB chunks and then decodes it as
    			// UTF-8.
    			ByteArrayOutputStream bout = new ByteArrayOutputStream();
    			byte[] buf = new byte[1024];
    			int len = 0;
    			in = conn.getInputStream();
    			while ((len = in.read(buf, 0, buf.length)) != -1) {
    				bout.write(buf, 0, len);
    			}
    			if(in!=null){
    				try {
    					in.close();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    			}
    			String result = new String(bout.toByteArray(), "UTF-8");
    			if(!TextUtils.isEmpty(result)){
    				LogUtils.debug(TAG, "upload result "+result);
    				JSONObject object = new JSONObject(result);
    				boolean success = false;
    				if(object.has("success")){
    					success = object.getBoolean("success");
    				}
    				// Same rule as upload_http_new: delete only when the JSON success flag is
    				// true.
    				if(success){
    					System.out.println("upload log success "+file.delete()); 
    				}else{
    					String error = "";
    					if(object.has("errorCodes")){
							JSONArray errors = object.getJSONArray("errorCodes");
							if(errors!=null&&errors.length()>0){
								for(int i=0;i<errors.length();i++){
									error += errors.getString(i);
								}
							}
						}
    					LogUtils.debug(TAG, "upload result  error "+error);
    				}
    			}else{
    				System.out.println("upload log fail --");
    			}
    		}else{
    			System.out.println("upload log fail");
    		}
    		return code;

    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		if (conn != null){
    			conn.disconnect();
    		}
    	}
    	return -1;
    }
    
    /**
     * Accepts null and logs an IOException instead of throwing, so cleanup in finally blocks
     * always reaches the next step.
     */
    private static void closeQuietly(Closeable c){
        if(c != null){
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // quit discards messages still queued, so files not yet uploaded stay on disk for the next
        // scan. An upload already running is not interrupted.
        if(mHandlerThread != null && mHandlerThread.isAlive()){
            mHandlerThread.quit();
        }
    }
    
}
