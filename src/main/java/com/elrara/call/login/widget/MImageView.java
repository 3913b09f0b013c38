/*
 * Loads a server picture into this view and names it by the decimal text of its path's hashCode,
 * which is also used as view tag and queue key. The advert methods register that name with
 * DownAdvertQuene and start a PicAsyTask_ only when the queue does not already report it as
 * downloading. The news, head, out-link and shop-class setters start their own task directly.
 * setImageBitmap shows a bitmap only outside prefetch mode and on the main thread, and routes it
 * to DialLogic or MoreLogic by the type from setAdver; detaching removes this view's queue entry.
 */
package com.elrara.call.login.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.task.PicAsyTask;
import com.elrara.call.comm.task.SearchInfoPicAsyTask;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.login.logic.DownAdvertQuene;
import com.elrara.call.login.logic.PatchConst;
import com.elrara.call.more.logic.MoreLogic;
import com.elrara.call.more.ui.WebReadActivity;
import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.NewInfoModel;
import com.elrara.call.server.model.OutLinkListInfoModel;
import com.elrara.call.server.model.ShopClassInfoModel;
import com.elrara.call.server.task.Constants;
import com.elrara.call.server.task.Constants_Im;
import com.elrara.call.task.HeadPicAsyTask;
import com.elrara.call.ui.R;

import java.lang.ref.WeakReference;

public class MImageView extends ImageView implements View.OnClickListener, PicAsyTask_.DownLoadStatus {

	private static String TAG = "MImageView";
	private String url;
	/**
	 * For example, a path whose hashCode is -1234 gives "-1234"; it is set whenever a loader
	 * starts a task.
	 */
	private String picName;
	/**
	 * Set only by downAdver and never reset; once true, setImageBitmap stops displaying bitmaps
	 * here but still routes them by type.
	 */
	private boolean  isDownload = false;
	/**
	 * Weak, so this view does not keep the listener alive; setAdver and downAdver point it at this
	 * view itself.
	 */
	private WeakReference<PicAsyTask_.DownLoadStatus> mDownLoadStatus;
	public MImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MImageView(Context context) {
		this(context, null);
	}

	@Override
	public void onClick(View target) {

		// A url holding the text "null" is treated like an empty one, so no WebReadActivity is
		// started.
		if (!TextUtils.isEmpty(url) && !url.equals("null")) {
			Intent intent = new Intent(getContext(), WebReadActivity.class);
			intent.putExtra("title", "");
			intent.putExtra("content", url);
			getContext().startActivity(intent);

		}
	}
	/**
	 * Position in this array is the index used when reading a TypedArray obtained with it: 0 is
	 * the platform background and 13 is custom_port.
	 */
	public static final int[] LL = { android.R.attr.background,
		R.attr.custom_text1, R.attr.custom_text2,R.attr.custom_text3,R.attr.custom_text4,R.attr.custom_bg5,R.attr.custom_bg6,R.attr.custom_logo,R.attr.custom_logo1, R.attr.custom_login,R.attr.custom_agent,R.attr.custom_ip,R.attr.custom_sipip,R.attr.custom_port};  
	public void setAdver(AdvertiseInfoModel.PicList picList, long type) {
		this.type = type;
		setScaleType(ScaleType.FIT_XY);
		// For these two type values no click listener is set, so tapping the picture opens
		// nothing.
		if (type != 1411370444309L && type != 1413459685858L)
			setOnClickListener(MImageView.this);
		url = picList.getUrl();
		picName = picList.getPic().hashCode()+"";
		setTag(picName);
		String downLoad_pic = Constants.getBaseUrl(getContext())
				+Constants.DOWN_PIC_ACTION + picList.getPic();
		LogUtils.debug(TAG, "[setAdver] downLoad_pic " + downLoad_pic);
		// With the listener set to this view, downloadStatus forwards nothing, since it skips a
		// listener equal to itself.
		setDownLoadStatus(this);
		// When the queue already reports this name, no second task is started for the same
		// picture.
		if (DownAdvertQuene.getInstance().isDownload(picName, this) ) {
			LogUtils.debug(TAG, "[setAdver] downLoad_pic  is downloading ");
		}else {
			DownAdvertQuene.getInstance().addQueue(picName, this);
			PicAsyTask_ mPicAsyTask = new PicAsyTask_(this, picName, downLoad_pic);
			// Above API 10 the task runs on the shared thread pool, so adverts download in
			// parallel instead of on the serial executor plain execute uses there.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				mPicAsyTask.executeOnExecutor(PicAsyTask_.THREAD_POOL_EXECUTOR);
			} else {
				mPicAsyTask.execute();
			}
		}
	}
	public void setAdver_(AdvertiseInfoModel.PicList picList, long type) {
		setAdver(picList, type);
	}
	public void downAdver(AdvertiseInfoModel.PicList picList) {
		// Prefetch mode: unlike setAdver this sets no type, tag, scale or click listener, and the
		// flag keeps the result off this view's display.
		this.isDownload = true;
		LogUtils.debug(TAG, "downAdver "+ isDownload);
		url = picList.getUrl();
		picName = picList.getPic().hashCode()+"";
		String downLoad_pic = Constants.getBaseUrl(getContext())
				+Constants.DOWN_PIC_ACTION + picList.getPic();
		LogUtils.debug(TAG, "[downAdver] downLoad_pic " + downLoad_pic);
		setDownLoadStatus(this);
		if (DownAdvertQuene.getInstance().isDownload(picName, this)) {
			LogUtils.debug(TAG, "[downAdver] downLoad_pic is downloading ");
		}else {
			DownAdvertQuene.getInstance().addQueue(picName, this);
			PicAsyTask_ mPicAsyTask = new PicAsyTask_(this, picName, downLoad_pic);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				mPicAsyTask.executeOnExecutor(PicAsyTask_.THREAD_POOL_EXECUTOR);
			} else {
				mPicAsyTask.execute();
			}
		}
	
	}
	public void setNew(NewInfoModel.NewList picList) {
		picName =picList.getImage().hashCode()+"";
		setTag(picName);
		String downLoad_pic ;
		// The base url comes from Constants_Im when PatchConst.hasPush() is true, otherwise from
		// Constants; the path part is the same.
		if (PatchConst.hasPush()) {
			downLoad_pic = Constants_Im.getBaseUrl(getContext())	+ Constants.DOWN_PIC_ACTION + picList.getImage();
		}else {
			downLoad_pic = Constants.getBaseUrl(getContext())+ Constants.DOWN_PIC_ACTION + picList.getImage();	
		}
		SearchInfoPicAsyTask mSearchInfoPicAsyTask = new SearchInfoPicAsyTask(
				this, picName, downLoad_pic);
		mSearchInfoPicAsyTask.execute();
	}

	public void setHead() {
		String url = DomicallPreference.getImage(getContext());
		
		setHead(url);
	}
	
	public void setHead(String picUrl) {
		
		// An empty or null path does nothing, leaving the current image and picName unchanged.
		if (!TextUtils.isEmpty(picUrl)) {
			picName = picUrl.hashCode()+"";
			String downLoad_pic;
			if (PatchConst.hasUploadInfo()) {
				downLoad_pic =	Constants_Im.getBaseUrl(getContext()) + Constants.DOWN_PIC_ACTION_SMALL
						+ picUrl ;
				setTag(picName);
			}else {
				downLoad_pic =	Constants.getBaseUrl(getContext()) + Constants.DOWN_PIC_ACTION_SMALL
						+ picUrl ;
				setTag(picName);
			}
			
			
			HeadPicAsyTask mHeadPicAsyTask = new HeadPicAsyTask(this, picName,
					downLoad_pic,getContext().getApplicationContext());
			mHeadPicAsyTask.execute();
		}
	}
	public void setOutLink(OutLinkListInfoModel moListInfoModel) {

		setScaleType(ScaleType.FIT_XY);
		if (moListInfoModel != null) {
			this.url = moListInfoModel.getImage();
			picName = moListInfoModel.getImage().hashCode()+"";
			setTag(picName);
			String downLoad_pic = Constants.getBaseUrl(getContext())
					+Constants.DOWN_PIC_ACTION + moListInfoModel.getImage();
			PicAsyTask mHeadPicAsyTask = new PicAsyTask(this, picName,
					downLoad_pic);
			mHeadPicAsyTask.execute();
		}

	}
	public void setShopClass(ShopClassInfoModel moListInfoModel) {

		setScaleType(ScaleType.FIT_XY);
		if (moListInfoModel != null) {
			this.url = moListInfoModel.getImage();
			picName = moListInfoModel.getImage().hashCode()+"";
			setTag(picName);
			String downLoad_pic = Constants.getBaseUrl(getContext())
					+Constants.DOWN_PIC_ACTION + moListInfoModel.getImage();
			PicAsyTask mHeadPicAsyTask = new PicAsyTask(this, picName,
					downLoad_pic);
			mHeadPicAsyTask.execute();
		}

	}
	/**
	 * -1 matches none of the routed values, so bitmaps are only displayed until setAdver sets a
	 * type.
	 */
	private long type = -1;
	@Override
	public void setImageBitmap(android.graphics.Bitmap bm) {
		
		// Display needs prefetch mode off and the main looper's thread; a call from another thread
		// is not shown but still reaches the routing below.
		if (!isDownload) {
			if (getContext() != null) {
				if (Thread.currentThread() == getContext().getMainLooper().getThread()) {
					super.setImageBitmap(bm);
				}
			}
			
		}
	
		LogUtils.debug(TAG, "isDownload " + isDownload);
		LogUtils.debug(TAG, "type " + type);
		System.out.println("setImageBitmap");
		if (type == 1413459685858L) {
			DialLogic.getInstance().putDialBitmap(bm);
		}else if (type == 1446783009079L) {
			MoreLogic.getInstance().putMoreBitmap(bm);
		}else if (type == 1446782985688L) {
			MoreLogic.getInstance().putFlowerBitmap(bm);
		}
	}
	@Override
	public void downloadStatus(String key, int status) {
		LogUtils.debug(TAG, "[downloadStatus ] key = " + key + " status =" + status);
		// Only a live listener other than this view is called, which keeps the self-registration
		// done in setAdver from calling this method back into itself.
		if ( mDownLoadStatus != null && mDownLoadStatus.get() != null && mDownLoadStatus.get() != MImageView.this ) {
			mDownLoadStatus.get().downloadStatus(key, status);
		}
	}
	public void setDownLoadStatus( PicAsyTask_.DownLoadStatus mDownLoadStatus) {
		if (mDownLoadStatus != null) {
			this.mDownLoadStatus = new WeakReference<PicAsyTask_.DownLoadStatus>(mDownLoadStatus);
		}		
	}

	public WeakReference<PicAsyTask_.DownLoadStatus> getDownLoadStatus( ) {
		return  mDownLoadStatus;
	
	}
	public void  clearDownLoadStatus( ) {
		if (mDownLoadStatus != null && mDownLoadStatus.get() != null ) {
			// clear empties the reference but keeps the object, so getDownLoadStatus afterwards
			// returns a non-null reference whose get() is null.
			mDownLoadStatus.clear();
		}		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// picName stays empty only if no loader ran, in which case there is no key to remove.
		if (!TextUtils.isEmpty(picName) ) {
			DownAdvertQuene.getInstance().removeKey(picName, this);
		}
		clearDownLoadStatus();
	}
}
