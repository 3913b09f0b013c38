/*
 * Shows a dialog listing share targets in a grid. Tapping one dismisses the dialog, sends the
 * title, summary, image and link to the matching share helper, and reports a type code to the
 * caller's callback. The adapter's icon order fixes the positions that the click listener switches
 * on.
 */
package com.elrara.call.member.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.member.ui.RecommendActivity;
import com.elrara.call.share.ShareComplete;
import com.elrara.call.share.utils.ScreenShot;
import com.elrara.call.share.utils.ShareSinaWeibo;
import com.elrara.call.share.utils.ShareToQQ;
import com.elrara.call.share.utils.ShareToWechat;
import com.elrara.call.share.utils.Utils;
import com.elrara.call.ui.R;

public class ShareUtils {
	static ShareUtils shareUtils;
	Context context;
	public ShareUtils(Context context){
		this.context= context;
	}
	/**
	 * Set just before the dialog is shown, so the grid's click listener can dismiss it on any tap.
	 */
	Dialog dialog1 = null;
	private Handler mHandler;
	/**
	 * Last chosen type code, kept between calls: 2 WeChat friend, 5 QQ Zone, 4 Sina Weibo, 3
	 * WeChat moments. A position outside 0 to 3 leaves it as it was, starting at 1.
	 */
	private int type = 1 ;

	//mShareComplete:选择分享方式后的回调，参数为分享类型
	public void shareSomething(final View rootView, final String title, final String summary, final String imgPath, final String url,final RecommendActivity.ShareComplete mShareComplete) {
		MDialog.Builder dialog = new MDialog.Builder(context);
		// The dialog title is the text at index 3 of MImageView.LL, resolved from the theme
		// through R.attr.custom; the TypedArray is recycled right after.
		TypedArray a = context.obtainStyledAttributes(null, MImageView.LL, R.attr.custom, 0);
		String title1 = a.getText(3).toString();
		a.recycle();
		dialog.setTitle(title1);
		View contentView = LayoutInflater.from(context).inflate(R.layout.share_pop, null);
		GridView shareView = (GridView) contentView.findViewById(R.id.share_gv);
		shareView.setAdapter(new MyAdapter(context));
		// One Options object serves every decode below; each target decodes imgPath at click time
		// into an ARGB_8888 bitmap.
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
	    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		shareView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog1.dismiss();
				switch (position) {
				case 0:	 //微信好友
					type= 2;
					ShareToWechat shareToWechat = new ShareToWechat(context);
					shareToWechat.shareToWX(title, summary, BitmapFactory.decodeFile(imgPath, opts), url);
					break;
				case 1: //qq空间				
					type = 5;
					// Only this target passes a completion callback. When it fires and a Handler
					// is set, the Handler gets what 0 and obj 5, matching the type code.
					ShareToQQ.getInstance(context).share2QQZoneByLImg(title, summary, imgPath, url,new ShareComplete() {
						@Override
						public void shareComplete() {
							//分享完成后通知处理器
							  if(mHandler!= null)
								  mHandler.sendMessage(mHandler.obtainMessage(0,5));
						}
					});
					break;
				case 2: //新浪微博
					type= 4;
					ShareSinaWeibo.getInstance().share(context, summary + url, BitmapFactory.decodeFile(imgPath, opts));
					break;
				case 3: //微信朋友圈
					type= 3;
					ShareToWechat shareToWechat1 = new ShareToWechat(context);
					shareToWechat1.shareToWXFreinds(title, summary, BitmapFactory.decodeFile(imgPath, opts), url);
					break;
				default:// 其他一律使用系统分享
					Utils.share(context, title, summary + url);
					break;
				}
				// Runs once the chosen helper call returns, using the type set above; a null
				// callback is skipped.
				if(mShareComplete != null){
					mShareComplete.shareComplete(type);
				}
			}
		});
		dialog.setView(contentView);
		dialog1 = dialog.create();
		dialog1.show();
	}
	
	/**
	 * The constructor's Context must be an Activity, or this cast throws ClassCastException; the
	 * bitmap goes to ScreenShot.shoot.
	 */
	public void shareSomethingAutoScreen(final View rootView, final String title, final String summary,Bitmap imgPath, final String url) {
		ScreenShot.shoot((Activity)context, new com.elrara.call.share.utils.ScreenShot.OnShootResultListener() {
			@Override
			public void shotResult(String imagePath) {
			}
		},imgPath);
	}
	
	public void shareSomethingAutoScreen(final View rootView, final String title, final String summary, final String url) {
		ScreenShot.shoot((Activity)context, new com.elrara.call.share.utils.ScreenShot.OnShootResultListener() {
			@Override
			public void shotResult(String imagePath) {
			}
		});
	}
	
	/**
	 * Optional: without a Handler, QQ Zone completion messages are dropped.
	 */
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * Position indexes both the label array and the icon array, so R.array.share_type needs at
	 * least four entries in the same order as the switch cases.
	 */
	class MyAdapter extends BaseAdapter {
		private String[] shareType;
		MyAdapter(Context context) {
			shareType = context.getResources().getStringArray(R.array.share_type);
		}

		private Integer[] imgs = { R.drawable.share_weixin, R.drawable.share_qq, R.drawable.share_sina, R.drawable.share_friend };
		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public Object getItem(int item) {
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.share_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.share_icon_iv);
			TextView shareText = (TextView) view.findViewById(R.id.sharetype_tv);
			shareText.setText(shareType[position]);
			imageView.setImageResource(imgs[position]);
			return view;
		}
	}

}
