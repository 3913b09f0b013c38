/*
 * Process-wide singleton that ties chat send results, an in-memory bitmap cache and voice playback
 * together. Server results reach handleMessageInter through the ResultHandler built in getHandler.
 * A send result renames uploaded image files, stores the timestamp and send status, and then every
 * registered listener gets the same model. handleMessageInter relies on the application context
 * that getHandler stores. playVoice keeps one Recorder and the latest caller's Handler, and relays
 * Recorder callbacks to that caller's listener.
 */
package com.elrara.call.contact.logic;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.elrara.call.IMConst;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.db.FriendDBImpl;
import com.elrara.call.db.MsgDBImpl;
import com.elrara.call.imagecache.LruCache;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.model.SendMsgInfoModel;
import com.elrara.call.server.parse.ResultHandler;
import com.elrara.call.server.parse.ResultHandlerInter;
import com.android.soundrecorder.Recorder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessageLogic implements ResultHandlerInter, Recorder.OnStateChangedListener {
	private final static String TAG = "MessageLogic";
	private Context mContext;
	private static MessageLogic mMessageLogic;
	/**
	 * Listeners that handleMessageInter forwards every result to, in the order they were added; a
	 * listener added twice is called twice.
	 */
	private List<ResultHandlerInter> mResultHandlerInters = new ArrayList<ResultHandlerInter>();
	private ChatBitmapCache mCache;
	private ResultHandler mHandler;
	private Recorder mRecorder;
	/**
	 * Set only from Recorder callbacks and stopPlayVoice, so it reflects the shared Recorder, not
	 * a particular caller.
	 */
	private boolean isPlaying = false;
	private Recorder.OnStateChangedListener mOnStateChangedListener;
	private Handler voiceHandler;

	private MessageLogic() {
		if (mCache == null) {
			mCache = new ChatBitmapCache();
		}
	}

	/**
	 * Lazy creation under the class lock, so concurrent first calls still share one instance.
	 */
	public static MessageLogic getInstance() {
		synchronized (MessageLogic.class) {
			if (mMessageLogic == null) {
				mMessageLogic = new MessageLogic();
			}
		}
		return mMessageLogic;
	}

	public void addBitmap(String key, Bitmap mBitmap) {
		if (mCache == null) {
			new MessageLogic();
		}
		if (mCache != null)
			mCache.putBitmap(key, mBitmap);
	}

	/**
	 * Returns null on a cache miss.
	 */
	public Bitmap getBitmap(String key) {
		Bitmap mBitmap = null;
		if (mCache == null) {
			new MessageLogic();
		}
		if (mCache != null)
			mBitmap = mCache.getBitmap(key);
		return mBitmap;
	}

	class ChatBitmapCache {
		private LruCache<String, Bitmap> mCache;
		private ChatBitmapCache() {
			// max is 10M
			int maxSize = 1024 * 1024 * 10;
			// sizeOf counts bytes, so the budget is 10,485,760 bytes; a 1080x1920 ARGB_8888 bitmap
			// takes 8,294,400 bytes, so only one such bitmap fits before older entries are
			// evicted.
			mCache = new LruCache<String, Bitmap>(maxSize) {
				protected int sizeOf(String key, Bitmap value) {
					return getBitmapSize(value);

				}

				// Picks the most accurate size call the running API level offers;
				// getAllocationByteCount can exceed getByteCount when a bitmap reuses a larger
				// buffer.
				public int getBitmapSize(Bitmap bitmap) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						return bitmap.getAllocationByteCount();
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
						return bitmap.getByteCount();
					}

					// Pre-Honeycomb-MR1 fallback: bytes per row times rows gives the same pixel
					// byte count.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}

		public Bitmap getBitmap(String url) {
			return mCache.get(url);
		}

		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
		}
	}

	/**
	 * Overwrites the stored context with the application context on every call; the handler is
	 * built once, so later calls return the first handler.
	 */
	public synchronized Handler getHandler(Context mContext) {
		this.mContext = mContext.getApplicationContext();
		if (mHandler == null) {
			mHandler = new ResultHandler(new WeakReference<Context>(mContext
					.getApplicationContext()), this);
		}
		return mHandler;
	}

	public void addResultHandlerInter(ResultHandlerInter mResultHandlerInter) {
		mResultHandlerInters.add(mResultHandlerInter);
	}

	public void removeResultHandlerInter(ResultHandlerInter mResultHandlerInter) {
		mResultHandlerInters.remove(mResultHandlerInter);
	}

	@Override
	public void handleMessageInter(BaseInfoModel baseInfoModel) {
		if (baseInfoModel instanceof SendMsgInfoModel) {
			LogUtils.debug(TAG, "[handleMessageInter] sendMsg status " + baseInfoModel.getTimestamp() + " : "
					+ baseInfoModel.isSuccess());
			try {
				if (baseInfoModel.isSuccess()) {
					// 修改图片的名字为图片地址的hashCode
					if (!TextUtils.isEmpty(
							((SendMsgInfoModel) baseInfoModel).getOldImage())
							&& !TextUtils.isEmpty(((SendMsgInfoModel) baseInfoModel)
									.getImage())) {// 发图片
						LogUtils.debug(TAG, "[handleMessageInter] oldFile " + ((SendMsgInfoModel) baseInfoModel)
								.getOldImage());
						LogUtils.debug(TAG, "[handleMessageInter] newFile " + ((SendMsgInfoModel) baseInfoModel)
								.getImage());
						// The uploaded image is renamed to the hash code of its server image
						// string, so later lookups by that string find the local file.
						File mFile = new File(((SendMsgInfoModel) baseInfoModel).getOldImage());
						final File mFile_new = new File(IMConst.getPicFile(mContext.getApplicationContext(), ""
								+ (((SendMsgInfoModel) baseInfoModel).getImage()).hashCode()));
						mFile.renameTo(mFile_new);
						// 缩略图也要修改名称
						final String filePath = ((SendMsgInfoModel) baseInfoModel)
								.getOldImage();
						// Takes the text six characters past the last "Cache"; for
						// ".../Cache/abc.jpg" that is "abc.jpg", giving ".../Thumb_abc.jpg" in the
						// thumbnail folder.
						File mFile1 = new File(
								IMConst.getPicPath_thumb(mContext)
										+ "/Thumb_"
										+ filePath.substring(filePath.lastIndexOf("Cache") + 6));
						final File mFile_new1 = new File(IMConst.getPicFile_thumb(mContext.getApplicationContext(),
								"" + (((SendMsgInfoModel) baseInfoModel).getImage()).hashCode()));
						mFile1.renameTo(mFile_new1);
					}
					// A non-numeric timestamp throws here, which skips the status update below.
					SettingPreference.setTimeStamp_msg(mContext,
							Long.parseLong(baseInfoModel.getTimestamp()));
					// Success stores status 2 and the server image string; failure below stores 3
					// and an empty image.
					MsgDBImpl.getInstance(mContext).updateMsgSendStatus(
							((SendMsgInfoModel) baseInfoModel).getSendMsgId(),
							2, baseInfoModel.getTimestamp(),
							((SendMsgInfoModel) baseInfoModel).getImage());
				} else {// 消息发送失败
					MsgDBImpl.getInstance(mContext)
							.updateMsgSendStatus(
									((SendMsgInfoModel) baseInfoModel).getSendMsgId(),
									3,
									baseInfoModel.getTimestamp(), "");
				}
			} catch (Exception e) {
				// Failures are only printed, so listeners below are still notified.
				e.printStackTrace();
			}
		} else if (baseInfoModel instanceof FriendInfoModel) {
			// 好友列表
		}
		// 更新UI
		for (ResultHandlerInter mResultHandlerInter : mResultHandlerInters) {
			mResultHandlerInter.handleMessageInter(baseInfoModel);
		}
	}

	/**
	 * 语音相关
	 */
	public void playVoice(String filePath, Handler voiceHandler,
			Recorder.OnStateChangedListener onStateChangedListener) {
		LogUtils.debug(TAG, "[playVoice] filePath " + filePath);
		// Replaces the listener of any earlier caller, whose callbacks stop from here on.
		this.mOnStateChangedListener = onStateChangedListener;
		File mSampleFile = new File(filePath);
		if (mRecorder == null) {
			mRecorder = new Recorder();
		}
		// 通知上一个播放者停止
		if (null != MessageLogic.this.voiceHandler) {
			// Removing first leaves a single queued message 2; if the same handler plays again, it
			// also receives this message before it is stored again below.
			MessageLogic.this.voiceHandler
					.removeMessages(2);
			MessageLogic.this.voiceHandler
					.sendEmptyMessage(2);
		}
		this.voiceHandler = voiceHandler;
		mRecorder.setmSampleFile(mSampleFile);
		// MessageLogic receives the Recorder callbacks itself so it can track isPlaying before
		// passing them on.
		mRecorder.setOnStateChangedListener(this);
		mRecorder.startPlayback();
	}

	/**
	 * True only for the handler given to the latest playVoice call while playback is active.
	 */
	public boolean isCurrentIsplay(Handler voiceHandler) {
		return (this.voiceHandler == voiceHandler) && isPlaying;
	}

	/**
	 * Does nothing if nothing has been played yet; otherwise clears isPlaying at once rather than
	 * waiting for a callback.
	 */
	public void stopPlayVoice() {
		if (mRecorder != null) {
			mRecorder.stop();
			isPlaying = false;
		}
	}

	/**
	 * Any database error is rethrown as IllegalArgumentException with the method name prefixed to
	 * its message.
	 */
	public Cursor getMsgOne(Context context, String account) {
		Cursor mCursor_ = null;
		try {
			mCursor_ = MsgDBImpl.getInstance(context).getMsgOne(account);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException(
					"[getMsgOne]" + e.getMessage());
		}
		return mCursor_;
	}

	/**
	 * Returns null when the query fails.
	 */
	public List<FriendInfoModel> getFriendInfos(Context context) {
		List<FriendInfoModel> mList = null;
		try {
			mList = FriendDBImpl.getInstance(context).getFriendList_();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * Returns null when the query fails; the error is logged.
	 */
	public Cursor getFriendCursor(Context cx, String query_) {
		Cursor mCursor = null;
		try {
			mCursor = FriendDBImpl.getInstance(cx).queryFriendCursor(query_);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.error(TAG, "[getFriendCursor]", e);
		}
		return mCursor;
	}

	@Override
	public void onStateChanged(int state) {
		if (null != mOnStateChangedListener) {
			mOnStateChangedListener.onStateChanged(state);
		}
		if (state == 2) {
			isPlaying = true;// 播放开始
		} else {
			isPlaying = false;
		}
	}

	@Override
	public void onError(int error) {
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onError(error);
		}
		isPlaying = false;
	}
}
