/*
 * Runs one free voice-call screen for either side of an invitation: the callee sees answer and
 * decline buttons, and the caller sees hang-up, mute and speaker buttons. onCreate reads the
 * intent, then posts CALL_DATA_INIT and CALL_REGISTER_SIP to callHandler. That handler binds the
 * VoIP service, starts SIP and waits for onRegisterCall with status 200 before the caller sends
 * the IM invitation. Two ids are tracked: callId_ for the server-side invitation and callId for
 * the SIP session. Server replies, broadcasts and SIP state changes are all turned into
 * callHandler messages. The overridden finish only schedules CALL_CALL_END, which reports the call
 * duration or an end notice before the activity really closes.
 */
package com.elrara.call.dial.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.FriendHeadDownload;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.contact.logic.MessageLogic;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.login.logic.AdverLogic;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.EndCallInfoModel;
import com.elrara.call.server.model.InviteCallInfoModel;
import com.elrara.call.server.model.InviteCallNotifyCancelInfoModel;
import com.elrara.call.server.model.InviteCallNotifyStatusInfoModel;
import com.elrara.call.server.request.RequestImpl_IM;
import com.elrara.call.ui.R;
import com.elrara.call.widget.RoundImageView;
import com.elrara.call.widget.ServerPicOper;
import com.elrara.sip.CallLogic;
import com.normetix.api.IRegisterState;
import com.normetix.api.SipCallSession;

import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua.pjsua;

/**
 * Implements IRegisterState so the bound VoIP service can report SIP registration results through
 * onRegisterCall; the activity also handles clicks for all five call buttons itself.
 */
@SuppressWarnings("deprecation")
public class CallActivity_Free extends CallBaseActivity implements
		View.OnClickListener, IRegisterState {

	private static final String TAG = "CallActivity_Free";
	private static final int CALL_STATE_ANSWER_RESULT = 0;// 应答结果
	private static final int CALL_CALL_FAIL = 2;
	private static final int CALL_MAKE_CALL = 3;
	private static final int CALL_INVITE_RESULT = 4;
	private static final int CALL_CALL_END = 5;
	private static final int CALL_CALL_TALKING = 6;
	private static final int CALL_CALL_INVITE = 7;
	private static final int CALL_DATA_INIT = 8;
	/**
	 * The value 1 matters: the retry path in CALL_REGISTER_SIP resends message 1, so it re-enters
	 * this same case.
	 */
	private static final int CALL_REGISTER_SIP = 1;
	private static final int CALL_REGISTER_FAIL = 9;
	/**
	 * Key under which the serialized status and cancel models travel in the broadcasts handled by
	 * callReceiver.
	 */
	public static final String EXTERA_CALL_STATUS_INFO = "extera_call_status_info";
	private LinearLayout free_incall, free_outgoing;
	private RoundImageView mHead;
	private TextView nickName_text, tips;
	private ImageView callfreehangup, callfreeanswer, calloutgoinghangup,
			calloutgoingmute, calloutgoingvoice;
	private String nickName, head, phoneNum;
	/**
	 * Server-side invitation id, taken from the intent or from a successful invite reply; -1 means
	 * none, which makes hang-up skip the server request and CALL_CALL_END skip duration reporting.
	 */
	private int callId_ = -1;
	private Chronometer mTime;
	/**
	 * Set once the SIP answer returns PJ_SUCCESS, so repeated CALL_CALL_INVITE messages do not
	 * answer again.
	 */
	private boolean answer_success = false;
	private SipCallSession callsInfo;
	
	private MImageView advert;
	private List<MImageView> listViews = new ArrayList<MImageView>();
	private boolean isInComingCall = false;

	/**
	 * Message 1 loads the advertisement; onCreate posts it only when DialLogic has no cached dial
	 * bitmap.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 刷新广告
				if (!isFinishing() && BootApp.lists != null
						&& BootApp.lists.size() != 0) {
					List<AdvertiseInfoModel.PicList> list = null;
					// Takes the first advertisement model whose type equals the constant and shows
					// only its first picture; a missing or empty picture list leaves the view
					// untouched.
					for (AdvertiseInfoModel mAdvertiseInfoModel : BootApp.lists) {
						if (mAdvertiseInfoModel.getType() == 1413459685858L) {
							list = mAdvertiseInfoModel.getListPics();
							break;
						}
					}

					if (list == null || list.size() == 0) {
						return;
					}
					AdvertiseInfoModel.PicList mPicList = list.get(0);
					advert.setAdver(mPicList, 1413459685858L);
					// Recorded so that onDestroy can pass the view to clearAdver.
					listViews.add(advert);
				}

				break;

			default:
				break;
			}
		}
	};

	private int callId = -1;// Voip的callId

	/**
	 * isSipStartSucc gates onRegisterCall, isMakeCall lets the invitation go out only on the first
	 * 200 registration, and count numbers the SIP start retries.
	 */
	private boolean isSipStartSucc = false;
	private boolean isMakeCall = false;
	private int count = 0;
	/**
	 * Prefixing the package name ties these broadcast actions to this app's package.
	 */
	public static final String NOTIFY_CALL_STATUS_ACTION = AndroidUtils
			.getPckageName() + "com.elrara.call.answer.status";
	public static final String NOTIFY_CALL_CANCEL_ACTION = AndroidUtils
			.getPckageName() + "com.elrara.call.cancel.status";
	private Handler callHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			 case CALL_REGISTER_SIP:
				 // A binding failure ends the screen at once; the ringtone or vibration starts
				 // only on the first attempt (count 0), so retries do not restart it.
				 if(DialLogic.getInstance().bindService(mContext)){
					 if (count == 0) {
						 playInComingMusic();
					 }
					 DialLogic.getInstance().getService().registerCallBack(CallActivity_Free.this);
					 isSipStartSucc = DialLogic.getInstance().sipStart(mContext);
					 if(isSipStartSucc){
						 // SIP started: if no 200 registration arrives within 30 seconds,
						 // CALL_REGISTER_FAIL hangs up and ends the call; onRegisterCall removes
						 // this timeout.
						 callHandler.sendEmptyMessageDelayed(CALL_REGISTER_FAIL, 30000);
					 }else{
						 // Retries with a growing delay: count goes to 1, 2 and 3 with delays of
						 // 100, 200 and 300 ms, so SIP start is tried four times before the
						 // network error toast.
						 if(count <= 2){
							 count++;
							 callHandler.sendEmptyMessageDelayed(1, count * 100);
						 }else{
							 Toast.makeText(mContext, "网络异常！", Toast.LENGTH_LONG).show();
							 finish();
						 }
					 }
				 }else{
					 Toast.makeText(mContext, "Voip电话服务绑定失败！", Toast.LENGTH_LONG).show();
					 finish();
				 }
			 break;

			case CALL_CALL_FAIL:
				// Timeout for a call that never connected; the SIP leg is hung up only if a SIP id
				// is known.
				if (CallActivity_Free.this.callId != -1) {
					DialLogic.getInstance().hangUp(
							CallActivity_Free.this.callId, 0);
				}
				Toast.makeText(mContext, "通话失败!", Toast.LENGTH_LONG).show();
				// falls through to end the call

			// 通话结束
			case CALL_CALL_END:
				LogUtils.debug(TAG, "[CALL_CALL_END] callId_ " + callId_);
				if (!isFinishing()) {
					// Duration is reported only for a call that reached the talking state and has
					// an invitation id; for example, a chronometer base of 10000 ms and a current
					// time of 75500 ms gives 65500 / 1000 = 65 seconds.
					if (CallActivity_Free.this.isAnswer 
							&& CallActivity_Free.this.mTime.getVisibility() == View.VISIBLE
							&& callId_ != -1) {
						int calltimes = (int) ((SystemClock.elapsedRealtime() - CallActivity_Free.this.mTime
								.getBase()) / 1000);
						LogUtils.debug(TAG, "[calltimes] " + calltimes);
						RequestImpl_IM.endCall(mContext, MessageLogic.getInstance().getHandler(mContext), callId_, calltimes);
					} else {
						LogUtils.debug(TAG, "[CALL_CALL_END] 1");
						// Otherwise an empty EndCallInfoModel is handed to MessageLogic as the end
						// notice.
						EndCallInfoModel mInfoModel = new EndCallInfoModel();
						MessageLogic.getInstance().handleMessageInter(mInfoModel);
					}

					// Calls the real Activity.finish, since this class's finish only reschedules
					// this message.
					CallActivity_Free.super.finish();

				}

				break;

			// 通话邀请
			case CALL_MAKE_CALL:
				// Only the caller sends the invitation; the 30-second CALL_CALL_FAIL fires unless
				// a SIP talking state or a 200 registration removes it first.
				if (!isFinishing() && !isInComingCall) {
					RequestImpl_IM.inviteCall(mContext, mHandler, phoneNum);
					callHandler.sendEmptyMessageDelayed(CALL_CALL_FAIL, 30000);// 30秒
				}
				break;

			// 邀请业务结果
			case CALL_INVITE_RESULT:
				// An invite reply cancels any still-pending CALL_MAKE_CALL; a failed reply shows
				// the error and ends the screen.
				callHandler.removeMessages(CALL_MAKE_CALL);
				InviteCallInfoModel mCallInfoModel = (InviteCallInfoModel) msg.obj;
				if (mCallInfoModel.isSuccess()) {// 邀请成功
					callId_ = mCallInfoModel.getCallId();
				} else {
					error(mCallInfoModel, "邀请失败!");
					finish();
				}
				break;

			// 通话业务应答结果
			case CALL_STATE_ANSWER_RESULT:
				InviteCallNotifyStatusInfoModel mInfoModel = (InviteCallNotifyStatusInfoModel) msg.obj;
				// Status notices for other invitations are ignored; only answer -1 is acted on,
				// with code -1 shown as busy, 0 as refused and any other code as unknown.
				if (mInfoModel.getCallId() != callId_) {
					LogUtils.debug(TAG,
							"[handleMessage] the answer result is not current call");
					break;
				}
				if (mInfoModel.getAnswer() == -1) {
					LogUtils.debug(TAG,
							"[handleMessage] the answer is cancel");
					StringBuilder mStringBuilder = new StringBuilder();
					if (mInfoModel.getCode() == -1) {
						mStringBuilder.append("用户正忙,请稍后再邀请!");
					} else if (mInfoModel.getCode() == 0) {
						mStringBuilder.append("该用户拒绝本次邀请!");
					} else {
						mStringBuilder.append("未知状态码:");
						mStringBuilder.append(mInfoModel.getCode());
					}
					Toast.makeText(mContext, mStringBuilder.toString(),
							Toast.LENGTH_LONG).show();
					mStringBuilder.setLength(0);
					finish();
				}
				break;

			case CALL_CALL_INVITE:
				// Caller side only: the SIP call placed by the callee is answered automatically,
				// at most once; updateUI reposts this message 100 ms after SIP states 2 or 3.
				if (!isInComingCall) {
					LogUtils.debug(TAG, "[CALL_CALL_INVITE]");
					if (CallActivity_Free.this.answer_success) {
						LogUtils.debug(TAG,
								"[CALL_CALL_INVITE] answer_success");
						if (callHandler.hasMessages(CALL_CALL_INVITE)) {
							callHandler.removeMessages(CALL_CALL_INVITE);
						}
						return;
					}

					CallActivity_Free.this.answer_success = DialLogic
							.getInstance().answer(mContext,
									CallActivity_Free.this.callId) == pjsua.PJ_SUCCESS;
				}

				break;

			case CALL_CALL_TALKING:
				// Marks the call as talking, which enables mute, speaker and duration reporting;
				// the chronometer base is set only the first time it becomes visible.
				CallActivity_Free.this.isAnswer = true;
				if (CallActivity_Free.this.mTime.getVisibility() != View.VISIBLE) {
					CallActivity_Free.this.mTime.setVisibility(View.VISIBLE);
					CallActivity_Free.this.tips.setVisibility(View.GONE);
					if (!CallActivity_Free.this.mTime.isActivated()) {
						CallActivity_Free.this.mTime
								.setBase(SystemClock.elapsedRealtime());
						CallActivity_Free.this.mTime.start();
					}
				}
				break;

			case CALL_DATA_INIT:
				nickName_text.setText(nickName);

				// The tip text depends on the role; the head picture download is keyed by
				// head.hashCode() and falls back to the default friend head drawable.
				if (isInComingCall) {
					tips.setText("邀请您和他语音通话...");
				} else {
					tips.setText("语言通话连接中!");
				}

				if (!TextUtils.isEmpty(head)) {
					ServerPicOper mServerPicOper = new ServerPicOper(mContext);
					mServerPicOper.setHead(mHead);
					FriendHeadDownload.getHeadPicTask(
							mContext.getApplicationContext(), mHead,
							mServerPicOper, head.hashCode() + "", head,
							R.drawable.friend_head_detail);
				}

				break;
			case CALL_REGISTER_FAIL:
				// SIP registration timed out; CALL_CALL_END is posted directly, bypassing the 300
				// ms delay in finish.
				if (CallActivity_Free.this.callId != -1) {
					DialLogic.getInstance().hangUp(
							CallActivity_Free.this.callId, 0);
				}
				callHandler.sendEmptyMessageDelayed(CALL_CALL_END, 0);
				Toast.makeText(mContext, mContext.getResources().getString(R.string.call_make_fail), Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		};
	};

	private BroadcastReceiver callReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Each broadcast is turned into callHandler work or a simulated click, so call state
			// handling stays in one place.
			String action = intent.getAction();
			// 拨号状态
			if (action.equals(NOTIFY_CALL_STATUS_ACTION)) {
				InviteCallNotifyStatusInfoModel mInfoModel = (InviteCallNotifyStatusInfoModel) intent
						.getSerializableExtra(EXTERA_CALL_STATUS_INFO);
				callHandler.sendMessage(callHandler.obtainMessage(
						CALL_STATE_ANSWER_RESULT, mInfoModel));
			}
			// Sip拨号状态
			else if (action.equals("com.elrara.domicall.CALL_CHANGED")) {
				// Before onNewIntent supplies a SIP id (callId is -1), SIP change broadcasts are
				// ignored; otherwise the fresh session is fetched from the service and fed to
				// updateUI, and exceptions are only printed.
				if (CallActivity_Free.this.callId != -1) {
					try {
					 if(DialLogic.getInstance().getService()!=null){
		            	  callsInfo = DialLogic.getInstance().getService()
		                          .getCallInfo(CallActivity_Free.this.callId);
			                  updateUI();
			                  }
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
			}
			// 取消拨号
			else if (action.equals(NOTIFY_CALL_CANCEL_ACTION)) {
				InviteCallNotifyCancelInfoModel mBaseInfoModel = (InviteCallNotifyCancelInfoModel) intent
						.getSerializableExtra(EXTERA_CALL_STATUS_INFO);
				// A remote cancel is handled exactly like pressing the caller's hang-up button.
				CallActivity_Free.this.onClick(calloutgoinghangup);
			}

		}

	};

	@Override
	protected void onCreate(Context context) {
		// Runs before super.onCreate; it changes window flags and takes the wake lock only when
		// isBombScreen is true.
		showCurrentCall();
		super.onCreate(context);
		LogUtils.debug(TAG, "[onCreate]");
		setContentView(R.layout.call_free);
		free_incall = (LinearLayout) getView().findViewById(R.id.free_incall);
		free_outgoing = (LinearLayout) getView().findViewById(
				R.id.free_outgoing);
		mHead = (RoundImageView) getView().findViewById(R.id.head);
		nickName_text = (TextView) getView().findViewById(R.id.nickname);
		tips = (TextView) getView().findViewById(R.id.tips);
		advert = (MImageView) getView().findViewById(R.id.advert);

		callfreehangup = (ImageView) getView().findViewById(
				R.id.call_free_hangup);
		callfreeanswer = (ImageView) getView().findViewById(
				R.id.call_free_answer);
		calloutgoinghangup = (ImageView) getView().findViewById(
				R.id.call_outgoing_hangup);
		calloutgoingmute = (ImageView) getView().findViewById(
				R.id.call_outgoing_mute);
		calloutgoingvoice = (ImageView) getView().findViewById(
				R.id.call_outgoing_voice);

		callfreehangup.setOnClickListener(this);
		callfreeanswer.setOnClickListener(this);
		calloutgoinghangup.setOnClickListener(this);
		calloutgoingmute.setOnClickListener(this);
		calloutgoingvoice.setOnClickListener(this);

		mTime = (Chronometer) getView().findViewById(R.id.time);

		mTime.stop();

		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(NOTIFY_CALL_STATUS_ACTION);
		mIntentFilter.addAction("com.elrara.domicall.CALL_CHANGED");
		mIntentFilter.addAction(NOTIFY_CALL_CANCEL_ACTION);
		// The receiver registered here is unregistered in onDestroy.
		context.registerReceiver(callReceiver, mIntentFilter);

		// CALL_DATA_INIT is queued before the intent extras below are read, but it runs only after
		// onCreate returns, so it sees nickName, head and isInComingCall already set.
		callHandler.sendEmptyMessage(CALL_DATA_INIT);

		if (DialLogic.getInstance().getDialBitmap() == null) {
			refreshHandler.sendEmptyMessage(1);
		} else {
			advert.setImageBitmap(DialLogic.getInstance().getDialBitmap());
		}

		// isincomingcall selects the callee layout; callId is the invitation id, or -1 if the
		// extra is absent.
		isInComingCall = getIntent().getBooleanExtra("isincomingcall", false);
		nickName = getIntent().getStringExtra("nickName");
		phoneNum = getIntent().getStringExtra("phoneNum");
		head = getIntent().getStringExtra("head");
		callId_ = getIntent().getIntExtra("callId", -1);

		LogUtils.debug(TAG, "[onCreate]  isInComingCall " + isInComingCall);
		LogUtils.debug(TAG, "[onCreate]  nickName " + nickName);
		LogUtils.debug(TAG, "[onCreate]  phoneNum " + phoneNum);
		LogUtils.debug(TAG, "[onCreate]  head " + head);
		LogUtils.debug(TAG, "[onCreate]  callId_ " + callId_);

		if (isInComingCall) {
			// 接听者
			free_incall.setVisibility(View.VISIBLE);
			free_outgoing.setVisibility(View.GONE);
		} else {
			free_incall.setVisibility(View.GONE);
			free_outgoing.setVisibility(View.VISIBLE);
		}
		
		// Starts the SIP registration sequence once all fields are set.
		callHandler.sendEmptyMessage(CALL_REGISTER_SIP);
	}
	
	/**
	 * When true, showCurrentCall and dissmissCurrentCall keep the screen on over the lock screen
	 * and hold a dim wake lock for the call.
	 */
	private boolean isBombScreen = false;
	
	private PowerManager.WakeLock mWakeLock;
	
	/**
	 * 保持屏幕常亮
	 * */
	private void showCurrentCall() {
		if (isBombScreen) {
			// 设置
			((Activity) mContext).getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			PowerManager mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK |
					PowerManager.ACQUIRE_CAUSES_WAKEUP,
					getClass().getName());
			mWakeLock.acquire();
		}
	}

	/**
	 * 取消常亮
	 * */
	private void dissmissCurrentCall() {
		if (isBombScreen) {
			if(mWakeLock != null){
				mWakeLock.release();
			}
			((Activity) mContext).getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		// Only invite replies are forwarded, as CALL_INVITE_RESULT; other server models are left
		// to the base class.
		super.handleMessage(baseInfoModel);
		// 被动邀请通话
		if (baseInfoModel instanceof InviteCallInfoModel) {
			callHandler.sendMessage(callHandler.obtainMessage(
					CALL_INVITE_RESULT, baseInfoModel));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.debug(TAG, "[onNewIntent]");
		// 拨打电话
		callInfo(intent);

	}

	private void callInfo(Intent intent) {
		// An intent without a call_info session leaves callId unchanged.
		callsInfo = (SipCallSession) intent.getParcelableExtra("call_info");
		if (callsInfo != null) {
			callId = callsInfo.getCallId();
			LogUtils.debug(TAG, "[callsInfo]" + callId);
			updateUI();
		}
	}

	/**
	 * Acts only on the session whose id matches callId: state 5 cancels the connect timeout and
	 * posts CALL_CALL_TALKING after 10 ms, state 6 ends the screen, and states 2 and 3 repost
	 * CALL_CALL_INVITE after 100 ms.
	 */
	private synchronized void updateUI() {
		if (this.callsInfo != null) {
			int state = this.callsInfo.getCallState();
			if (this.callId == this.callsInfo.getCallId()) {
				LogUtils.error(TAG, "[callstate] state:" + state);
				switch (state) {
				case 5:
					callHandler.removeMessages(CALL_CALL_FAIL);
					callHandler.removeMessages(CALL_CALL_TALKING);
					callHandler.sendEmptyMessageDelayed(CALL_CALL_TALKING, 10);
					break;
				case 6:
					Toast.makeText(mContext, "通话结束！", Toast.LENGTH_LONG).show();
					this.finish();
					break;
				case 1:
				case 4:
					this.callsInfo.isIncoming();
					break;
				case 2:
				case 3:
					callHandler.removeMessages(CALL_CALL_INVITE);
					callHandler.sendEmptyMessageDelayed(CALL_CALL_INVITE, 100);
				}
			}else{
				System.out.println("callid is different");
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Free接听者挂断和调用者取消通话
		if (id == R.id.call_free_hangup) {
			if (callId != -1) {
				DialLogic.getInstance().hangUp(callId, 0);
			} else if (callId_ != -1) {
				RequestImpl_IM.answerCall(mContext, mHandler, callId_, -1, 0);
			}
			this.finish();
		}
		// 答应通话
		else if (id == R.id.call_free_answer) {
			// Callee accepts: the server is told answer 1, and unless the call is already talking,
			// the callee places the SIP call to phoneNum and arms a 60-second failure timeout; the
			// layout then switches to the outgoing controls and ringing stops.
			if(callId_!=-1){
				RequestImpl_IM.answerCall(mContext, mHandler, callId_, 1, 0);
			}
			if(!isAnswer){
				LogUtils.debug(TAG, "call_free_answer");
				DialLogic.getInstance().directCall(mContext.getApplicationContext(), AndroidUtils.formatNum(phoneNum));
				callHandler.sendEmptyMessageDelayed(CALL_CALL_FAIL, 60000);// 60秒无接听提示失败 
			}
			tips.setText("等待对方应答!");
			free_incall.setVisibility(View.GONE);
			free_outgoing.setVisibility(View.VISIBLE);
			stopPlay();
		}
		// 私信取消通话
		else if (id == R.id.call_outgoing_hangup) {
			// Caller hang-up: hangs up the SIP leg if it exists; otherwise it cancels the
			// invitation on the server.
			if (callId != -1) {
				DialLogic.getInstance().hangUp(callId, 0);
			} else if (callId_ != -1) {
				RequestImpl_IM.cancelCall(mContext, mHandler, callId_);
			}
			finish();
		} else if (id == R.id.call_outgoing_mute) {
			// The mute and speaker toggles work only while talking; the button's selected state is
			// flipped, then the button is passed to DialLogic.
			if(isAnswer){
				if (calloutgoingmute.isSelected()) {
					calloutgoingmute.setSelected(false);
				} else {
					calloutgoingmute.setSelected(true);
				}
				DialLogic.getInstance().mute(mContext, calloutgoingmute, 1);
			}
		} else if (id == R.id.call_outgoing_voice) {
			if(isAnswer){
			if (calloutgoingvoice.isSelected()) {
				calloutgoingvoice.setSelected(false);
			} else {
				calloutgoingvoice.setSelected(true);
			}
			DialLogic.getInstance().speak(mContext, calloutgoingvoice, 1);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the screen flags first, then stops the timer, ringtone and pending timeouts,
		// unregisters the receiver from onCreate, clears the adverts and restores audio.
		dissmissCurrentCall();
		super.onDestroy();
		if (mTime.isActivated()) {
			mTime.stop();
		}
		CallLogic.getInstance().stopRing();
		callHandler.removeMessages(CALL_CALL_FAIL);
		callHandler.removeMessages(CALL_REGISTER_FAIL);
		mContext.unregisterReceiver(callReceiver);
		AdverLogic.getInstance().clearAdver(listViews);
		stopPlay();
	}

	@Override
	public void finish() {
		// end the call after a short delay
		callHandler.removeMessages(CALL_CALL_END);
		callHandler.sendEmptyMessageDelayed(CALL_CALL_END, 300);
	}

	@Override
	public void onRegisterCall(String text, int status) {
		// Ignored before sipStart succeeds or once the activity is finishing; the first status 200
		// clears the fail and registration timeouts and posts CALL_MAKE_CALL, which sends the
		// invitation only for the caller.
		if(isSipStartSucc && !isFinishing()){
			if (status == 200 && !isMakeCall) {
				isMakeCall = true;
				callHandler.removeMessages(CallActivity_Free.CALL_CALL_FAIL);	//移除过期的未成功消息
				callHandler.removeMessages(CallActivity_Free.CALL_REGISTER_FAIL);
				callHandler.removeMessages(CallActivity_Free.CALL_MAKE_CALL);
				callHandler.sendEmptyMessageDelayed(CallActivity_Free.CALL_MAKE_CALL, 10);
			}
		}
	}
	
	/**
	 * Set by CALL_CALL_TALKING; it gates mute, speaker, the callee's directCall and duration
	 * reporting.
	 */
	private boolean isAnswer = false;
	// 来电信息
	private MediaPlayer mPlayer;
	/**
	 * Music volume and audio mode are saved before ringing and restored by stopPlay.
	 */
	private int volume, playmode;
	private Vibrator vibrator;

	/**
	 * init 播放呼叫音乐
	 */
	private void playInComingMusic() {
		// Only the callee rings: normal ringer mode plays the free_call sound, any other
		// non-silent mode vibrates, and silent mode does neither.
		if (isInComingCall) {
			AudioManager mAudioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) { // 根据情景模式设置是否振动
				if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) { // 静音模式下,用不着判断是否震动了
				} else { // 如果不是静音模式,且不是正常模式,那么就是震动模式了
					try {
						vibrator = (Vibrator) mContext
								.getSystemService(Context.VIBRATOR_SERVICE);
						// The pattern alternates 800 and 200 ms, starting with a delay, and repeat
						// index 0 loops it until stopPlay cancels it.
						long[] pattern = { 800, 200, 800, 200 };
						vibrator.vibrate(pattern, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				mPlayer = MediaPlayer.create(mContext,
						R.raw.free_call);
			}
			
			if (mPlayer != null) {
				// Save the old music volume and audio mode
				volume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				playmode = mAudioManager.getMode();
				mAudioManager
						.setSpeakerphoneOn(false);

				LogUtils.debug(TAG,
						"[init] "+mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING)+":"+
								mAudioManager
									.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				// The music stream is set to six tenths of its maximum, truncated; for example, a
				// maximum of 15 gives 15 / 10 * 6 = 9.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						(int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/10f*6),0);

				mAudioManager.requestAudioFocus(null,
						AudioManager.STREAM_RING,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

				try {
					mPlayer.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	private void stopPlay() {
		try {
			//停止震动
			if (vibrator != null) {
				vibrator.cancel();
				vibrator = null;
			}
			//停止音乐
			if(mPlayer != null){

				AudioManager mAudioManager = (AudioManager) mContext
						.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						volume, 0);
				mAudioManager.setMode(playmode);
				mAudioManager.abandonAudioFocus(null);

				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
}
