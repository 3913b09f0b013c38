/*
 * Shows one full-size picture, with an animated download indicator over it. setValue looks on disk
 * for the full picture under the given key and shows it if the file exists. Otherwise it shows the
 * thumbnail and posts message 7 to handler_flower, which reveals the indicator and starts a
 * download task. loadBitmapSuccess, the callback this view registers on big_image, hides the
 * indicator again. setValue, clearBitmap and onDetachedFromWindow each take big_image's drawing
 * cache and recycle it, so the last rendered frame is released.
 */
package com.elrara.call.patch.comm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.elrara.call.IMConst;
import com.elrara.call.comm.PicDownload;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.patch.R;
import com.elrara.call.patch.search.widget.SearchFlowerImageView;
import com.ant.liao.GifView;

import java.io.File;

public class EveryBigView extends LinearLayout implements SearchFlowerImageView.BitmapLoadInterface{

	private static final String TAG = "EveryBigView";
	private SearchFlowerImageView big_image;
	private GifView download;
	private OnClickListener mOnClistener;

	//图片下载任务
	private Handler handler_flower = new Handler() {
		// Runs on the thread that created this view, after setValue has returned. The key is
		// rebuilt as the address's hashCode in decimal (a hashCode of -5 gives "-5"), which is the
		// same form the pager classes pass to setValue.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				String image = (String) msg.obj;
				String key = image.hashCode()+"";
				LogUtils.debug(TAG, "[image] "+image+ " [key] " + key);
				big_image.setTag(key);
				showDownload();
				//得到任务
				PicDownload.getSearchFlowerPicTask(getContext().getApplicationContext(), big_image, big_image.getHeadInterface(), key, image, R.drawable.search_flower_distance_default);

				break;
			default:
				break;

			}
		}
	};
	public EveryBigView(Context context) {
		this(context, null);
	}
	public EveryBigView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.every_big_view, this);

		big_image = (SearchFlowerImageView) findViewById(R.id.big_image);
		// Registering here lets loadBitmapSuccess hide the indicator that showDownload made
		// visible.
		big_image.setBitmapLoadInterface(this);
		download = (GifView) findViewById(R.id.download_flag);
		download.setGifImage(R.drawable.flower_pic_upload);
		// The indicator starts still and invisible; only showDownload shows and animates it.
		download.showCover();
		download.setVisibility(INVISIBLE);

	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void setValue(String key, String image) {
		// Captures the frame rendered before the new image is set; it is recycled only at the end,
		// once big_image shows the new bitmap.
		big_image.setDrawingCacheEnabled(true);
		Bitmap mBitmap = big_image.getDrawingCache();
		big_image.setDrawingCacheEnabled(false);

		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		mOptions.inPurgeable = true;
		// RGB_565 uses 2 bytes per pixel, so a 1000x1000 picture takes about 2 MB instead of the 4
		// MB it would take in ARGB_8888.
		mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		LogUtils.debug(TAG, "[setValue] "+image+ " [key] " + key);
		File mFile = new File(IMConst.getPicFile(getContext(), key));

		if(mFile.exists()) {
			LogUtils.debug(TAG, "[setValue] 1");
			big_image.setImageBitmap(BitmapFactory.decodeFile(IMConst.getPicFile(getContext(), key), mOptions));
		} else {
			LogUtils.debug(TAG, "[setValue] 2");

			// Falls back to the thumbnail, and decodeFile returns null when no readable thumbnail
			// exists; the message posted next makes handler_flower fetch the full picture.
			big_image.setImageBitmap(BitmapFactory.decodeFile(IMConst.getPicFile_thumb(getContext(), key), mOptions));
			//更新图片
			
			handler_flower.sendMessage(handler_flower.obtainMessage(7, image));
		}
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}
	
	/**
	 * Releases the last rendered frame without changing the image; ShowBigView2 calls this on the
	 * pages of a list it replaces.
	 */
	public void clearBitmap() {
		big_image.setDrawingCacheEnabled(true);
		Bitmap mBitmap = big_image.getDrawingCache();
		big_image.setDrawingCacheEnabled(false);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		big_image.setDrawingCacheEnabled(true);
		Bitmap mBitmap = big_image.getDrawingCache();
		big_image.setDrawingCacheEnabled(false);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}


	//展示下载图标 Gif

	private void showDownload() {
		// Made visible before the animation starts, so the first frames are seen.
		download.setVisibility(VISIBLE);
		download.showAnimation();
	}

	@Override
	public void loadBitmapSuccess() {
		// Returns the indicator to the still, hidden state it had after construction.
		download.showCover();
		download.setVisibility(INVISIBLE);
	}
}
