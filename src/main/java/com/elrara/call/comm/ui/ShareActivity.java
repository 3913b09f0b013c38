/*
 * Shows a share dialog for an image, title and summary passed in the launching Intent, and sends
 * them to WeChat when the "type" extra is "0" or to Sina Weibo when it is "1". onCreate reads the
 * extras, decodes the image file into mBitmap and wires the two buttons. When a share client
 * returns to this activity, onNewIntent hands the Intent to the matching helper with this activity
 * as the result handler. Toasts report the outcome from onResp (WeChat) or onResponse (Weibo).
 * mBitmap is shared by the preview, both share calls and onDestroy, which recycles it.
 */
package com.elrara.call.comm.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.share.utils.ShareSinaWeibo;
import com.elrara.call.share.utils.ShareToWechat;
import com.elrara.call.ui.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 
 * 分享界面
 * 
 */
public class ShareActivity extends BaseActivity implements IWeiboHandler.Response,IWXAPIEventHandler{

	private EditText mEditText;
	private ImageView mImageView;
	private TextView dialogtitle,titleView,summaryView;
	private Button cancel,confirm;
	
	private String imgpath,title,summary,type;
	private Bitmap mBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharedialog);
		// The extras are read once here; type later selects the share target in both the confirm
		// listener and onNewIntent, so only "0" or "1" leads to any sharing.
		imgpath = getIntent().getStringExtra("imgpath");
		title = getIntent().getStringExtra("title");
		summary = getIntent().getStringExtra("summary");
		type = getIntent().getStringExtra("type");
		
		mEditText = (EditText) findViewById(R.id.editText);
		mImageView = (ImageView) findViewById(R.id.imageView);
		 titleView = (TextView) findViewById(R.id.title);
		dialogtitle = (TextView) findViewById(R.id.view_title);
		 summaryView = (TextView) findViewById(R.id.summary);
		 
		 cancel = (Button) findViewById(R.id.positiveButton);
		 confirm = (Button) findViewById(R.id.negativeButton);
		// Decodes at full ARGB_8888 colour; BitmapFactory returns null when the path cannot be
		// decoded, so the preview stays empty and null is what the share helpers receive.
		BitmapFactory.Options opts = new BitmapFactory.Options(); 
		opts.inPurgeable = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		mBitmap = BitmapFactory.decodeFile(imgpath,opts);
		 mImageView.setImageBitmap(mBitmap);
		 
		 titleView.setText(title);
		 summaryView.setText(summary);
		 
		 // The button with id positiveButton only closes the dialog without sharing.
		 cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 
		 // The button with id negativeButton shares; WeChat gets the title, summary, bitmap and a
		 // fixed web address, while Weibo gets the text typed into mEditText plus the bitmap. Any
		 // other type does nothing and leaves the dialog open.
		 confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type.equals("0")){
					ShareToWechat.getInstance(ShareActivity.this).shareToWX(title,summary,mBitmap,"http://www.pgyer.com/domi-apk");
				}else if(type.equals("1")){
					ShareSinaWeibo.getInstance().share(ShareActivity.this, mEditText.getText().toString(),mBitmap);
				}
			}
		});
	}
  //处理分享客户端返回的结果
	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		// Routes the returned Intent by the same type value used when sharing, so the reply
		// reaches the SDK that sent the request.
		if(type.equals("1")){
			ShareSinaWeibo.getInstance().handleWeiboResponse(intent,this);
		}else if(type.equals("0")){
			ShareToWechat.getInstance(this).handleWeiboResponse(intent,this);
		}
	}

	/**
     * 微博分享结果回调：0 成功，1 取消，2 失败。
     * 
     * @param baseResp 微博返回的结果
     */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// The failure toast appends the SDK's errMsg; any code other than 0, 1 or 2 shows no
		// toast.
		switch (baseResp.errCode) {
        case 0:
            Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(this, 
                    getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg, 
                    Toast.LENGTH_LONG).show();
            break;
		}
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Recycling after super.onDestroy frees the decoded pixels; the check skips a bitmap that
		// failed to decode or was already recycled.
		if(mBitmap != null&&!mBitmap.isRecycled()){//如果图片不为空并未被回收。
			mBitmap.recycle();
		}
	}

	/**
	 * Requests initiated by WeChat are ignored; only share replies matter here.
	 */
	@Override
	public void onReq(BaseReq arg0) {
	}
	//微信分享结果回调
	@Override
	public void onResp(BaseResp reps) {
		// Same codes as the Weibo callback, but the failure text comes from errStr.
		switch (reps.errCode) {
        case 0:
            Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(this, 
                    getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + reps.errStr, 
                    Toast.LENGTH_LONG).show();
            break;
		}
	}
}
