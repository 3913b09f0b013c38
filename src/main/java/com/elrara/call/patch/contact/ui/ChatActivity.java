/*
 * Runs a one-to-one chat screen for the peer account named in the launching intent. It lists
 * stored messages from a cursor and lets the user send text, emoticons, pasted text, photos, voice
 * clips and shared locations, or start calls. Work is posted to three main-thread Handlers:
 * headHanler compresses photos and resolves the peer's native contact, handler stores, sends and
 * reloads messages, and refreshHandler applies an advert background. An outgoing message goes
 * through sendMsg or copyMsg, a database insert, a list reload and, 100 ms later,
 * RequestImpl_IM.sendMsg. Server results return through handleMessageInter.
 */
package com.elrara.call.patch.contact.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.IMConst;
import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.Consts_File;
import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.notify.FriendNotify;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.ImageUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.contact.logic.ContactLogic;
import com.elrara.call.contact.logic.MessageLogic;
import com.elrara.call.contact.model.Emotion;
import com.elrara.call.db.FriendDBImpl;
import com.elrara.call.db.MsgBackUpDBHelper;
import com.elrara.call.db.MsgDBImpl;
import com.elrara.call.db.OringinalDBOperator;
import com.elrara.call.db.model.Contact;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.login.widget.PicAsyTask_;
import com.elrara.call.more.logic.MoreLogic;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.adapter.ChooseEmoAdapter;
import com.elrara.call.patch.contact.adapter.MsgDetailLogsAdapter;
import com.elrara.call.patch.contact.logic.EmotionLogic;
import com.elrara.call.patch.contact.widget.DialChooseWidget;
import com.elrara.call.patch.contact.widget.MessageListView;
import com.elrara.call.patch.search.ui.SearchFlowerBigActivity;
import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.model.MsgInfoModel;
import com.elrara.call.server.model.NotifyInfoModel;
import com.elrara.call.server.model.PullDataInfoModel;
import com.elrara.call.server.model.SendMsgInfoModel;
import com.elrara.call.server.parse.ResultHandlerInter;
import com.elrara.call.server.request.RequestImpl_IM;
import com.android.soundrecorder.Recorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Acts as the listener for its own widgets, the recorder, the emoticon pager, the dial chooser,
 * advert downloads and the message list's delete and copy actions. Most of these callbacks only
 * post work back onto the handlers below.
 */
public class ChatActivity extends SearchFlowerBigActivity implements
		View.OnTouchListener, Recorder.OnStateChangedListener, ViewPager.OnPageChangeListener,
		TextWatcher, ResultHandlerInter, AdapterView.OnItemClickListener,
		DialChooseWidget.DialChooseListener ,PicAsyTask_.DownLoadStatus,MessageListView.MessageInterface {
	private static final String TAG = "ChatActivity";
	private LinearLayout chat_oper_menu, linear_emio_dian, linear_emio,
			chat_level_linear;
	private ViewPager load_emio;
	/**
	 * Holds the box text as it was just before the latest edit. afterTextChanged compares against
	 * it, so OPER_EMOTION is posted only when the new text is non-empty and really differs.
	 */
	private String beforeTextChange = "";
	private MessageListView chat_log;
	/**
	 * Peer identity read from the intent extras in loadData. account also keys the message, draft,
	 * friend and notification lookups used throughout the screen.
	 */
	private String account, nickname, image;
	private MsgDetailLogsAdapter mMsgDetailLogsAdapter;
	private EditText chatEditText;
	private TextView nickName_text, back;
	private ImageView chatVoiceChoose, chat_emio, chatPad, chatvoicerecored,
			chat_oper, chat_voice_level;
	private Drawable mDrawable;
	/**
	 * Hit rectangle of the record button, captured on ACTION_DOWN in its parent's coordinates.
	 * ACTION_MOVE tests the finger against it to decide whether to cancel.
	 */
	private Rect mRect = new Rect();
	/**
	 * True only while a recording should be sent. Every cancel path clears it before calling
	 * stopVoice, so onStateChanged drops the clip. Finger-up and the 60-second limit leave it
	 * true, so the clip is kept.
	 */
	private boolean isGetVoice = false;
	private DialChooseWidget mDialChooseWidget;
	private ChooseEmoAdapter mChooseEmoAdapter;
	/**
	 * Native contact for account, or a placeholder with id -1. headHanler's OUT_OF_VOICE case
	 * fills it in, and onDialChoose uses it for the regular call.
	 */
	private Contact mContact;
	/**
	 * Message codes are unique only within one handler. handler uses 1 to 14 here and further
	 * down. headHanler reuses 0 for photos and 8 for the contact lookup, and refreshHandler uses
	 * 1.
	 */
	private static final int LOAD_EMOTION = 2;
	// 获取图片
	private static final int TAKE_PIC_RESULT = 0;
	/**
	 * TAKE_PIC_RESULT and GET_PIC_RESULT are also the activity request codes for the camera and
	 * the gallery. Both results are forwarded to headHanler under code 0.
	 */
	private static final int GET_PIC_RESULT = 1;
	private Button send;
	private static final int LOAD_SEND_BUTTON = 3;
	private static final int SEND_MSG_STATUS = 5;
	private static final int CHOOSE_EMOTION = 6;
	private static final int OPER_EMOTION = 7;
	private static final int OUT_OF_VOICE = 8;
	private static final int SHARE_LOCATION = 9;
	private static final int DELETE_MSG = 10;
	private static final int PASTE_MSG = 11;
	private static final int SEND_MSG = 12;
	private static final int SEND_PASTE_MSG = 13;
	private static final int GET_BACKUP_MSG = 14;
	/**
	 * Used both as the request code and as the result code that FriendLocationActivity must return
	 * for a location to be sent.
	 */
	public final static int SHARE_LOCATION_RESULT = 100;
	/**
	 * Starts as the camera's output file. headHanler then replaces it with the compressed copy it
	 * writes.
	 */
	private File photoFile;
	private MImageView advert;
	/**
	 * Directory for advert background images. It is static, so once onCreate switches it to the
	 * cache directory, later instances keep that value.
	 */
	private static String IMAGE_PIC_PATH = Consts_File.getDomicallLocation();
	private Handler headHanler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Turns a camera or gallery image into a picture message. It scales the image to the
			// screen, JPEG-encodes it to roughly 100 KB, writes a full file and a thumbnail under
			// an id made from a fresh timestamp name, and passes the result to sendMsg as type 2.
			case TAKE_PIC_RESULT: {
				String filePath = (String) msg.obj;
				if (!TextUtils.isEmpty(filePath)) {
					LogUtils.debug(TAG, "[getPicHandler] filePath " + filePath);
					ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
					FileOutputStream fos;
					File file = new File(filePath);
					if (file.exists()) {
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inPurgeable = true;
							try {
								Bitmap mBitmap = ImageUtils.reduceImage(filePath, screenWidth);
								// smallPicture may recycle the bitmap it is given and return a new
								// one, so only its return value is used from here on.
								mBitmap = smallPicture(ChatActivity.this,mBitmap);
								mBitmap.compress(Bitmap.CompressFormat.JPEG, 100,arrayOutputStream);
								// The first pass uses quality 100. Later passes use 88, 78, down
								// to 8, stopping once the bytes fit in 100 * 1024 or the quality
								// is no longer above 10. A large photo can therefore still exceed
								// the limit at quality 8.
								int option = 98;
								while (arrayOutputStream.toByteArray().length > 100 * 1024
										&& option > 10) {
									arrayOutputStream.reset();
									option = option - 10;
									mBitmap.compress(Bitmap.CompressFormat.JPEG,option, arrayOutputStream);
								}
								LogUtils.debug(TAG, "[Options]" + option);
								// fileName is a field. SAVE_SEND_MSG reads it later as the stored
								// content of this type 2 message, so it must be set before sendMsg
								// posts that work.
								fileName = System.currentTimeMillis() + ".jpg";
								// The id is the decimal hashCode of the name and may be negative.
								// Both the full-image and thumbnail paths come from IMConst using
								// it.
								String fileId = "" + fileName.hashCode();
								File mFile = new File(IMConst.getPicFile(getApplicationContext(), fileId));
								if (!mFile.exists()) {
									mFile.createNewFile();
								}
								fos = new FileOutputStream(mFile);
								fos.write(arrayOutputStream.toByteArray());
								fos.close();
								File mFile_thumb = new File(IMConst.getPicFile_thumb(getApplicationContext(), fileId));
								if (!mFile_thumb.exists()) {
									mFile_thumb.createNewFile();
								}
								fos = new FileOutputStream(mFile_thumb);
								// The thumbnail is decoded back from the saved file at a 90 dp
								// target and written at the same quality the main image ended at.
								Bitmap reduceBitmap = ImageUtils.reduceImage(mFile.getAbsolutePath(),AndroidUtils.dip2px(getApplicationContext(), 90.0F));
								reduceBitmap.compress(Bitmap.CompressFormat.JPEG,option, fos);
								fos.close();
								photoFile = mFile;
								// sendMsg receives the compressed file's absolute path, which
								// SAVE_SEND_MSG keeps in content_ for the upload.
								filePath = photoFile.getAbsolutePath();
								LogUtils.debug(TAG, "[filePath]" + filePath);
								sendMsg(filePath, "", 2);
								if (null != mBitmap && !mBitmap.isRecycled()) {
									mBitmap.recycle();
								}
								if (null != reduceBitmap
										&& !reduceBitmap.isRecycled()) {
									reduceBitmap.recycle();
								}
							} catch (OutOfMemoryError e2) {
								e2.printStackTrace();
							}
							arrayOutputStream.reset();
							arrayOutputStream.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						LogUtils.debug(TAG, "file is not exist");
					}
				} else {
					LogUtils.debug(TAG, "filePath is null");
				}
				break;
			}
			// In this handler, code 8 resolves the peer's native contact. loadData posts it
			// whenever the intent carries extras.
			case OUT_OF_VOICE: {
				// Takes the first native contact found for account. If none is found and none was
				// set before, a placeholder carrying nickname and account lets onDialChoose still
				// dial the account.
				List<Contact> mLists = OringinalDBOperator.queryNativeContactList(getApplicationContext(), account);
				if (null != mLists && mLists.size() > 0) {
					mContact = mLists.get(0);
				}
				if (null == mContact) {
					mContact = new Contact();
					mContact.setId(-1);
					mContact.setName(nickname);
					mContact.setPhone(account);
				}
				break;
			}
			default:
				break;
			}
		};
	};
	private static final int UPDATE_VOICE_LEVEL = 0;
	private static final int GET_MSG_LIST = 1;
	/**
	 * Main work queue of the screen. It handles list reloads, emoticon loading, the send-button
	 * toggle, voice-level animation, storing, sending, deleting and pasting messages, location
	 * shares and draft restore.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_VOICE_LEVEL: {
				// A visibility of 0 means View.VISIBLE. The update re-posts itself every 200 ms
				// only while the level panel is shown. stopVoice removes pending updates and hides
				// the panel, which ends the loop.
				if (chat_level_linear.getVisibility() == 0) {
					// Maps the recorder's peak amplitude to a drawable level: 10 * amp * 8 /
					// 32768. Amplitude 1000 gives 2, 2048 gives 5, and 2868 or more shows level 7.
					int voice_level = (int) ((10 * mRecorder.getMaxAmplitude() * 8.0) / 0x8000);
					LogUtils.debug(TAG, "[voice_level]" + voice_level);
					mDrawable = chat_voice_level.getDrawable();
					if (voice_level > 7) {
						voice_level = 7;
					}
					mDrawable.setLevel(voice_level);
					sendEmptyMessageDelayed(UPDATE_VOICE_LEVEL, 200);
				}
				break;
			}
			case GET_MSG_LIST: {
				// Removes any refreshes still queued, since this run reloads everything, so a
				// burst of change notifications collapses into one query.
				if (hasMessages(GET_MSG_LIST)) {
					removeMessages(GET_MSG_LIST);
				}
				// Re-queries this conversation, hands the cursor to the adapter and jumps to the
				// last row, so stored and sent messages show at the bottom. onDestroy closes
				// mCursor.
				mCursor = ContactLogic.getInstance().getMsgOne(ChatActivity.this, account);
				mMsgDetailLogsAdapter.changeCursor(mCursor);
				if (null != mCursor && mCursor.getCount() > 0) {
					chat_log.setSelection(mCursor.getCount() - 1);
				}
				try {
					// The back label shows this peer's unread count between the two fixed strings.
					// A count of zero clears the label, and a database error leaves it unchanged.
					int cout = MsgDBImpl.getInstance(getApplicationContext()).getUnreadCount(account);
					if (cout > 0) {
						StringBuilder mStringBuilder = new StringBuilder();
						mStringBuilder.append("未读");
						mStringBuilder.append(cout);
						mStringBuilder.append("条");
						back.setText(mStringBuilder.toString());
						mStringBuilder.setLength(0);
					} else {
						back.setText("");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			}
			// Loads the emoticon maps before building the pager adapter, then marks the first page
			// dot. loadData posts this 10 ms after start.
			case LOAD_EMOTION: {
				EmotionLogic.getInstance(getApplicationContext()).getEmotionMaps();
				mChooseEmoAdapter = new ChooseEmoAdapter(ChatActivity.this, ChatActivity.this);
				load_emio.setAdapter(mChooseEmoAdapter);
				chooseTab(0);
				break;
			}
			// Debounced from afterTextChanged: the send button replaces the operations button only
			// while the box holds text.
			case LOAD_SEND_BUTTON: {
				if (!TextUtils.isEmpty(chatEditText.getText().toString())) {
					send.setVisibility(View.VISIBLE);
					chat_oper.setVisibility(View.GONE);
				} else {
					send.setVisibility(View.GONE);
					chat_oper.setVisibility(View.VISIBLE);
				}
				break;
			}
			// A send result from the server only triggers a list reload.
			case SEND_MSG_STATUS: {
				SendMsgInfoModel obj = (SendMsgInfoModel) msg.obj;
				sendEmptyMessage(GET_MSG_LIST);
				break;
			}
			// Appends the emoticon's description text to the end of the box, then lets
			// EmotionLogic render the box contents again.
			case CHOOSE_EMOTION: {
				Emotion mEmotion = (Emotion) msg.obj;
				chatEditText.setText(chatEditText.getText()+ mEmotion.getDescrible());
				EmotionLogic.getInstance(getApplicationContext()).setEmotionEditText(chatEditText);
				break;
			}
			// In this handler, code 8 is the 60-second recording limit posted on ACTION_DOWN.
			// Stopping here leaves isGetVoice true, so the clip recorded so far is still sent.
			case OUT_OF_VOICE: {
				stopVoice();
				break;
			}
			case SHARE_LOCATION: {
				Intent result = (Intent) msg.obj;
				// lat and lng default to -1 when missing. They are stored in fields because
				// SAVE_SEND_MSG and SEND_MSG read them later, and the snapshot file path becomes a
				// type 5 message.
				lat = result.getDoubleExtra("lat", -1);
				lng = result.getDoubleExtra("lng", -1);
				String filePath = result.getStringExtra("filePath");
				LogUtils.debug(TAG, "[share location filepath ]" + filePath);
				if (!TextUtils.isEmpty(filePath)) {
					sendMsg(filePath, "", 5);
				}
				break;
			}
			
			// Deletes the row, then reloads the list after 100 ms, replacing any reload already
			// pending.
			case DELETE_MSG:{
				int msgId = (Integer) msg.obj;
				MsgDBImpl.getInstance(getApplicationContext()).deleteMsgById(msgId);
				handler.removeMessages(GET_MSG_LIST);
				handler.sendEmptyMessageDelayed(GET_MSG_LIST, 100);
				break;
			}
			// Stores a pasted message. Only when the insert returns an id other than -1 is the
			// send posted 100 ms later, with that id as arg1. An insert exception is rethrown as
			// IllegalArgumentException after the finally block has still cleared the box and
			// reloaded the list.
			case PASTE_MSG:{
				long insertId = -1;
				MsgInfoModel msgInfo = null;
				try {
					msgInfo = (MsgInfoModel) msg.obj;
					insertId = MsgDBImpl.getInstance(ChatActivity.this).insertMsg(msgInfo);
				} catch (Exception e) {
					throw new IllegalArgumentException(e);
				} finally {
					chatEditText.setText("");
					removeMessages(GET_MSG_LIST);
					sendEmptyMessage(GET_MSG_LIST);
					if (null != msgInfo&& -1 != insertId) {
						LogUtils.debug(TAG, "paste msg  start send msg");
						sendMessageDelayed(obtainMessage(SEND_PASTE_MSG,(int) insertId, -1, msgInfo), 100);
					} else {
						LogUtils.debug(TAG,	"paste msg start send msg is null");
					}
				}
				break;
			}
			// Pasted messages always send getContent() in the text slot, with an empty file path
			// and coordinates of -1, whatever their type.
			case SEND_PASTE_MSG:{
				MsgInfoModel data = (MsgInfoModel) msg.obj;
				int t_id1 = msg.arg1;
				RequestImpl_IM.sendMsg(ChatActivity.this, mHandler, DomicallPreference.getNum(ChatActivity.this), DomicallPreference.getPasswd(ChatActivity.this),
					account, data.getType(), data.getContent(),"", data.getHoldtime(), t_id1, -1.0, -1.0);
				break;
				
			}
			case SEND_MSG: {
				MsgInfoModel data = (MsgInfoModel) msg.obj;
				int t_id = msg.arg1;
				// Type 1 sends the text itself. Every other type sends empty text plus the local
				// file path from content_, together with the current lat and lng fields.
				if (data.getType() == 1) {
					RequestImpl_IM.sendMsg(ChatActivity.this, mHandler, DomicallPreference.getNum(ChatActivity.this), DomicallPreference.getPasswd(ChatActivity.this),account, data.getType(), data.getContent(), "",data.getHoldtime(), t_id, -1.0, -1.0);
				} else {
					RequestImpl_IM.sendMsg(ChatActivity.this, mHandler, DomicallPreference.getNum(ChatActivity.this),DomicallPreference.getPasswd(ChatActivity.this), account,
							data.getType(), "", data.getContent_(),data.getHoldtime(), t_id, lat, lng);
					LogUtils.debug(TAG, "pic or voice path "+ data.getContent());
				}
				break;
			}
			// Rewrites content per type before inserting. Type 5 keeps content but uploads the
			// IMConst picture file named by the hash of the snapshot path. Type 2 stores fileName.
			// Type 3 stores only the name after the last slash. content_ always receives the local
			// path used for upload.
			case SAVE_SEND_MSG: {
				long insertId = -1;
				MsgInfoModel msgInfo = null;
				String tempContent = "";
				try {
					msgInfo = (MsgInfoModel) msg.obj;
					tempContent = msgInfo.getContent();
					if (msgInfo.getType() == 5) {
						tempContent = new File(IMConst.getPicFile(getApplicationContext(), "" + tempContent.hashCode())).getAbsolutePath();
						msgInfo.setLat(lat);
						msgInfo.setLng(lng);
					} else if (msgInfo.getType() == 2) {
						msgInfo.setContent(fileName);
					} else if (msgInfo.getType() == 3) {
						// For example, "/a/b/17.amr" becomes "17.amr". With no slash, lastIndexOf
						// is -1 and the whole string is kept.
						msgInfo.setContent(tempContent.substring(
								tempContent.lastIndexOf("/") < 0 ? 0: tempContent.lastIndexOf("/") + 1,tempContent.length()));
					}
					insertId = MsgDBImpl.getInstance(ChatActivity.this).insertMsg(msgInfo);
				} catch (Exception e) {
					throw new IllegalArgumentException(e);
				} finally {
					// Runs even when the insert throws. Unlike PASTE_MSG, the send is posted
					// whenever msgInfo was cast, with insertId as arg1 even if it is still -1.
					chatEditText.setText("");
					removeMessages(GET_MSG_LIST);
					sendEmptyMessage(GET_MSG_LIST);
					if (null != msgInfo) {
						LogUtils.debug(TAG, "start send msg");
						msgInfo.setContent_(tempContent);
						sendMessageDelayed(obtainMessage(SEND_MSG,(int) insertId, -1, msgInfo), 100);
					} else {
						LogUtils.debug(TAG, "start send msg is null");
					}
				}
				break;
			}
			case GET_BACKUP_MSG: {
				// Restores the draft that showMsgLog saved for this account and renders its
				// emoticons. An empty draft leaves the box untouched.
				String valueByAccount = MsgBackUpDBHelper.getInstance(getApplicationContext()).getValueByAccount(account);
				if (!TextUtils.isEmpty(valueByAccount)) {
					chatEditText.setText(valueByAccount);
					EmotionLogic.getInstance(getApplicationContext()).setEmotionEditText(chatEditText);
				}
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * smoothScrollToEnd jumps instead of animating when the list's last item is more than this
	 * many rows past the last visible one.
	 */
	private static final int MAX_ITEMS_TO_INVOKE_SCROLL_SHORTCUT = 20;
	private File voiceFile = null;
	private String fileName;
	/**
	 * Set in onCreate from the display metrics and used as the target width when reducing photos.
	 */
	private int screenWidth = 0;
	private static final int GET_PIC_RESULT_REFRESH = 1;
	public static int status_height = 0;
	private Recorder mRecorder;
	private View contextView;
	private PopupWindow mPopupWindow = null;
	/**
	 * Belongs to handler's code set, so it must stay distinct from handler's other codes.
	 */
	private static final int SAVE_SEND_MSG = 4;
	/**
	 * Coordinates of the last shared location. They stay 0 until a share arrives and are read by
	 * SAVE_SEND_MSG and SEND_MSG.
	 */
	private double lat, lng;
	/**
	 * In pixels. A list height change larger than this, such as the soft keyboard opening, makes
	 * smoothScrollToEnd jump straight to the end.
	 */
	private static final int SMOOTH_SCROLL_THRESHOLD = 200;	
	private Cursor mCursor;
	/**
	 * Index last scrolled to smoothly. It lets smoothScrollToEnd skip repeat calls when neither
	 * the item count nor the list size changed.
	 */
	private int mLastSmoothScrollPosition;
	private MImageView downLoad;
	/**
	 * Sets an advert picture as the window background, downloading it first when the local copy is
	 * missing.
	 */
	private Handler refreshHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_PIC_RESULT_REFRESH:
				// 执行更新图片
				if (!isFinishing()) {
					// Uses the first advert group whose type equals the fixed value below and
					// takes its first picture. With no adverts, no such group or no pictures, the
					// white background from onCreate stays.
					if(BootApp.lists==null||BootApp.lists.size()==0){
						return;
					}
					List<AdvertiseInfoModel.PicList> listPics=null;
					for (AdvertiseInfoModel  advertiseInfoModel2: BootApp.lists) {
						if(1446783028760L==advertiseInfoModel2.getType()){
							listPics =advertiseInfoModel2.getListPics();
							break;
						} 
					}
					if(listPics==null||listPics.size()==0){
						return;
					}
					AdvertiseInfoModel.PicList picList = listPics.get(0);
					if(isFinishing()){
						return;
					}
					advert.setVisibility(View.GONE);
					// Overwrites the shared fileName field with the hashCode of the picture
					// reference, which also names the local file under IMAGE_PIC_PATH.
					fileName = ""+picList.getPic().hashCode();
			 		String absolutePath=IMAGE_PIC_PATH+"/"+fileName;
					File mFile = new File(absolutePath);
					// A missing file starts a download through MImageView that reports to
					// downloadStatus. An existing file is decoded once and cached in MoreLogic, so
					// later screens reuse the drawable.
					if(!mFile.exists()){
						downLoad = new MImageView(ChatActivity.this);
						downLoad.setDownLoadStatus(ChatActivity.this);
						downLoad.downAdver(picList);
					}else{
						Drawable chatBitmap = MoreLogic.getInstance().getChatBitmap();
						if(chatBitmap==null){
							chatBitmap = BitmapDrawable.createFromPath(mFile.getAbsolutePath());
							MoreLogic.getInstance().putChatBitmap(chatBitmap );
						}
						getWindow().setBackgroundDrawable(chatBitmap);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The white background is set before refreshHandler may replace it, and IMAGE_PIC_PATH is
	 * chosen before the advert lookup. The recorder and adapter exist before any touch or list
	 * reload can use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		getWindow().setBackgroundDrawableResource(android.R.color.white);
		String storageState = Environment.getExternalStorageState();
		if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
			IMAGE_PIC_PATH = this.getCacheDir().getAbsolutePath();
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();  
		screenWidth = dm.widthPixels ;
		advert = (MImageView) findViewById(R.id.advert);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		voiceFile = new File(IMConst.getVoicePath(getApplicationContext()));
		// mHandler comes from MessageLogic and is passed to every RequestImpl_IM.sendMsg.
		// Registering as a result handler routes server replies into handleMessageInter until
		// onDestroy removes it.
		mHandler = MessageLogic.getInstance().getHandler(this);
		MessageLogic.getInstance().addResultHandlerInter(this);
		load_emio = (ViewPager) findViewById(R.id.load_emio);
		back = (TextView) findViewById(R.id.back);
		linear_emio_dian = (LinearLayout) findViewById(R.id.linear_emio_dian);
		chat_oper = (ImageView) findViewById(R.id.chat_oper);
		send = (Button) findViewById(R.id.send);
		mDialChooseWidget = (DialChooseWidget) findViewById(R.id.dial_choose);
		mDialChooseWidget.setDialChooseListener(this);
		chat_log = (MessageListView) findViewById(R.id.chat_log);
		chat_log.setMessageInterface(this);
		chat_log.setOnSizeChangedListener(new MessageListView.OnSizeChangedListener() {
			/* 列表大小变化时（如弹出软键盘），重新定位到列表最后一行
			 * 参数是改变后的size和原来的size
			 */
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				Log.v(TAG, "onSizeChanged: w=" + w + " h=" + h + " oldw="
						+ oldw + " oldh=" + oldh);
				// A shrinking list gives a negative change. For example, 1200 to 700 px gives
				// -500, which exceeds the threshold and jumps to the last row.
				smoothScrollToEnd(false, h - oldh);
			}
		});
		mMsgDetailLogsAdapter = new MsgDetailLogsAdapter(this, null);
		chat_log.setAdapter(mMsgDetailLogsAdapter);
		chatEditText = (EditText) findViewById(R.id.chatEditText);
		nickName_text = (TextView) findViewById(R.id.name);
		chat_oper_menu = (LinearLayout) findViewById(R.id.chat_oper_menu);
		chat_level_linear = (LinearLayout) findViewById(R.id.chat_level_linear);
		linear_emio = (LinearLayout) findViewById(R.id.linear_emio);
		chatVoiceChoose = (ImageView) findViewById(R.id.chat_voice_oper);
		chat_voice_level = (ImageView) findViewById(R.id.chat_voice_level);
		chat_emio = (ImageView) findViewById(R.id.chat_emio);
		chatPad = (ImageView) findViewById(R.id.chat_pad);
		chatvoicerecored = (ImageView) findViewById(R.id.chat_voice_recored);
		chatvoicerecored.setOnTouchListener(this);
		mRecorder = new Recorder();
		mRecorder.setOnStateChangedListener(this);
		load_emio.setOnPageChangeListener(this);
		chatEditText.addTextChangedListener(this);
		chatEditText.setOnTouchListener(this);
		// Shows the paste popup above the box, raised by the box height plus 35 dp, only when the
		// popup exists and the clipboard holds text. Returning true consumes the long-press.
		chatEditText.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (mPopupWindow != null) {
					if (!TextUtils.isEmpty(AndroidUtils
							.paste(getApplicationContext()))) {
						int lacation = 0;
						mPopupWindow.showAsDropDown(chatEditText, lacation, -(chatEditText.getHeight() + AndroidUtils.dip2px(getApplicationContext(), 35.0F)));
					}
				}
				return true;
			}
		});
		loadData();
		refreshHandler.sendEmptyMessage(GET_PIC_RESULT_REFRESH);
		intPopUpWindow();
		getMaxSendTime();
		// Delayed 100 ms so it runs after the 10 ms emoticon load that loadData posted, and the
		// maps are loaded before the draft is rendered.
		handler.sendEmptyMessageDelayed(GET_BACKUP_MSG, 100);
	}

	/**
	 * Timestamp put on every outgoing message: the stored value from SettingPreference plus 1, so
	 * 5000 becomes 5001. It is re-read after each server result and keeps its last value if
	 * reading fails.
	 */
	private long maxSendTime = 0L;

	private void getMaxSendTime() {
		try {
			maxSendTime = SettingPreference.getTimeStamp_msg(getApplicationContext()) + 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the paste popup, whose whole content view is the click target. Clipboard text from
	 * pasteMsg has the form content,type. With exactly two comma-separated parts and a type of 1
	 * or 2, the parts are split: "hi,2" sends "hi" as type 2, while "a,b,1" or "hi,x" is sent
	 * whole as type 1. The clipboard is then emptied, so the popup stays hidden until something is
	 * copied again.
	 */
	private void intPopUpWindow() {
		mPopupWindow = new PopupWindow(this);
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contextView = mLayoutInflater.inflate(R.layout.chat_paste_oper, null);
		mPopupWindow.setContentView(contextView);
		contextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String paste = AndroidUtils.paste(getApplicationContext());
				int msgType = 1;
				if(!TextUtils.isEmpty(paste)){
					String[] copy = paste.split(",");
					if(copy.length==2){
						try {
							int msgType_temp = Integer.parseInt(copy[1]);
							if(msgType_temp==1 ||2==msgType_temp){
								paste = copy[0];
								msgType = msgType_temp;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
							msgType = 1;
						}
					}
				}
				copyMsg(paste, "", msgType);
				AndroidUtils.copy("",ChatActivity.this);
			}
		});
		mPopupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Stores the height of the window's visible display frame, bottom minus top, in the static
	 * status_height once the decor view is attached.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Rect frame = new Rect();
		ChatActivity.this.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.bottom - frame.top;
		status_height = statusBarHeight;
	}

	/**
	 * Keeps the newest message in view when items are added or the list is resized. force always
	 * scrolls. listSizeChange is the new height minus the old one, 0 when only the content
	 * changed.
	 */
	private void smoothScrollToEnd(boolean force, int listSizeChange) {
		int lastItemVisible = chat_log.getLastVisiblePosition();
		int lastItemInList = mMsgDetailLogsAdapter.getCount() - 1;
		// Both indexes are -1 before the list has laid out items or when the cursor is empty, and
		// then nothing scrolls.
		if (lastItemVisible >= 0 && lastItemInList >= 0) {
			View lastChildVisible = chat_log.getChildAt(lastItemVisible
					- chat_log.getFirstVisiblePosition());
			int lastVisibleItemBottom = 0;
			int lastVisibleItemHeight = 0;
			if (lastChildVisible != null) {
				lastVisibleItemBottom = lastChildVisible.getBottom();
				lastVisibleItemHeight = lastChildVisible.getHeight();
			}
			LogUtils.debug(TAG, "smoothScrollToEnd newPosition: "
					+ lastItemInList + " mLastSmoothScrollPosition: "
					+ mLastSmoothScrollPosition + " first: "
					+ chat_log.getFirstVisiblePosition()
					+ " lastItemVisible: " + lastItemVisible
					+ " lastVisibleItemBottom: " + lastVisibleItemBottom
					+ " lastVisibleItemBottom + listSizeChange: "
					+ (lastVisibleItemBottom + listSizeChange)
					+ " mMsgListView.getHeight() - mMsgListView.getPaddingBottom(): "
					+ (chat_log.getHeight() - chat_log.getPaddingBottom())
					+ " listSizeChange: " + listSizeChange);
			// 如果lastVisibleItemHeight>当前View高度，条件成立
			boolean lastItemTooTall = lastVisibleItemHeight > chat_log
					.getHeight();
			// && binds tighter than ||, so this reads: force, or (the size changed or new items
			// exist since the last smooth scroll) and the last visible row's bottom, shifted by
			// the size change, still fits above the bottom padding.
			boolean willScroll = force
					|| (listSizeChange != 0 || lastItemInList != mLastSmoothScrollPosition)
					&& (lastVisibleItemBottom + listSizeChange <= chat_log
							.getHeight() - chat_log.getPaddingBottom());
			// Also scrolls when the last row is taller than the whole list and is itself the last
			// visible row, so its bottom part can be shown.
			willScroll = willScroll || lastItemTooTall
					&& lastItemInList == lastItemVisible;
			if (willScroll) {
				// A large resize jumps with setSelection. A too-tall last row is placed so its
				// bottom aligns with the list's bottom edge.
				if (Math.abs(listSizeChange) > SMOOTH_SCROLL_THRESHOLD) {
					LogUtils.debug(TAG, "keyboard state changed. setSelection="
							+ lastItemInList);
					if (lastItemTooTall) {
						chat_log.setSelectionFromTop(lastItemInList,
								chat_log.getHeight() - lastVisibleItemHeight);
					} else {
						chat_log.setSelection(lastItemInList);
					}
				} else if (lastItemInList - lastItemVisible > MAX_ITEMS_TO_INVOKE_SCROLL_SHORTCUT) {
					Log.v(TAG, "too many to scroll, setSelection="
							+ lastItemInList);
					chat_log.setSelection(lastItemInList);
				} else {
					Log.v(TAG, "smooth scroll to " + lastItemInList);
					if (lastItemTooTall) {
						chat_log.setSelectionFromTop(lastItemInList,
								chat_log.getHeight() - lastVisibleItemHeight);
					} else {
						chat_log.smoothScrollToPosition(lastItemInList);
					}
					// Only smooth scrolls record their target, so a later call with the same count
					// and no size change does not scroll again.
					mLastSmoothScrollPosition = lastItemInList;
				}
			}
		} else {
			LogUtils.debug(TAG, "smoothScrollToEnd: lastItemVisible="
					+ lastItemVisible + ", lastItemInList=" + lastItemInList
					+ ", mMsgListView not ready");
		}
	}

	/**
	 * Reads the peer from the intent extras, falling back to the friend database for an empty
	 * nickname and to the account for the title. It then schedules the contact lookup, list load
	 * and emoticon load, and clears this account's notification. Without extras, the fields keep
	 * their previous values.
	 */
	private void loadData() {
		if (null != getIntent() && null != getIntent().getExtras()) {
			account = getIntent().getExtras().getString("account");
			nickname = getIntent().getExtras().getString("nickname");
			image = getIntent().getExtras().getString("image");
			try {
				// 如果昵称为空获取数据库中的昵称
				if (TextUtils.isEmpty(nickname)) {
					nickname = FriendDBImpl.getInstance(this).getNickName(account);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			headHanler.sendEmptyMessage(OUT_OF_VOICE);
		}
		nickName_text.setText(nickname);
		if (TextUtils.isEmpty(nickname)) {
			nickName_text.setText(account);
		}
		handler.sendEmptyMessageDelayed(GET_MSG_LIST, 100);
		handler.sendEmptyMessageDelayed(LOAD_EMOTION, 10);
		FriendNotify.getInstance().cancelNotify(account);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first, because loadData reads getIntent().
		setIntent(intent);
		loadData();
	}

	/**
	 * Creates five equal-width page dots on the first call, otherwise resets all five to the
	 * normal image, then marks the dot at position. A position of 5 or more leaves all of them
	 * normal.
	 */
	private void chooseTab(int position) {
		if (linear_emio_dian.getChildCount() == 0) {
			for (int i = 0; i < 5; i++) {
				ImageView mImageView = new ImageView(this);
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
				mImageView.setLayoutParams(lParams);
				mImageView.setScaleType(ImageView.ScaleType.CENTER);
				mImageView.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.dian_normal));
				linear_emio_dian.addView(mImageView);
			}
		} else {
			for (int i = 0; i < 5; i++) {
				ImageView getChildAt = (ImageView) linear_emio_dian
						.getChildAt(i);
				getChildAt.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.dian_normal));
			}
		}
		for (int i = 0; i < 5; i++) {
			if (i == position) {
				ImageView getChildAt = (ImageView) linear_emio_dian
						.getChildAt(i);
				getChildAt.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.dian_choose));
				break;
			}
		}
	}

	@Override
	public boolean isCreateHandler() {
		return false;
	}

	public void back(View v) {
		showMsgLog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Notification playback is turned off while this screen is in front and turned back on in
		// onStop.
		FriendNotify.getInstance().setPlay(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FriendNotify.getInstance().setPlay(true);
		if (null != mDialChooseWidget
				&& mDialChooseWidget.getVisibility() == View.VISIBLE) {
			mDialChooseWidget.setVisibility(View.GONE);
		}
	}

	/**
	 * Back closes the operations menu first, then the emoticon panel, each consuming the key. Only
	 * when neither is open does showMsgLog save and finish, after which the key still reaches the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (chat_oper_menu.getVisibility() == View.VISIBLE) {
				chat_oper_menu.setVisibility(View.GONE);
				return result;
			} else if (linear_emio.getVisibility() == View.VISIBLE) {
				linear_emio.setVisibility(View.GONE);
				return result;
			} else {
				showMsgLog();
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * Marks the conversation read and saves the box text as this account's draft for
	 * GET_BACKUP_MSG to restore. A database failure is logged and the screen still posts the
	 * notify model and closes.
	 */
	private void showMsgLog() {
		try {
			MsgDBImpl.getInstance(ChatActivity.this).updateMsgReadStatus(account);
			LogUtils.debug(TAG, "[showMsgLog]"+ chatEditText.getText().toString());
			MsgBackUpDBHelper.getInstance(getApplicationContext()).setValueAboutAccount(account, chatEditText.getText()!=null?chatEditText.getText().toString():"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		//msglog 状态都改变了，所以要刷新
		MessageLogic.getInstance().handleMessageInter(new NotifyInfoModel());
		finish();
	}

	public void friend_dial(View v) {
		hide();
		mDialChooseWidget.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs before onKeyDown, so an open dial chooser takes the back press before the menus or the
	 * exit path.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) && null != mDialChooseWidget && mDialChooseWidget.getVisibility() == View.VISIBLE) {
			mDialChooseWidget.setVisibility(View.GONE);
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	public void friend_detail(View v) {
		FriendInfoModel mFriendInfoModel = new FriendInfoModel();
		mFriendInfoModel.setAccount(account);
		mFriendInfoModel.setName(nickname);
		Intent mIntent = new Intent(this, FriendDetailActivity.class);
		mIntent.putExtra("isFriendDetail", true);
		mIntent.putExtra("friendinfo", mFriendInfoModel);
		startActivity(mIntent);
		// Finishing here means returning from the detail screen does not come back to this chat
		// instance.
		finish();
	}

	/**
	 * Switches to voice mode: the record button replaces the box, and the keyboard, menu and
	 * emoticon panel are closed.
	 */
	public void chat_voice_oper(View v) {
		v.setVisibility(View.GONE);
		hide();
		chat_emio.setVisibility(View.GONE);
		chatPad.setVisibility(View.VISIBLE);
		chatEditText.setVisibility(View.GONE);
		chatvoicerecored.setVisibility(View.VISIBLE);
		chat_oper_menu.setVisibility(View.GONE);
		linear_emio.setVisibility(View.GONE);
	}

	/**
	 * Restores text mode and opens the operations menu, closing the emoticon panel.
	 */
	public void chat_oper(View v) {
		hide();
		chat_emio.setVisibility(View.VISIBLE);
		chatPad.setVisibility(View.GONE);
		chatVoiceChoose.setVisibility(View.VISIBLE);
		chatEditText.setVisibility(View.VISIBLE);
		chatvoicerecored.setVisibility(View.GONE);
		chat_oper_menu.setVisibility(View.VISIBLE);
		linear_emio.setVisibility(View.GONE);
	}

	public void chat_emio(View v) {
		hide();
		linear_emio.setVisibility(View.VISIBLE);
		chat_oper_menu.setVisibility(View.GONE);
	}

	public void chat_pic(View v) {
		showHeadImageChoose();
	}

	public void chat_location(View v) {
		startActivityForResult(new Intent(this, FriendLocationActivity.class),SHARE_LOCATION_RESULT);
	}

	public void chat_dial(View v) {
		DialLogic.getInstance().dial_free(this, nickname, account, image,	-1,	false);
	}

	/**
	 * Opens the image viewer at the position of path within this conversation's picture list,
	 * falling back to the first picture when path is not in it.
	 */
	public void showBigImage(String path) {
		try {
			List<String> picMsgList = MsgDBImpl.getInstance(
					getApplicationContext()).getPics(account);
			int indexOf = picMsgList.indexOf(path);
			if (indexOf < 0) {
				indexOf = 0;
			}
			super.showBigImage(picMsgList, indexOf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void chat_dial_(View v) {
		DialLogic.getInstance().dial(this, AndroidUtils.formatNum(account),nickname, -1);
	}

	/**
	 * Empty text is ignored. Otherwise the text is sent as a type 1 message.
	 */
	public void send(View v) {
		if (!TextUtils.isEmpty(chatEditText.getText().toString())) {
			sendMsg(chatEditText.getText().toString(), "", 1);
		}
	}

	/**
	 * Only logs once the activity is finishing. Otherwise it builds the message now and queues
	 * SAVE_SEND_MSG, so the insert and send run afterwards on the main thread.
	 */
	private void sendMsg(String tempContent, String time, int type) {
		if (isFinishing()) {
			LogUtils.debug(TAG, "send msg activity is finish");
		} else {
			handler.sendMessage(handler.obtainMessage(SAVE_SEND_MSG,
					getSendMsg(tempContent, time, type)));
		}
	}
	
	private void copyMsg(String tempContent, String time, int type) {
		if (isFinishing()) {
			LogUtils.debug(TAG, "copy msg activity is finish");
		} else {
			handler.sendMessage(handler.obtainMessage(PASTE_MSG,
					getSendMsg(tempContent, time, type)));
		}
	}
	/**
	 * Fixed fields: come 1, read 0 and send status 1. The timestamp is maxSendTime at build time,
	 * so messages built before the next server result share the same value.
	 */
	private MsgInfoModel getSendMsg(String tempContent, String time, int type) {
		// save db and show in ui immediately
		MsgInfoModel msgInfo = new MsgInfoModel();
		msgInfo.setImage(image);
		msgInfo.setNick(nickname);
		msgInfo.setAccount(account);
		msgInfo.setCome(1);
		msgInfo.setContent(tempContent);
		msgInfo.setHoldtime(time);
		msgInfo.setRead(0);
		msgInfo.setType(type);
		// 生成发送时的本地最大时间
		msgInfo.setTimestamp(String.valueOf(maxSendTime));
		msgInfo.setSendStatus(1);
		return msgInfo;
	}

	/**
	 * Leaves voice mode and shows the text box and emoticon button again.
	 */
	public void chat_pad(View v) {
		v.setVisibility(View.GONE);
		chat_emio.setVisibility(View.VISIBLE);
		chatVoiceChoose.setVisibility(View.VISIBLE);
		chatEditText.setVisibility(View.VISIBLE);
		chatvoicerecored.setVisibility(View.GONE);
	}

	/**
	 * KeyEvent.ACTION_DOWN and ACTION_UP have the same values, 0 and 1, as MotionEvent.ACTION_DOWN
	 * and ACTION_UP, so these comparisons test touch actions. On the record button, a second
	 * finger cancels the recording.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		LogUtils.debug(TAG,	"[onTouch] " + event.getAction() + "  "+ event.getPointerCount());
		if (id == R.id.chat_voice_recored) {
			// 多点触控时取消录音
			if (event.getPointerCount() > 1) {
				isGetVoice = false;
				stopVoice();
				return true;
			}
			// Starts a fresh AMR recording into voiceFile, named by the current time, and
			// schedules the 60-second limit, replacing any earlier one.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				handler.removeMessages(UPDATE_VOICE_LEVEL);
				chat_level_linear.setVisibility(View.VISIBLE);
				chatvoicerecored.setSelected(true);
				chatvoicerecored.getHitRect(mRect);
				handler.sendEmptyMessage(UPDATE_VOICE_LEVEL);
				isGetVoice = true;
				mRecorder.startRecording(MediaRecorder.OutputFormat.AMR_NB,	"" + System.currentTimeMillis(), ".amr", this, voiceFile);
				handler.removeMessages(OUT_OF_VOICE);
				handler.sendEmptyMessageDelayed(OUT_OF_VOICE, 1000 * 60);
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				stopVoice();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				LogUtils.debug(TAG, "[onTouch] " + mRect + "  "+ event.getY() + "  "+mRect.contains(mRect.centerX(), mRect.top + (int) event.getY()));
				// Sliding the finger outside the recorded hit rect cancels the recording and
				// discards it. The rect is in the parent's coordinates, the event in the button's.
				if (!mRect.contains(mRect.centerX(), mRect.top + (int) event.getY())) {
					isGetVoice = false;
					stopVoice();
					LogUtils.debug(TAG, "[cancel voice]");
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				isGetVoice = false;
				stopVoice();
				return true;
			}
		} else if (id == R.id.chatEditText) {
			LogUtils.debug(TAG,"[hide oper menu]");
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				chat_oper_menu.setVisibility(View.GONE);
				linear_emio.setVisibility(View.GONE);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL|| event.getAction() == KeyEvent.ACTION_UP) {
				chat_oper_menu.setVisibility(View.GONE);
				linear_emio.setVisibility(View.GONE);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Cancels the time limit and level updates, stops the recorder and restores the idle button
	 * and panel. It does not change isGetVoice, so each caller decides whether the clip is kept.
	 */
	private void stopVoice() {
		LogUtils.debug(TAG, "[stopVoice]");
		handler.removeMessages(OUT_OF_VOICE);
		mRecorder.stop();
		chatvoicerecored.setSelected(false);
		handler.removeMessages(UPDATE_VOICE_LEVEL);
		chat_level_linear.setVisibility(View.INVISIBLE);
	}

	private void show() {
		InputMethodManager inputManager = (InputMethodManager) chatEditText
				.getContext().getSystemService(INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(chatEditText, 0);
	}

	@Override
	public void onStateChanged(int state) {
		LogUtils.debug(TAG, "[onStateChanged] state " + state);
		if (state == 0) {
			if (mRecorder.sampleLength() <= 0) {
				LogUtils.debug(TAG, "[onStateChanged] send voice size is 0");
				return;
			}
			if (isGetVoice == false) {
				LogUtils.debug(TAG, "[onStateChanged] cancel get voice");
				return;
			}
			// 发送文件
			sendMsg(mRecorder.sampleFile().getAbsolutePath(), ""+ mRecorder.sampleLength(), 3);
		}
	}

	@Override
	public void onError(int error) {
		LogUtils.debug(TAG, "[onError] " + error);
		switch (error) {
		case 2:
			Toast.makeText(this, "存储出错！", Toast.LENGTH_LONG).show();
			break;
		case 3:
			Toast.makeText(this, "in call record error", Toast.LENGTH_LONG)
					.show();
			break;
		default:
			break;
		}
		isGetVoice = false;
		stopVoice();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Hides the soft keyboard only while the text box has focus.
	 */
	private void hide() {
		if (chatEditText.hasFocus()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(chatEditText.getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageLogic.getInstance().stopPlayVoice();
		mRecorder.stop();
		mDialChooseWidget.setDialChooseListener(null);
		AndroidUtils.closeCursor(mCursor);
		MessageLogic.getInstance().removeResultHandlerInter(this);
		handler.removeMessages(UPDATE_VOICE_LEVEL);
		FriendNotify.getInstance().cancelNotify("");
		EmotionLogic.getInstance(getApplicationContext()).clear();
		if(null!=downLoad){
			downLoad.clearDownLoadStatus();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		chooseTab(position);
	}

	@Override
	public void afterTextChanged(Editable s) {
		handler.removeMessages(LOAD_SEND_BUTTON);
		handler.sendEmptyMessageDelayed(LOAD_SEND_BUTTON, 10);
		if (null != mPopupWindow && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		if(!TextUtils.isEmpty(s.toString())&&!beforeTextChange.equals(s.toString())){
			handler.sendEmptyMessage(OPER_EMOTION);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		beforeTextChange = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Item 0 launches the camera with an output file, and item 1 opens the gallery. Both results
	 * arrive in onActivityResult.
	 */
	private void showHeadImageChoose() {
		MDialog.Builder mDialog = new MDialog.Builder(this);
		mDialog.setTitle("头像选择");
		String[] items = getResources().getStringArray(R.array.head_choose);
		mDialog.setItem(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0: {
					// This local name shadows the fileName field. The camera writes to this path,
					// and the compressed copy later gets a different id.
					String fileName = System.currentTimeMillis() + ".jpg";
					photoFile = new File(IMConst.getPicFile(getApplicationContext(), fileName));
					Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					Uri mOutPutFileUri = Uri.fromFile(photoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,mOutPutFileUri);
					startActivityForResult(intent, TAKE_PIC_RESULT);
					break;
				}
				case 1: {
					Intent pickIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pickIntent, GET_PIC_RESULT);
					break;
				}
				default:
					break;
				}
			}
		});
		mDialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		mDialog.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PIC_RESULT) {
			// The camera branch does not check resultCode. Whether photoFile exists decides if the
			// photo is processed.
			if (photoFile != null && photoFile.exists()) {
				String imgPath = photoFile.getAbsolutePath();
				headHanler.sendMessage(headHanler.obtainMessage(TAKE_PIC_RESULT, imgPath));
				LogUtils.debug(TAG, "take pic path is " + imgPath);
			} else {
				LogUtils.debug(TAG, "take pic photo is null");
			}
		} else if (GET_PIC_RESULT == requestCode) {
			if (data == null) {
				LogUtils.debug(TAG, "get pic data is null ..");
			} else {
				Uri uri = data.getData();
				if (uri == null) {
					LogUtils.debug(TAG, "get pic picuri is null ..");
				} else {
					// Resolves the picked image to a file path through the media DATA column. The
					// cursor is closed whether or not a row was found.
					Cursor query = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (query != null && query.moveToFirst()) {
						String imgPath = query.getString(0);
						headHanler.sendMessage(headHanler.obtainMessage(TAKE_PIC_RESULT, imgPath));
						LogUtils.debug(TAG, "get pic path is " + imgPath);
					} else {
						LogUtils.debug(TAG, "get pic path is null");
					}
					AndroidUtils.closeCursor(query);
				}

			}
		} else if (SHARE_LOCATION_RESULT == requestCode) {
			if (SHARE_LOCATION_RESULT == resultCode) {
				handler.sendMessage(handler.obtainMessage(SHARE_LOCATION, data));
			}
		}
	}

	// 服务器返回结果处理
	@Override
	public void handleMessageInter(BaseInfoModel msgInfo) {
		if (msgInfo instanceof SendMsgInfoModel) {
			getMaxSendTime();
			handler.sendMessage(handler.obtainMessage(SEND_MSG_STATUS, msgInfo));
		} else if(msgInfo instanceof MsgInfoModel){
			getMaxSendTime();
			if(null!=msgInfo&&((MsgInfoModel)msgInfo).getAccount().equals(account)){
				handler.removeMessages(GET_MSG_LIST);
				handler.sendEmptyMessageDelayed(GET_MSG_LIST, 200);
			}
		}else if(msgInfo instanceof PullDataInfoModel){
			getMaxSendTime();
			handler.removeMessages(GET_MSG_LIST);
			handler.sendEmptyMessageDelayed(GET_MSG_LIST, 200);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> view, View oview, int position,
			long id) {
		// Each emoticon cell carries its Emotion as the view tag.
		Emotion mEmotion = (Emotion) oview.getTag();
		handler.sendMessage(handler.obtainMessage(CHOOSE_EMOTION, mEmotion));
	}
/**
 * Fits a bitmap inside the screen while keeping its aspect ratio. For a 1080x1920 screen (ratio
 * 0.5625), a 1080x2400 bitmap (0.45) is limited by height: scale 0.8 gives 864x1920. A 2000x1000
 * bitmap is limited by width: scale 0.54 gives 1080x540. Scaled copies are RGB_565 and the input
 * is recycled. An image that already fits is returned unchanged.
 */
public static Bitmap smallPicture(Context mContext,Bitmap bmp){
	Matrix matrix = new Matrix();
	float smallbig = 1;
	float scale_screen  =((float)mContext.getResources().getDisplayMetrics().widthPixels/(float)mContext.getResources().getDisplayMetrics().heightPixels)*1.0f;
	float scale_bitmap = ((float)bmp.getWidth()/(float)bmp.getHeight())*1.0f;
	if (scale_screen >= scale_bitmap) {
		// 高图,如果高大于可用高，就缩小图片
		if (mContext.getResources().getDisplayMetrics().heightPixels < bmp
				.getHeight()) {
			smallbig = ((float) mContext.getResources().getDisplayMetrics().heightPixels* 1.0f / (float) bmp.getHeight());
		}
	} else if (scale_screen < scale_bitmap) {
		// 如果宽大于可用宽，就缩小图片
		if (mContext.getResources().getDisplayMetrics().widthPixels < bmp
				.getWidth()) {
			smallbig = ((float) mContext.getResources().getDisplayMetrics().widthPixels* 1.0f / (float) bmp.getWidth());
		}
	} 
	Bitmap createBmp = null;
	LogUtils.debug(TAG, "[SmallPicture] smallbig " + smallbig);
	if (smallbig != 1.0) {
		matrix.setScale(smallbig, smallbig);
		// Adding 0.5 before the int cast rounds each scaled dimension to the nearest pixel.
		createBmp = Bitmap.createBitmap((int) (bmp.getWidth() * smallbig + .5),(int) (bmp.getHeight() * smallbig + .5), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(createBmp);
		Paint paint = new Paint();
		canvas.drawBitmap(bmp, matrix, paint);
		if (null != bmp && bmp.isRecycled() == false) {
			bmp.recycle();
		}
	} else {
		createBmp = bmp;
	}
	return createBmp;
}
	@Override
	public void onDialChoose(int sex) {
		if (sex == 0) {
			if (null != mContact) {
				DialLogic.getInstance().dial(this, AndroidUtils.formatNum(mContact.getPhone()),	mContact.getName(), mContact.getId());
			}
		} else {
			DialLogic.getInstance().dial_free(this, nickname, account, image,-1, false);
		}
	}

	@Override
	public void downloadStatus(String fileName, int status) {
		if(isFinishing()){
			refreshHandler.sendEmptyMessage(GET_PIC_RESULT_REFRESH);
		}
	}

	@Override
	public void deleteMsg(int msgId) {
		handler.sendMessage(handler.obtainMessage(DELETE_MSG, msgId));
	}

	@Override
	public void pasteMsg(String content, int type) {
		LogUtils.debug(TAG, "[pasteMsg] "+content+":"+type);
		AndroidUtils.copy(content+","+type, this);
	}
}
