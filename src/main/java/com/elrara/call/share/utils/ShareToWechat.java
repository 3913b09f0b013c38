/*
 * Shares a web page link to WeChat through the WeChat open SDK, either into a chat or onto the
 * timeline. getInstance keeps one lazily built instance whose constructor creates and registers an
 * IWXAPI for Constants_WeChat.APP_ID. Each share call builds a fresh IWXAPI and checks that WeChat
 * is installed and supports the API. It then wraps the URL, title, summary and a scaled thumbnail
 * into a SendMessageToWX.Req, sends it, and recycles the caller's bitmap. If WeChat is missing, a
 * dialog offers to open its download page, and handleWeiboResponse forwards incoming intents to
 * whichever api object is current.
 */
package com.elrara.call.share.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrara.call.comm.utils.AndroidUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class ShareToWechat {

	private Context context;

	/**
	 * Shared instance filled by getInstance; it keeps the Context passed on that first call.
	 */
	static ShareToWechat shareToWechat=null;
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	public ShareToWechat(Context context) {
		this.context=context;
		System.out.println(Constants_WeChat.APP_ID);
		// The third argument asks the SDK to check the app signature; registerApp's boolean result
		// is only printed.
		api = WXAPIFactory.createWXAPI(context, Constants_WeChat.APP_ID,
				true);
		System.out.println(api.registerApp(Constants_WeChat.APP_ID));
	}
	
	/**
	 * The first call builds the instance; later calls ignore their context argument and return
	 * that same object.
	 */
	public static ShareToWechat getInstance(Context context)
	{
		if(shareToWechat==null)
			shareToWechat=new ShareToWechat(context);
		return shareToWechat;
	}
	public void shareToWX(String title,String summary,Bitmap bmp,String targetUrl){
		// A new api object is made per call with the two-argument factory and is not registered
		// again here.
		api = WXAPIFactory.createWXAPI(
				context, Constants_WeChat.APP_ID);
		try {
			System.out.println("shareToWX>>>>>>>>>>.");
			// Checks run in order: not installed shows the download dialog, installed but too old
			// shows a toast, otherwise the request is sent.
			if (!api.isWXAppInstalled())// 是否安装了微信
			{
				dowLoad();
			} else if (!api.isWXAppSupportAPI())
			{
				Toast.makeText(context,
						"当前微信版本过低，请下载最新版本！", Toast.LENGTH_LONG)
						.show();
			} else {
				
				
				// 初始化一个WXWebpageObject对象
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = targetUrl;
				// 用 WXWebpageObject 对象初始化一个WXMediaMessage对象
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = summary;

				int THUMB_SIZE = 150;
				// Width is fixed at 150 and height keeps the aspect ratio, e.g. a 300x200 bitmap
				// gives 150/300*200 = 100; a null bmp throws here and is caught below.
				final int height = (int) (((float) THUMB_SIZE / bmp.getWidth()) * bmp
						.getHeight());
				msg.thumbData = Util.bmpToByteArray(Bitmap
						.createScaledBitmap(bmp, THUMB_SIZE, height, true), true);

				// 构造一个Req
				final SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");// transaction字段用于唯一标识一个请求
				req.message = msg;
				// Scene 0 is the SDK's chat target; shareToWXFreinds differs by using 1.
				req.scene = 0;
				// 调用api接口发送数据到微信
				api.sendReq(req);
				
				// The caller's bitmap is recycled after sending, so it must not be drawn again; on
				// the other branches it is left untouched.
				bmp.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dowLoad() {
		new AlertDialog.Builder(context)
				.setTitle("微信下载")
				.setMessage("微信不存在是否下载？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only runs when the user confirms; the negative button just closes the
						// dialog.
						downLoad("http://weixin.qq.com/");
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	private void downLoad(String str_url) {
		// With no network nothing happens and no message is shown.
		if (AndroidUtils.isNetworkConnected(context)) {
			if (TextUtils.isEmpty(str_url)) {
				Toast.makeText(context, "下载地址为空!", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(str_url);
				intent.setData(content_url);
				context.startActivity(intent);

			}
			
		}
	}

	private static final int THUMB_SIZE = 150;
	/**
	 * Same flow as shareToWX, but the thumbnail width is capped at the bitmap's own width so small
	 * images are not enlarged: 100x80 stays 100x80, while 600x400 becomes 150x100.
	 */
	public void shareToWXFreinds(String title,String summary,Bitmap bmp,String targetUrl)
	{
		try {
			api = WXAPIFactory.createWXAPI(
					context, Constants_WeChat.APP_ID);
			System.out.println("shareToWXFreinds");
			if (!api.isWXAppInstalled()) {
				dowLoad();
			}
			else if (!api.isWXAppSupportAPI()) {
				Toast.makeText(context,
						"当前微信版本过低，请下载最新版本！", Toast.LENGTH_LONG)
						.show();
			} else {
				// 初始化一个WXWebpageObject对象
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = targetUrl;
				// 用 WXWebpageObject 对象初始化一个WXMediaMessage对象
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = summary;

				int tmpwidth=THUMB_SIZE;
				if(bmp.getWidth()<THUMB_SIZE)
					tmpwidth=bmp.getWidth();
				System.out.println(tmpwidth);
				final int height = (int) (((float) tmpwidth / bmp.getWidth()) * bmp
						.getHeight());
				msg.thumbData = Util.bmpToByteArray(Bitmap
						.createScaledBitmap(bmp, tmpwidth, height, true), true);

				// 构造一个Req
				final SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");// transaction字段用于唯一标识一个请求
				req.message = msg;
				// Scene 1 is the SDK's timeline target.
				req.scene = 1;
				// 调用api接口发送数据到微信
				api.sendReq(req);
				
				bmp.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	private String buildTransaction(String type) {
		// Yields the type followed by the current millisecond count, so two requests built within
		// the same millisecond get the same transaction id.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: (type + System.currentTimeMillis());
	}

	/**
	 * @see {@link IWXAPI#handleIntent}.
	 */
	public void handleWeiboResponse(Intent intent, IWXAPIEventHandler handler) {
		// api is set by the constructor, so this only skips when no instance was ever built.
		if (api != null) {
			api.handleIntent(intent, handler);
		}
	}
}
