/*
 * Binds one chat message row from a database cursor and shows it as an incoming (come == 0) or
 * outgoing bubble of text, picture, location snapshot, voice clip or free-call flag. setValue
 * picks the side's widgets into shared fields (content_voice, content_image, process,
 * content_relative) and sets msgType, msgId and the location, which the click handler and
 * callbacks read later, so they only mean anything after setValue has run. Missing pictures and
 * voice files are fetched by ChatDownloadAsyTask, whose result comes back through downloadStatus
 * and is applied on the UI thread. Voice playback and recorder state reach voiceHandler, which
 * starts or resets the voice icon's frame animation.
 */
package com.elrara.call.patch.contact.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.call.IMConst;
import com.elrara.call.comm.FriendHeadDownload;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.contact.logic.MessageLogic;
import com.elrara.call.db.IMDBHelper;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.logic.EmotionLogic;
import com.elrara.call.patch.contact.ui.ChatActivity;
import com.elrara.call.patch.contact.ui.FriendDetailActivity;
import com.elrara.call.patch.contact.ui.FriendLocationInfoActivity;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.task.Constants;
import com.elrara.call.server.task.Constants_Im;
import com.elrara.call.task.ChatDownloadAsyTask;
import com.elrara.call.task.ServerPicHeadTask;
import com.elrara.call.widget.BaseServerHeadRelativeItem;
import com.elrara.call.widget.RoundImageView;
import com.android.soundrecorder.Recorder;

import java.io.File;

/**
 * 聊天对象
 */
public class ChatItemView extends BaseServerHeadRelativeItem implements
		View.OnClickListener, ChatDownloadAsyTask.DownLoadStatusAck, Recorder.OnStateChangedListener,
		View.OnLongClickListener {
	private static final String TAG = "ChatItemView";
	private RelativeLayout content_relative;
	private ImageView content_voice_from;
	private ImageView content_voice_to;
	private ImageView content_image_from;
	private ImageView content_image_to;
	private RoundImageView headImage_from;
	private RoundImageView headImage_to;
	private TextView holdtime_from;
	private TextView holdtime_to;
	private TextView from_msg;
	private TextView to_msg;
	private TextView free_call_flag_from;
	private TextView free_call_flag_to;
	private ImageView send_process_from;
	private ImageView send_process_to;
	private ImageView send_fail_to;
	private ImageView from_fail_to;
	private RelativeLayout chat_from_relative;
	private RelativeLayout chat_to_relative;
	private RelativeLayout content_from;
	private RelativeLayout content_to;
	/**
	 * Message direction from the cursor: 0 is incoming and fills the "from" widgets; any other
	 * value fills the "to" widgets.
	 */
	private int come;
	private int status_top;
	private String content;

	private Rect mRect = new Rect();
	private Rect mRect1 = new Rect();

	/**
	 * What codes for voiceHandler: start the voice icon animation, or stop it and reset it to its
	 * first frame.
	 */
	public static final int GET_PLAY_VOICE = 1;
	public static final int PLAY_VOICE_END = 2;

	private ImageView content_voice;
	private ImageView content_image;
	private ImageView process;

	private int msgType;
	private int voiceWidth = 0;
	private int voiceHight = 0;

	/**
	 * Created with no looper, so it posts to the looper of the thread that constructs the view; it
	 * only touches whichever voice icon setValue last bound.
	 */
	private Handler voiceHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_PLAY_VOICE:// 播放语音
				LogUtils.debug(TAG, ("[GET_PLAY_VOICE]"));
				if (content_voice != null && content_voice.getBackground() != null) {
					if (content_voice.getBackground() instanceof AnimationDrawable) {
						LogUtils.debug(TAG, ("[GET_PLAY_VOICE] start"));
						AnimationDrawable mAnimationDrawable = (AnimationDrawable) content_voice
								.getBackground();
						if (!mAnimationDrawable.isRunning()) {
							mAnimationDrawable.start();
						}
					}
				}
				break;
			case PLAY_VOICE_END:// 播放结束
				LogUtils.debug(TAG, ("[PLAY_VOICE_END]"));
				if (content_voice != null && content_voice.getBackground() != null) {
					if (content_voice.getBackground() instanceof AnimationDrawable) {
						AnimationDrawable mAnimationDrawable = (AnimationDrawable) content_voice
								.getBackground();
						mAnimationDrawable.stop();
						LogUtils.debug(TAG, ("[PLAY_VOICE_END]  >>"));
						// Going back to frame 0 shows the idle icon instead of whatever frame the
						// animation stopped on.
						mAnimationDrawable.selectDrawable(0);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Account of the avatar shown in this row: the sender for incoming messages, the user's own
	 * number for outgoing ones; the avatar click sends it to the detail screen.
	 */
	private String headAccount = "";
	/**
	 * Holds only the latest download; setValue cancels it so a reused row does not keep fetching
	 * for its previous message.
	 */
	private ChatDownloadAsyTask mChatDownloadAsyTask;
	/**
	 * Cancelled and replaced on every avatar load, so only one head download per row is pending.
	 */
	private ServerPicHeadTask mServerPicHeadTask;
	private int msgId;

	public ChatItemView(Context context) {
		this(context, null);
	}

	public ChatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater Inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates chat_item with this view as parent, so every findViewById below searches this
		// row's own children.
		Inflater.inflate(R.layout.chat_item, this);

		chat_from_relative = (RelativeLayout) findViewById(R.id.chat_from_relative);
		chat_to_relative = (RelativeLayout) findViewById(R.id.chat_to_relative);
		chat_from_relative.setOnClickListener(this);
		chat_to_relative.setOnClickListener(this);

		headImage_from = (RoundImageView) findViewById(R.id.headImage_from);
		headImage_to = (RoundImageView) findViewById(R.id.headImage_to);

		content_voice_from = (ImageView) findViewById(R.id.content_voice_from);
		content_voice_to = (ImageView) findViewById(R.id.content_voice_to);

		content_image_from = (ImageView) findViewById(R.id.content_image_from);
		content_image_to = (ImageView) findViewById(R.id.content_image_to);

		free_call_flag_to = (TextView) findViewById(R.id.to_free_call_flag);
		free_call_flag_from = (TextView) findViewById(R.id.from_free_call_flag);

		free_call_flag_from.setOnClickListener(this);
		free_call_flag_to.setOnClickListener(this);

		content_image_from.setOnClickListener(this);
		content_image_to.setOnClickListener(this);

		headImage_from.setOnClickListener(this);
		headImage_to.setOnClickListener(this);

		holdtime_from = (TextView) findViewById(R.id.holdtime_from);
		holdtime_to = (TextView) findViewById(R.id.holdtime_to);

		from_msg = (TextView) findViewById(R.id.from_msg);
		to_msg = (TextView) findViewById(R.id.to_msg);

		send_process_from = (ImageView) findViewById(R.id.send_process_from);// 发送进度
		send_process_to = (ImageView) findViewById(R.id.send_process_to);
		send_fail_to = (ImageView) findViewById(R.id.send_fail_to);// 发送失败
		from_fail_to = (ImageView) findViewById(R.id.from_fail_to);

		content_from = (RelativeLayout) findViewById(R.id.content_from);
		content_to = (RelativeLayout) findViewById(R.id.content_to);

		content_to.setOnClickListener(this);
		content_from.setOnClickListener(this);
		// Both bubbles consume long presses; onLongClick returns true and does nothing else.
		content_from.setOnLongClickListener(this);
		content_to.setOnLongClickListener(this);
		// Basis for voice bubble width: screen width in pixels minus 50 dp; setValue uses a
		// quarter of it per step.
		voiceWidth = getResources().getDisplayMetrics().widthPixels
				- AndroidUtils.dip2px(getContext(), 50);
		voiceHight = AndroidUtils.dip2px(getContext(), 45);
	}

	/**
	 * 设置item
	 * 
	 * @param mCursor
	 */
	public void setValue(Cursor mCursor) {
		LogUtils.debug(TAG, ("[setValue] " + voiceWidth));
		// The cursor must already sit on a row that has the _id, come, sendStatus, new, type,
		// content and, per type, time, lat, lng, account and head columns.
		msgId = mCursor.getInt(mCursor.getColumnIndex("_id"));
		come = mCursor.getInt(mCursor.getColumnIndex("come"));
		// 发送的小气泡状态
		int sendStatus = mCursor.getInt(mCursor
				.getColumnIndex("sendStatus"));
		LogUtils.debug(TAG, ("[setValue]" + mCursor
				.getInt(mCursor.getColumnIndex("new"))));
		LogUtils.debug(TAG, ("[setValue] sendStatus " + sendStatus));

		msgType = mCursor.getInt(mCursor.getColumnIndex("type"));

		// Rows are reused while scrolling, so a download started for the previous message is
		// cancelled before rebinding.
		if (mChatDownloadAsyTask != null) {
			mChatDownloadAsyTask.cancel(true);
		}

		content_voice = null;
		LogUtils.debug(TAG, ("[setValue] " + come));
		TextView free_call_flag;
		String account;
		ImageView headImage;
		TextView msg;
		TextView holdTime;
		ImageView fail;

		// Choosing the widget set once here lets the type switch below work on either side through
		// the same local names.
		if (come == 0) {
			free_call_flag = free_call_flag_from;
			headAccount = account = mCursor.getString(mCursor
					.getColumnIndex("account"));
			this.chat_from_relative.setVisibility(View.VISIBLE);
			this.chat_to_relative.setVisibility(View.GONE);
			content_relative = content_from;
			headImage = headImage_from;
			msg = from_msg;
			content_voice = content_voice_from;
			content_image = content_image_from;
			holdTime = holdtime_from;
			process = send_process_from;
			fail = from_fail_to;
			setHead(headImage);
			setHead(headImage,
					mCursor.getString(mCursor
							.getColumnIndex("head")),
					account);

		} else {
			free_call_flag = free_call_flag_to;
			content_relative = content_to;
			// Outgoing messages show the user's own number and stored image rather than values
			// from the cursor.
			headAccount = account = DomicallPreference.getNum(getContext());
			this.chat_from_relative.setVisibility(View.GONE);
			this.chat_to_relative.setVisibility(View.VISIBLE);
			headImage = headImage_to;
			msg = to_msg;
			content_voice = content_voice_to;
			content_image = content_image_to;
			holdTime = holdtime_to;
			process = send_process_to;
			fail = send_fail_to;
			setHead(headImage);
			setHead(headImage,
					DomicallPreference.getImage(getContext()),
					account);
		}
		// 处理语音状态
		voiceHandler.removeMessages(GET_PLAY_VOICE);
		voiceHandler.removeMessages(PLAY_VOICE_END);
		if (MessageLogic.getInstance().isCurrentIsplay(voiceHandler)) {
			LogUtils.debug(TAG, "[current is playing]");
			MessageLogic.getInstance().stopPlayVoice();
		} else {
			voiceHandler.sendEmptyMessage(PLAY_VOICE_END);
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content_relative
				.getLayoutParams();
		// Reset to wrap content on each bind because the location and voice cases change the size
		// and the row may be reused.
		layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		// Kept for getContent; the picture and text cases decode the same column again for their
		// own use.
		content = IMDBHelper.decodeValue(mCursor.getString(mCursor
				.getColumnIndex("content")));
		switch (msgType) {
		case 5:// 地理位置
			// Stored in fields for onClick, which passes them to the location screen.
			lat = mCursor.getDouble(mCursor.getColumnIndex("lat"));
			lng = mCursor.getDouble(mCursor.getColumnIndex("lng"));
			// No break follows, so a location message falls through into the picture case and
			// shows its snapshot in a fixed 140 dp square.
			layoutParams.width = AndroidUtils.dip2px(getContext(), 140);
			layoutParams.height = AndroidUtils.dip2px(getContext(), 140);
		case 2:// 图片类型
			free_call_flag.setVisibility(View.GONE);
			holdTime.setVisibility(View.GONE);
			content_voice.setVisibility(View.GONE);
			msg.setVisibility(View.GONE);
			content_image.setVisibility(View.VISIBLE);
			String pictureName = IMDBHelper
					.decodeValue(mCursor.getString(mCursor
							.getColumnIndex("content")));
			// The tag is the key: downloadStatus only applies a result whose name matches it, and
			// onClick passes it to showBigImage.
			content_image.setTag(pictureName);
			LogUtils.debug(TAG, "[pic name]" + pictureName);
			// A cached bitmap avoids a new download; on a miss the task below fetches it and
			// downloadStatus adds it to the cache.
			Bitmap mBitmap = MessageLogic.getInstance().getBitmap(pictureName);

			if (come == 1) {

				// Outgoing status: 1 is sending (progress shown), 3 is failed (fail icon shown),
				// anything else counts as sent.
				if (sendStatus == 1) {// 发送中
					process.setVisibility(View.VISIBLE);
					fail.setVisibility(View.GONE);
				} else if (sendStatus == 3) {// 发送失败
					process.setVisibility(View.GONE);
					fail.setVisibility(View.VISIBLE);
				} else {// 发送成功
					fail.setVisibility(View.GONE);
					process.setVisibility(View.GONE);
				}

				if (mBitmap != null) {
					content_image.setImageBitmap(mBitmap);
				} else {
					content_image.setTag(pictureName);
					// A location fetches through DOWN_PIC_ACTION and a picture through the small
					// variant, each followed by the decoded file name.
					String downLoad_pic = Constants_Im.getBaseUrl(getContext())
							+ (msgType == 5 ? Constants.DOWN_PIC_ACTION
									: Constants.DOWN_PIC_ACTION_SMALL)
							+ pictureName;
					mChatDownloadAsyTask = new ChatDownloadAsyTask(
							getContext().getApplicationContext(), pictureName,
							downLoad_pic, msgType, msgId);
					mChatDownloadAsyTask.setDownLoadStatusAck(this);
					LogUtils.debug(TAG, ("[download path] " + "downLoad_pic "
							+ downLoad_pic));
					mChatDownloadAsyTask.execute();
				}

			} else {// 来的消息

				// For incoming pictures status 3 hides both indicators, so the fail icon appears
				// only on outgoing messages.
				if (sendStatus == 1) {// 发送中
					process.setVisibility(View.VISIBLE);
					fail.setVisibility(View.GONE);
				} else if (sendStatus == 3) {// 发送失败
					process.setVisibility(View.GONE);
					fail.setVisibility(View.GONE);
				} else {// 发送成功
					fail.setVisibility(View.GONE);
					process.setVisibility(View.GONE);
				}
				if (mBitmap != null) {
					content_image.setImageBitmap(mBitmap);
				} else {
					content_image.setTag(pictureName);
					String downLoad_pic = Constants_Im.getBaseUrl(getContext())
							+ (msgType == 5 ? Constants.DOWN_PIC_ACTION
									: Constants.DOWN_PIC_ACTION_SMALL)
							+ pictureName;
					mChatDownloadAsyTask = new ChatDownloadAsyTask(
							getContext().getApplicationContext(), pictureName,
							downLoad_pic, msgType, msgId);
					mChatDownloadAsyTask.setDownLoadStatusAck(this);
					LogUtils.debug(TAG, ("[download path] " + "downLoad_pic "
							+ downLoad_pic));
					mChatDownloadAsyTask.execute();
				}
			}
			break;
		case 3:// 语音类型

			free_call_flag.setVisibility(View.GONE);
			String time = mCursor.getString(mCursor
					.getColumnIndex("time"));

			// A quarter of voiceWidth serves as the base width and as the width added per 60
			// seconds. With voiceWidth 1000 it is 250: "30" gives 30 / 60 * 250 + 250 = 375, "60"
			// gives 500, and an empty time gives 250.
			float everySecondWidth = voiceWidth >> 2;
			if (!TextUtils.isEmpty(time)) {
				// The time column must hold digits; Integer.parseInt throws NumberFormatException
				// on any other text.
				int mTime = Integer.parseInt(time);
				layoutParams.width = (int) (mTime / 60f * everySecondWidth + everySecondWidth);
			} else {
				layoutParams.width = (int) (everySecondWidth);
			}

			layoutParams.height = voiceHight;
			holdTime.setVisibility(View.VISIBLE);
			content_voice.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			// Shows the seconds followed by two apostrophes, e.g. 12''.
			holdTime.setText(time + "\'\'");

			content_image.setVisibility(View.GONE);
			String voiceName = IMDBHelper.decodeValue(mCursor
					.getString(mCursor
							.getColumnIndex("content")));
			// The duration label is hidden while sending or after failure and shown only once the
			// clip counts as sent.
			if (sendStatus == 1) {// 发送中
				process.setVisibility(View.VISIBLE);
				fail.setVisibility(View.GONE);
				holdTime.setVisibility(View.GONE);
			} else if (sendStatus == 3) {// 发送失败
				process.setVisibility(View.GONE);
				fail.setVisibility(View.VISIBLE);
				holdTime.setVisibility(View.GONE);
			} else {// 发送成功
				fail.setVisibility(View.GONE);
				holdTime.setVisibility(View.VISIBLE);
				process.setVisibility(View.GONE);
			}

			// 判断本地存不存在文件
			String voiceFile = IMConst.getVoiceFile(getContext(), voiceName);
			File file = new File(voiceFile);

			// onClick reads the voice name back from tag_second to find the local file; the status
			// and message id travel on the same view.
			content_relative.setTag(R.id.tag_first, sendStatus);
			content_relative.setTag(R.id.tag_second, voiceName);
			content_relative.setTag(R.id.tag_three, msgId);

			// Download only when the file is missing, the message is neither sending nor failed,
			// and it is incoming; an outgoing clip has no download path here.
			if (!file.exists()) {
				if (sendStatus != 1
						&& sendStatus != 3) {
					if (come == 0) {// 来的消息
						// 开始下载语音信息
						downLoadVoice(voiceName, msgId);
					}
				}
			}
			break;
		// Free-call entry: only the flag is visible, and clicking it asks ChatActivity to dial.
		case 4:
			free_call_flag.setVisibility(View.VISIBLE);
			holdTime.setVisibility(View.GONE);
			content_voice.setVisibility(View.GONE);
			msg.setVisibility(View.GONE);
			content_image.setVisibility(View.GONE);
			fail.setVisibility(View.GONE);
			process.setVisibility(View.GONE);
			break;
		case 1:// 文本类型
			free_call_flag.setVisibility(View.GONE);
			holdTime.setVisibility(View.GONE);
			content_voice.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
			fail.setVisibility(View.GONE);
			process.setVisibility(View.GONE);
			content_image.setVisibility(View.GONE);
			msg.setText(IMDBHelper.decodeValue(mCursor.getString(mCursor
					.getColumnIndex("content"))));
			// Applied after setText so the emotion logic works on the message text just set.
			EmotionLogic.getInstance(getContext().getApplicationContext()).setEmotionEditText(msg);
			if (come == 1) {// 发出的消息
				if (sendStatus == 1) {// 发送中
					process.setVisibility(View.VISIBLE);
					fail.setVisibility(View.GONE);
				} else if (sendStatus == 3) {// 发送失败
					process.setVisibility(View.GONE);
					fail.setVisibility(View.VISIBLE);
				} else {// 发送成功
					fail.setVisibility(View.GONE);
					process.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}

		// Applied last so the size chosen by the type case, or the reset to wrap content, takes
		// effect.
		content_relative.setLayoutParams(layoutParams);
	}

	/**
	 * 开始下载语音
	 * 
	 * @param voiceName
	 */
	private void downLoadVoice(String voiceName, int mmsgId) {

		// Built from the base URL, DOWN_PIC_ACTION and the clip name; type 3 makes downloadStatus
		// skip all image handling for this result.
		String downLoad_voice = Constants_Im.getBaseUrl(getContext())
				+ Constants.DOWN_PIC_ACTION + voiceName;
		mChatDownloadAsyTask = new ChatDownloadAsyTask(getContext()
				.getApplicationContext(), voiceName, downLoad_voice,
				3, mmsgId);
		mChatDownloadAsyTask.setDownLoadStatusAck(this);
		LogUtils.debug(TAG, "[download path] " + "downLoad_voice "
				+ downLoad_voice);
		mChatDownloadAsyTask.execute();

	}

	/**
	 * 下载头像
	 * 
	 * @param headImageView
	 * @param image
	 * @param account
	 */
	private void setHead(ImageView headImageView, String image, String account) {
		LogUtils.debug(TAG, "[setHead] account = " + account + "  : image =" + image);
		// Cancelling first stops an earlier avatar download from completing into a view that now
		// shows someone else.
		if (mServerPicHeadTask != null) {
			mServerPicHeadTask.cancel();
			mServerPicHeadTask = null;
		}
		// The cache key is the image string's hash code, so image must be non-null or hashCode
		// throws.
		mServerPicHeadTask = FriendHeadDownload.getHeadPicTask(getContext(), headImageView,
				getHeadInterface(), image.hashCode() + "", image,
				R.drawable.contact_detail_head);
	}

	/**
	 * What 0 carries a Bitmap in obj and sets it on the avatar of the side chosen by the current
	 * come value.
	 */
	protected Handler updateHead = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (come == 0) {
					headImage_from.setImageBitmap((Bitmap) msg.obj);
				} else {
					headImage_to.setImageBitmap((Bitmap) msg.obj);
				}
				break;
			default:
				break;
			}
		};
	};
	private double lat;
	private double lng;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The context must be a ChatActivity; the casts in this method and in downloadStatus fail
		// for any other host.
		if (id == R.id.from_free_call_flag || id == R.id.to_free_call_flag) {// 免费拨打电话
			((ChatActivity) getContext()).chat_dial(v);
		} else if (id == R.id.content_image_from || id == R.id.content_image_to) {// 大图片
			// msgType from the last setValue decides whether an image tap opens the large picture
			// or the location screen.
			if (msgType == 2) {
				String imagepath = (String) content_image.getTag();
				((ChatActivity) getContext()).showBigImage(imagepath);
			} else if (msgType == 5) {// 地理位置
				Intent intent = new Intent(getContext(),
						FriendLocationInfoActivity.class);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				getContext().startActivity(intent);
			}
		} else if (id == R.id.content_to || id == R.id.content_from) {
			// Voice plays only when the file is already on disk; voiceHandler and this listener
			// are passed so playback state drives the icon animation.
			if (msgType == 3) {
				String voiceName = (String) v.getTag(R.id.tag_second);
				File mFile = new File(IMConst.getVoiceFile(getContext()
						.getApplicationContext(), voiceName));
				if (!mFile.exists()) {
					LogUtils.debug(TAG, ("[play voice start] file is not exist"));
				} else {
					LogUtils.debug(TAG, ("[play voice start]"));
					LogUtils.debug(TAG, ("[play voice path]" + voiceName));
					MessageLogic.getInstance().playVoice(
							IMConst.getVoiceFile(getContext()
									.getApplicationContext(), voiceName),
							voiceHandler, this);
					LogUtils.debug(TAG, ("[play voice end]"));
				}
			}
		} else if (id == R.id.headImage_from || id == R.id.headImage_to) {
			// Opens the detail screen with a model carrying only the account of the avatar shown
			// in this row.
			Intent intent = new Intent(getContext(), FriendDetailActivity.class);
			FriendInfoModel mFriendInfoModel = new FriendInfoModel();
			mFriendInfoModel.setAccount(headAccount);
			intent.putExtra("friendinfo", mFriendInfoModel);
			getContext().startActivity(intent);
		}
	}

	@Override
	public void downloadStatus(final String picName, final Bitmap mBitmap,
			final int status, final int type) {
		// No UI work once the hosting activity is finishing; everything else is posted to its UI
		// thread.
		if (((ChatActivity) getContext()).isFinishing()) {
			return;
		}
		LogUtils.debug(TAG, ("[downloadStatus] status " + status));
		((ChatActivity) getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Voice downloads (type 3) change nothing here; the file is looked up again when
				// the user taps to play.
				if (type != 3) {
					// The image must still be visible and tagged with this picture name; otherwise
					// the row was rebound and the result belongs to another message.
					if (content_image != null
							&& content_image.getVisibility() == View.VISIBLE
							&& content_image.getTag() != null
							&& content_image.getTag().toString()
									.equals(picName)) {
						if (status == 2) {// 下载成功
							content_image.setImageBitmap(mBitmap);
							// Status 2 is success: the bitmap is shown and cached so later binds
							// of the same name skip the download.
							MessageLogic.getInstance().addBitmap(picName,
									mBitmap);
							if (process != null) {
								process.setVisibility(View.GONE);
							}
						} else if (status == 4) {
							// Status 4 recycles any returned bitmap and only hides the progress
							// indicator, leaving the current image as it is.
							if (mBitmap != null && !mBitmap.isRecycled()) {
								mBitmap.recycle();
							}
							if (process != null) {
								process.setVisibility(View.GONE);
							}
						} else if (status == 1) {// 开始下载
							Bitmap mSendBitmap = BitmapFactory
									.decodeResource(getResources(),
											R.drawable.download_default);
							content_image.setImageBitmap(mSendBitmap);
							if (process != null) {
								process.setVisibility(View.VISIBLE);
							}
						} else {
							// Any status other than 1, 2 or 4 is treated as failure; the failure
							// drawable is cached under the name, so later binds show it again
							// instead of downloading.
							Bitmap mDefBitmap = BitmapFactory
									.decodeResource(getResources(),
											R.drawable.download_fail);
							MessageLogic.getInstance().addBitmap(picName,
									mDefBitmap);
							content_image.setImageBitmap(mDefBitmap);
							if (process != null) {
								process.setVisibility(View.GONE);
							}
						}
					} else {
						// A result for a row that now shows another message is recycled rather
						// than displayed.
						if (mBitmap != null && !mBitmap.isRecycled()) {
							mBitmap.recycle();
						}
					}
				}
			}
		});
	}

	@Override
	public void onStateChanged(int state) {
		// Recorder state 2 starts the icon animation and state 0 stops it; other states leave the
		// icon unchanged.
		if (state == 2) {
			voiceHandler.sendEmptyMessage(GET_PLAY_VOICE);
		} else if (state == 0) {
			voiceHandler.sendEmptyMessage(PLAY_VOICE_END);
		}
	}

	@Override
	public void onError(int error) {
		// Any playback error returns the icon to its idle frame.
		voiceHandler.sendEmptyMessage(PLAY_VOICE_END);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// When a row scrolls back into view while its clip is still playing for this handler, the
		// animation is restarted.
		if (MessageLogic.getInstance().isCurrentIsplay(voiceHandler)) {
			voiceHandler.sendEmptyMessage(GET_PLAY_VOICE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the icon animation when the row leaves the window; onAttachedToWindow can restart
		// it.
		if (content_voice != null && content_voice.getBackground() != null) {
			if (content_voice.getBackground() instanceof AnimationDrawable) {
				AnimationDrawable mAnimationDrawable = (AnimationDrawable) content_voice
						.getBackground();
				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Replaces the width computed in the constructor with the view's own current width.
		voiceWidth = getWidth();
	}

	/**
	 * Bubble of the side chosen by the last setValue; null before the first bind.
	 */
	public RelativeLayout getContent_relative() {
		return content_relative;
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

	public int getMsgId() {
		return msgId;
	}

	public String getContent() {
		return content;
	}

	public int getMsgType() {
		return msgType;
	}

}
