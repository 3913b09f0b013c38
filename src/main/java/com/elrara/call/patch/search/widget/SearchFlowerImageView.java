/*
 * An ImageView that server image loading can draw into: the constructor creates a ServerPicOper
 * bound to this view, handed to loaders through getHeadInterface. Every setImageBitmap also
 * notifies an optional BitmapLoadInterface, and detaching removes the view from DownLoadPicQuene
 * under its String tag.
 */
package com.elrara.call.patch.search.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.task.ServerPicInterface;
import com.elrara.call.widget.DownLoadPicQuene;
import com.elrara.call.widget.ServerPicOper;

public class SearchFlowerImageView extends ImageView{
	private static final String TAG="SearchFlowerImageView";
	private ServerPicOper mServerPicOper;
	
	private BitmapLoadInterface mBitmapLoadInterface;

	public SearchFlowerImageView(Context context) {
		this(context, null);
	}

	public SearchFlowerImageView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	/**
	 * The two-argument constructor passes -1 as defStyle.
	 */
	public SearchFlowerImageView(Context context, AttributeSet attrs,
								 int defStyle) {
		super(context, attrs, defStyle);
		 mServerPicOper = new ServerPicOper(context);
		 mServerPicOper.setHead(this);
	}
	
	public ServerPicInterface getHeadInterface(){
		return mServerPicOper;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// The listener fires after every call, whatever bitmap is passed.
		super.setImageBitmap(bm);
		if(mBitmapLoadInterface!=null){
			mBitmapLoadInterface.loadBitmapSuccess();
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtils.debug(TAG, "[onDetachedFromWindow]");
		// The String tag serves as the download key; a view without a String tag is not removed
		// from the queue.
		if (this.getTag() != null &&  this.getTag() instanceof String)
		DownLoadPicQuene.getInstance().removeKey(this.getTag().toString(), this);
	}
	
	
	
	public void setBitmapLoadInterface(BitmapLoadInterface bitmapLoadInterface) {
		this.mBitmapLoadInterface = bitmapLoadInterface;
	}



	public interface BitmapLoadInterface{
		public void loadBitmapSuccess();
	}
	
}
