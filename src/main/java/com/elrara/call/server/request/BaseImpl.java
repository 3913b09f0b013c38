/*
 * Builds full request URLs from an action path and starts background HTTP tasks for them. Each
 * send method puts a base URL from Constants or Constants_Im in front of the action and logs the
 * result through hidePassword. It then starts a GET or POST task that carries the caller's Handler
 * and request id. enc escapes single query values before callers build the action.
 */
package com.elrara.call.server.request;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.sdk.R;
import com.elrara.call.server.task.Constants;
import com.elrara.call.server.task.Constants_Im;
import com.elrara.call.server.task.HttpRequestGetTask;
import com.elrara.call.server.task.HttpRequestPostTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class BaseImpl {
    private static final String TAG = "BaseImpl";

    /**
     * URL-encoded value for a query string.
     */
    protected static String enc(String value) {
        try {
            // A null value becomes an empty value instead of the text "null". Non-ASCII characters
            // are percent-encoded as UTF-8 and spaces become '+', so "a b&c" is sent as "a+b%26c".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
    
    /**向服务器发get请求**/
    public static void sendRequest_Get(Context mContext, String action, Handler mHandler, int requestId) {
    	// 登录(8)与回拨(6)在配置开启时走https
    	if((requestId == 8 || requestId == 6) && mContext.getResources().getString(R.string.is_https).equals("true")){
    		// Only request ids 8 and 6 can use the HTTPS base, and only when the is_https string
    		// resource is exactly "true". Any other text, even "TRUE", falls back to the plain
    		// base URL.
    		action = Constants.getBaseUrl_https(mContext) + action;
    	}else {
    		action = Constants.getBaseUrl(mContext) + action;
		}
        LogUtils.debug(TAG,  "action " + hidePassword(action));
        // On API levels above 10 the task runs on the shared thread pool, so several requests can
        // be in flight together. From API 11 a plain execute() would queue them one at a time, and
        // executeOnExecutor does not exist below API 11.
        if(Build.VERSION.SDK_INT > 10){
        	new HttpRequestGetTask(mContext, action, mHandler, "", requestId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
        	new HttpRequestGetTask(mContext, action, mHandler, "", requestId).execute();
   		}
    }
    
    /**发送post请求**/
    public static void sendRequest_Post(Context mContext, String action, Handler mHandler, Map<String, String> sources, int requestId) {
        action = Constants.getBaseUrl(mContext) + action;
        LogUtils.debug(TAG,  "action " + hidePassword(action));
        if(Build.VERSION.SDK_INT > 10){
        	new HttpRequestPostTask(mContext, action, mHandler, sources, requestId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
        	new HttpRequestPostTask(mContext, action, mHandler, sources, requestId).execute();
		}
    }
    
    /**即时通讯 向服务器发get请求**/
    public static void sendRequest_Get_IM(Context mContext, String action, Handler mHandler, int requestId) {
        action = Constants_Im.getBaseUrl(mContext) + action;
        LogUtils.debug(TAG,  "action " + hidePassword(action));
        if(Build.VERSION.SDK_INT > 10){
        	new HttpRequestGetTask(mContext, action, mHandler, "", requestId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
        	new HttpRequestGetTask(mContext, action, mHandler, "", requestId).execute();
  		}
    }
    
    /**即时通讯  向服务器发post请求**/
    public static void sendRequest_Post_IM(Context mContext, String action, Handler mHandler, Map<String, String> sources, int requestId) {
        action = Constants_Im.getBaseUrl(mContext) + action;
        LogUtils.debug(TAG,  "action " + hidePassword(action));
        if(Build.VERSION.SDK_INT > 10){
        	new HttpRequestPostTask(mContext, action, mHandler, sources, requestId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
        	new HttpRequestPostTask(mContext, action, mHandler, sources, requestId).execute();
		}
    }
    
    /**日志输出前隐藏密码与卡密参数**/
    protected static String hidePassword(String action) {
        if (action == null) {
            return null;
        }
        // Group 1 keeps the key and its '=', and the value up to the next '&' becomes ***. The
        // pattern matches "password=", "Password=" (so also "newPassword=" and "cardPassword=")
        // and "&pin=". For example, "&account=5&password=ab&pin=77" is logged as
        // "&account=5&password=***&pin=***".
        return action.replaceAll("((?:[Pp]assword|&pin)=)[^&]*", "$1***");
    }
}
