/*
 * Drives one call screen along one of several paths chosen from the launching intent. An incoming
 * SIP call is shown. Type 0 sends a callback request to the server. Types 1 and 4 bind the dial
 * service, start SIP and place the call once registration reports status 200. Control runs through
 * callHandler messages: 0 starts SIP with retries, 5 dials, 3 marks the call connected and starts
 * the timer, and 1 records contact usage and finishes. Call-state broadcasts and new intents
 * refresh callsInfo, and updateUI maps it to those messages. onDestroy stops SIP and unregisters
 * the callback and receiver before clearing pending messages.
 */
package com.elrara.call.dial.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.DateUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.db.LocationDbHelper;
import com.elrara.call.db.OringinalDBOperator;
import com.elrara.call.db.model.Contact;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.login.logic.AdverLogic;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.main.logic.MainLogic;
import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.CallbackInfoModel;
import com.elrara.call.server.model.LocationInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.ui.R;
import com.normetix.api.IRegisterState;
import com.normetix.api.SipCallSession;
import com.normetix.api.SipUri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

public class CallActivity_custom extends CallBaseActivity implements View.OnClickListener
, IRegisterState {
	private static final String TAG = "CallActivity_custom";

	/**
	 * Id of the local contact being called; -1 means none, so message 1 skips updating that
	 * contact's contacted time.
	 */
	private int contactid = -1;
	private String mobile = "";
	private String name = "";
	private ImageView mHeadImageView;
	private TextView mName;
	private Chronometer mTime;
	private Window mWindow;
	private TextView num;
	private int time;
	private WindowManager mWindowManager;
	private ImageView call_pad;
	private ImageView call_contact;
	private ImageView call_mues;
	private ImageView call_voice;
	private RelativeLayout mRelativeLayout;
	private LinearLayout call_pad_linear, call_contact_linear,
			call_mues_linear, call_voice_linear;

	/**
	 * Static flags visible to other code: init sets both to true, a failed callback response
	 * clears isCurrent, and onDestroy clears isCall.
	 */
	public static boolean isCall = false;
	public static boolean isCurrent = false;
	private boolean isFinish = false;
	private boolean isConnect = false;
	/**
	 * Id of the SIP call this screen follows; it stays -1 until a call_info extra is read, and
	 * while -1 hang-up and state broadcasts skip the SIP service.
	 */
	private int callId = -1;
	private int type;
	private LoadTimer mLoadTimer = new LoadTimer();
	private TextView tips;
	private ImageView keyOneImageView, keyTwoImageView, keyThreeImageView,
	keyFourImageView, keyFiveImageView, keySixImageView,
	keySevenImageView, keyEightImageView, keyNineImageView,
	keyZeroImageView,keySharpImageView,keyStarImageView;

	private LinearLayout linerLayout;
	private TelephonyManager tpm;
	private long callStart = 0;
	private int count; // 呼出的retry次数
	private boolean isSipStartSucc = false; // sip credential是否可用
	private boolean isMakeCall = false; // 是否callout
	private boolean isInComingCall = false; // 是否incoming call
	private boolean isCalling = false;
	private MImageView adverPager;
	private SipCallSession callsInfo; // sip call info

	/**
	 * Created without a looper argument, so it posts to the thread that built the activity; the
	 * timer task posts here to change the Chronometer text, and the message content is ignored
	 * because time is read directly.
	 */
	private Handler timeHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			mTime.setText(DateUtils.callTime(time));
		}
	};
	// 计时线程
	class LoadTimer extends TimerTask {

		@Override
		public void run() {
				// Each run adds one to time, which DateUtils.callTime then formats; the tick
				// length depends on how the task is scheduled.
				++time;
				timeHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Loads the contact's photo by contactid off the main thread and shows it; a failed query or a
	 * missing image leaves the current picture unchanged.
	 */
	class LoadContactHead extends AsyncTask<Object, Object, Bitmap> {

		@Override
		protected Bitmap doInBackground(Object... params) {
			byte[] buffer = null;
			Bitmap bitmap = null;
			try {
				buffer = OringinalDBOperator.queryContactHeaderImageById(
						mContext, "" + contactid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (buffer != null) {
				BitmapFactory.Options mOptions = new BitmapFactory.Options();
				mOptions.inPurgeable = true;
				mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmap = BitmapFactory.decodeByteArray(buffer, 0,
						buffer.length, mOptions);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Captures the view's current drawing cache before swapping images, and recycles it
			// only when a new bitmap replaced it.
			mHeadImageView.setDrawingCacheEnabled(true);
			Bitmap mBitmap = mHeadImageView.getDrawingCache();
			mHeadImageView.setDrawingCacheEnabled(false);
			if (result != null) {
				mHeadImageView.setImageBitmap(result);
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
				}
			}
		}

	}

	private Handler callHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Waits in 100 ms steps until the dial service is bound, then tries to start SIP;
			// success arms a 60 s exit that onRegisterCall cancels when registration succeeds.
			case 0:
				if (DialLogic.getInstance().getService() != null) {
					isSipStartSucc = DialLogic.getInstance().sipStart(mContext);
					if (isSipStartSucc) {
						// 1分钟没反应则退出
						callHandler.sendEmptyMessageDelayed(1, 60000);
					} else { // sip不可用,至多重试3次
						if (count > 2) { // retry时延为0.1s,0.2s,0.3s
							Toast.makeText(mContext, "网络异常！",
									Toast.LENGTH_SHORT).show();
							// Example: failures with count 0, 1 and 2 retry after 100, 200 and 300
							// ms; the fourth failure sees count 3, shows the toast and finishes
							// 300 ms later.
							callHandler.sendEmptyMessageDelayed(1, 300);
							return;
						}
						count++;
						callHandler.sendEmptyMessageDelayed(0, count * 100);
					}
				} else {
					callHandler.sendEmptyMessageDelayed(0, 100);
				}
				break;

			// Common exit path: bumps the contacted time for a known contact, then closes the
			// screen; a failed update is only logged and does not stop finishing.
			case 1:
				System.out.println("finish..........");
				if(contactid != -1){
					try {
						OringinalDBOperator.updateTimeContacted(mContext, mobile,contactid+"");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				finish();
				break;
			case 2:
				DialLogic.getInstance().dial_invite(mContext, mobile,
						name);
				break;

			// Sent when the call reaches CONFIRMED; isConnect unlocks the keypad, contact, mute
			// and speaker buttons, and the visibility check keeps repeated CONFIRMED updates from
			// restarting the timer.
			case 3:
				isConnect = true;
				if (mTime.getVisibility() != View.VISIBLE) {
					time = 0;
					mTime.setVisibility(View.VISIBLE);
					tips.setVisibility(View.GONE);
					mTime.setBase(SystemClock.elapsedRealtime());
					mTime.start();
				}
				break;
			// Stores a successful location lookup under the formatted dialled number: it is saved
			// to the database, added to the shared map only if absent, and dropped from the
			// temporary map.
			case 4:
				LocationDbHelper dbHelper = LocationDbHelper.getInstance(mContext);
				LocationInfoModel mLocationInfoModel = (LocationInfoModel) msg
						.obj;
				System.out.println(">>>>>>>>>><<<<<<<<<<<,"+mLocationInfoModel.getMobile());
				try {
					String num = AndroidUtils.formatNum(mobile);
					mLocationInfoModel.setMobile(num);
					
					dbHelper.saveOneLocation(mLocationInfoModel);
					if (!BootApp.getMapLocations().containsKey(num)) {
						BootApp.getMapLocations().put(num, mLocationInfoModel);
					}
					if (BootApp.mapTempLocations == null) {
						BootApp.mapTempLocations = new HashMap<>();
					}
					if (BootApp.mapTempLocations != null
							&& BootApp.mapTempLocations.containsKey(num)) {
						BootApp.mapTempLocations.remove(num);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Posted by onRegisterCall after registration; type 4 dials the formatted number
			// directly, while other types let DialLogic.getNum_ derive the number first.
			case 5:
				if(type == 4){
					DialLogic.getInstance().directCall(mContext.getApplicationContext(),
							AndroidUtils.formatNum(mobile));
				}else{
					String phone = DialLogic.getInstance().getNum_(mobile,
							mContext);
					DialLogic.getInstance().directCall(mContext.getApplicationContext(),
							phone);
				}
				break;
			case 6:
				finish();
				break;
				
			}
		};
	};
	
	
	/**
	 * Writes a call-log row, then finishes. With no name, a native-contact lookup decides the
	 * name: no match uses the number, exactly one match uses that contact's name, and several
	 * matches leave the name empty.
	 */
	public void insertcallLog(){
		
		if (TextUtils.isEmpty(name)) {
			List<Contact> localContact = OringinalDBOperator.queryNativeContactList(
					mContext, mobile);
			if (localContact == null || localContact.size() == 0) {
				name = mobile;
			} else if (localContact.size() == 1) {
				name = localContact.get(0).getName();
			}
		}
		
		try {
			OringinalDBOperator.insertCallLog(mContext,name,mobile,"2",0L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
	
	
	
	

	/**
	 * Builds the view and looks up its controls, then registers callStateReceiver, which onDestroy
	 * removes, before init starts the call path. Finally it shows the cached dial advert or asks
	 * refreshHandler to load one.
	 */
	@Override
	protected void onCreate(Context mContext) {
		super.onCreate(mContext);

		// 显示拨打界面
		setContentView(R.layout.call);
		// 来电呼叫or拨打呼叫
		isInComingCall = getIntent().getBooleanExtra("isincomingcall", false);
		// 找到布局文件所需控件
		mHeadImageView = (ImageView) getView().findViewById(R.id.headimage);
		mTime = (Chronometer) getView().findViewById(R.id.time);
		mTime.setVisibility(View.GONE);
		tips = (TextView) getView().findViewById(R.id.tips);
		num = (TextView) getView().findViewById(R.id.num);

		mRelativeLayout = (RelativeLayout) getView().findViewById(
				R.id.call_call);
		// 拨号键盘
		call_pad = (ImageView) getView().findViewById(R.id.call_pad);
		call_pad_linear = (LinearLayout) getView().findViewById(
				R.id.call_pad_linear);
		// 添加联系人
		call_contact = (ImageView) getView().findViewById(R.id.call_contact);
		call_contact_linear = (LinearLayout) getView().findViewById(
				R.id.call_contact_linear);
		// 静音
		call_mues = (ImageView) getView().findViewById(R.id.call_mues);
		call_mues_linear = (LinearLayout) getView().findViewById(
				R.id.call_mues_linear);
		// 免提
		call_voice = (ImageView) getView().findViewById(R.id.call_voice);
		call_voice_linear = (LinearLayout) getView().findViewById(
				R.id.call_voice_linear);
		// 键盘引用
		linerLayout = (LinearLayout) getView().findViewById(
				R.id.dial_key_layout_id);
		adverPager = (MImageView) getView().findViewById(R.id.advert);
		// 绑定监听器
		mRelativeLayout.setOnClickListener(this);
		call_pad_linear.setOnClickListener(this);
		call_contact_linear.setOnClickListener(this);
		call_mues_linear.setOnClickListener(this);
		call_voice_linear.setOnClickListener(this);

		// 初始化键盘
		initKeyPad();
		// 监听服务信息
		IntentFilter callfilter = new IntentFilter("com.elrara.domicall.CALL_CHANGED");
		// The outgoing-call action is received, but onReceive has no handling for it.
		callfilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		mContext.registerReceiver(callStateReceiver, callfilter);
		// 当前的通信消息
		init(getIntent());

		tpm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (DialLogic.getInstance().getDialBitmap() != null ) {
			adverPager.setImageBitmap(DialLogic.getInstance().getDialBitmap());
		} else {
			refreshHandler.sendEmptyMessage(1);
		}
	}
	/**
	 * Each of the twelve keys routes through onClick, which maps it to a DTMF send.
	 */
	private void initKeyPad(){
		keyOneImageView = (ImageView) getView().findViewById(R.id.key_one);
		keyTwoImageView = (ImageView) getView().findViewById(R.id.key_two);
		keyThreeImageView = (ImageView) getView().findViewById(R.id.key_three);
		keyFourImageView = (ImageView) getView().findViewById(R.id.key_four);
		keyFiveImageView = (ImageView) getView().findViewById(R.id.key_five);
		keySixImageView = (ImageView) getView().findViewById(R.id.key_six);
		keySevenImageView = (ImageView) getView().findViewById(R.id.key_seven);
		keyEightImageView = (ImageView) getView().findViewById(R.id.key_eight);
		keyNineImageView = (ImageView) getView().findViewById(R.id.key_nine);
		keyZeroImageView = (ImageView) getView().findViewById(R.id.key_zero);
		keySharpImageView = (ImageView) getView().findViewById(R.id.key_sharp);
		keyStarImageView = (ImageView) getView().findViewById(R.id.key_star);
		
		keyOneImageView.setOnClickListener(this);
		keyTwoImageView.setOnClickListener(this);
		keyThreeImageView.setOnClickListener(this);
		keyFourImageView.setOnClickListener(this);
		keyFiveImageView.setOnClickListener(this);
		keySixImageView.setOnClickListener(this);
		keySevenImageView.setOnClickListener(this);
		keyEightImageView.setOnClickListener(this);
		keyNineImageView.setOnClickListener(this);
		keyZeroImageView.setOnClickListener(this);
		keySharpImageView.setOnClickListener(this);
		keyStarImageView.setOnClickListener(this);
	
	}

	@Override
	protected void onStart() {
		super.onStart();
		callInfo(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reads the SIP session passed as call_info and adopts its id as callId before updateUI, so a
	 * new intent points this screen at that call; a missing extra leaves the current state
	 * untouched.
	 */
	private void callInfo(Intent intent) {
		callsInfo = intent.getParcelableExtra("call_info");
		if (callsInfo != null) {
			callId = callsInfo.getCallId();
			LogUtils.debug(TAG, "[callsInfo]" + callId);
			updateUI();
		}
	}
	
	/**
	 * Synchronized, and called from callInfo and from the broadcast receiver. Maps the session
	 * state to callHandler messages and ignores sessions whose id differs from callId; ringing and
	 * setup states change nothing on screen.
	 */
	private synchronized void updateUI(){
		
		if (callsInfo != null) {
			int state = callsInfo.getCallState();
			if (callId != callsInfo.getCallId()) {
				// 过滤无关消息
				System.out.println("callid is different");
				return;
			}
			LogUtils.error(TAG, "[callstate] state:" + state);
			// 判断电话状态
			switch (state) {
			case SipCallSession.InvState.INCOMING:
			case SipCallSession.InvState.CALLING:
			case SipCallSession.InvState.EARLY:
			case SipCallSession.InvState.CONNECTING:
				callsInfo.isIncoming();
				break;
			case SipCallSession.InvState.CONFIRMED:
				callHandler.sendEmptyMessage(3);
				break;
			case SipCallSession.InvState.DISCONNECTED:
				// 界面消失处理
				mTime.setVisibility(View.INVISIBLE);
				Toast.makeText(mContext, "通话结束！", Toast.LENGTH_LONG).show();
				callHandler.sendEmptyMessage(1);
				break;
			}
		}
	}
	public void indirectNNCall(Context mContext, String number) {
		
	}


	/**
	 * Server replies arrive here. A failed callback request ends the screen at once; a successful
	 * one allows 45 s for the call to arrive before message 1 finishes.
	 */
	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		if (baseInfoModel instanceof CallbackInfoModel) {
			if (!baseInfoModel.isSuccess()) {
				isCurrent = false;
				error(baseInfoModel, "呼叫失败！");
				finish();
			} else {
				try {
					
						callHandler.sendEmptyMessageDelayed(1, 45000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (baseInfoModel instanceof LocationInfoModel) {
			if (baseInfoModel.isSuccess()) {
				try {
					callHandler.sendMessage(callHandler.obtainMessage(4,
							baseInfoModel));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Picks the call path. An incoming call defers to inHandler, and an INCALL action adopts the
	 * session from the intent. Otherwise type selects a callback request (0), a SIP direct dial (1
	 * or 4) or a delayed invite (3); any other type only shows the number.
	 */
	private void init(Intent intent) {
		isFinish = false;
		isCall = true;
		isCurrent = true;
		if (isInComingCall) {
			// 处理呼入请求
			inHandler.sendEmptyMessage(0);
		} else {
			// 获取联系人信息
			mobile = intent.getStringExtra("mobile");
			contactid = intent.getIntExtra("contactid", -1);
			name = intent.getStringExtra("name");
			if (TextUtils.isEmpty(name)) {
				num.setText(AndroidUtils.formatNum(mobile));
			} else {
				num.setText(name);
			}
			type = intent.getIntExtra("type", 0);
			// 处理来电信息
			if (!TextUtils.isEmpty(intent.getAction())
					&& intent.getAction().equals("com.elrara.domicall.action.INCALL")) {
				callInfo(intent);
				if (callsInfo != null) {
						mobile = SipUri.getDisplayedSimpleContact(callsInfo.getRemoteContact());
						LogUtils.debug(TAG,"[mobile] " + callsInfo.getRemoteContact());
						num.setText(AndroidUtils.formatNum(mobile));
				}
				return;
			}
			if (type == 0) {
				String sipAccount = DomicallPreference.getNum(mContext);
				RequestImpl.callback(mContext, mHandler, sipAccount,
						DialLogic.getInstance().getNum(mobile, mContext),
						DomicallPreference.getPasswd(mContext));
			} else if (type == 1 // 直拨
					|| type == 4) {
				
				// The callback is registered before message 0 starts SIP, so the registration
				// result reaches onRegisterCall, which places the call.
				if (DialLogic.getInstance().bindService(mContext)) {
					DialLogic.getInstance().getService().registerCallBack(this);
					callHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					Toast.makeText(mContext, "Voip电话服务绑定失败！",
							Toast.LENGTH_LONG).show();
					finish();
				}
			} else if (type == 3) {
				// 延时接入拨打电话
				callHandler.sendEmptyMessageDelayed(2, 100);
			}
		}
	}

	// 处理传入voip信息
	private Handler inHandler = new Handler() {
		// Resolves the caller's number from the session and, when native contacts match, shows the
		// first match's name instead of the number.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				callInfo(getIntent());
				if (callsInfo != null) {
					mobile = SipUri.getDisplayedSimpleContact(callsInfo.getRemoteContact());
					List<Contact> lists = OringinalDBOperator
							.queryNativeContactList(
									mContext.getApplicationContext(), mobile);
					LogUtils.debug(TAG, "[mobile]" + mobile);
					if (lists.size() > 0) {
						name = lists.get(0).name;
					}
					if (TextUtils.isEmpty(name)) {
						num.setText(AndroidUtils.formatNum(mobile));
					} else {
						num.setText(name);
					}
					lists.clear();
				}
				break;
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		callInfo(intent);
	}

	/**
	 * UI组件监听事件
	 */
	// 拨打电话按键
	public void call(View v) {
		// Hangs up the tracked SIP call if one exists, then cancels pending SIP-start retries and
		// finishes through message 1, so contact times also update on a hang-up.
		try {
			System.out.println("call"+callId);
			if (callId != -1) {// 呼叫
				System.out.println("call  >>>><<<<< "+callId);
				DialLogic.getInstance().hangUp(callId, 0);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		callHandler.removeMessages(0);
		callHandler.sendEmptyMessage(1);
	}

	// 键盘点击事件

	public void keypad(View v) {
		// Toggles the dial keypad between visible and invisible; while invisible it still keeps
		// its layout space.
		if (linerLayout.getVisibility() != View.VISIBLE) {
			linerLayout.setVisibility(View.VISIBLE);
		} else {
			linerLayout.setVisibility(View.INVISIBLE);
		}
	}

	// 增加联系人事件
	public void addcontact(View v) {
		DialLogic.getInstance().addContactByNum(mContext,mobile);
	}

	// 选择静音事件
	public void mute(View v) {
		
		// Flips the selected state first, so DialLogic.mute receives the view already in its new
		// state along with the call type; speak works the same way.
		if (((ImageView) v).isSelected()) {
			((ImageView) v).setSelected(false);
		} else {
			((ImageView) v).setSelected(true);
		}
		DialLogic.getInstance().mute(mContext,call_mues,type);
		
	}

	// 选择免提事件
	public void speak(View v) {
		
		if (((ImageView) v).isSelected()) {
			((ImageView) v).setSelected(false);
		} else {
			((ImageView) v).setSelected(true);
		}
		DialLogic.getInstance().speak(mContext,call_voice,type);
	}

	/**
	 * 拨号结束 处理队列消息
	 */
	@Override
	protected void onDestroy() {
		System.out.println("[onDestory]>>>>>>........");
		isSipStartSucc = true; // 防止onRegister执行播出逻辑
		isConnect = false;
		isMakeCall = false;
		// Teardown runs before super.onDestroy(). Unregistering the callback first keeps
		// onRegisterCall from reacting while SIP is stopped.
		// A callback call (type 0) never bound the SIP engine.
		if (DialLogic.getInstance().getService() != null) {
			DialLogic.getInstance().getService().unregisrerCallBack();
		}
		DialLogic.getInstance().sipStop_(mContext);
		MainLogic.getInstance().showNotification(mContext);
		DialLogic.getInstance().destory(mContext);
		isCall = false;
		isFinish = true;
		// Recycles the head image's drawing cache before the view is torn down.
		mHeadImageView.setDrawingCacheEnabled(true);
		Bitmap mBitmap = mHeadImageView.getDrawingCache();
		mHeadImageView.setDrawingCacheEnabled(false);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so that case is only logged.
		try {
			mContext.unregisterReceiver(callStateReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();

		// Releases the adverts collected by refreshHandler and drops every pending handler
		// message, so no delayed finish, retry or dial runs after destruction.
		AdverLogic.getInstance().clearAdver(listViews);
		clearAllMsg();
		callHandler.removeCallbacksAndMessages(null);
	}

	public void clearAllMsg() {
		refreshHandler.removeMessages(0);
		refreshHandler.removeMessages(1);
	}

	/**
	 * 广告推送
	 */
	private int childIndex = 0;
	private List<MImageView> listViews = new ArrayList<MImageView>();
	/**
	 * Message 1 fills the advert view from the first advertisement of the matching type, using its
	 * first picture, and records the view in listViews for release in onDestroy. It does nothing
	 * while finishing or when no adverts are loaded.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (isFinishing() || BootApp.lists == null
						|| BootApp.lists.size() == 0) {
					break;
				}
				List<AdvertiseInfoModel.PicList> listPics = null;

				for (AdvertiseInfoModel advertiseInfoModel : BootApp.lists) {
					if (advertiseInfoModel.getType() == 1413459685858L) {
						listPics = advertiseInfoModel.getListPics();
						break;
					}
				}
				if (listPics != null && listPics.size() != 0) {
					AdvertiseInfoModel.PicList mPicList = listPics.get(0);

					adverPager.setAdver(mPicList, 1413459685858L);
					listViews.add(adverPager);
				}
				break;
			}
		}
	};

	private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.elrara.domicall.CALL_CHANGED")) { // 通话状态变化
				// Refreshes only when a call id is known and the service is bound; the session is
				// fetched fresh by id and passed to updateUI.
				if(callId != -1){
					try {
						if(DialLogic.getInstance().getService()!=null){
							callsInfo = DialLogic.getInstance().getService().getCallInfo(callId);
							updateUI();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {// 去电呼叫-空闲状态
			}
		}
	};
	@Override
	public void onClick(View v) {
		// Digit, star and sharp keys send a DTMF code for callId together with the call type. The
		// main button answers an unanswered incoming call and otherwise hangs up. The remaining
		// buttons act only after the call is connected.
		int vid = v.getId();
		if(vid == R.id.key_zero){
			DialLogic.getInstance().sendDtmf(callId, 7, type);
		}else if(vid == R.id.key_one){
			DialLogic.getInstance().sendDtmf(callId, 8, type);
		}else if(vid == R.id.key_two){
			DialLogic.getInstance().sendDtmf(callId, 9, type);
		}else if(vid == R.id.key_three){
			DialLogic.getInstance().sendDtmf(callId, 10, type);
		}else if(vid == R.id.key_four){
			DialLogic.getInstance().sendDtmf(callId, 11, type);
		}else if(vid == R.id.key_five){
			DialLogic.getInstance().sendDtmf(callId, 12, type);
		}else if(vid == R.id.key_six){
			DialLogic.getInstance().sendDtmf(callId, 13, type);
		}else if(vid == R.id.key_seven){
			DialLogic.getInstance().sendDtmf(callId, 14, type);
		}else if(vid == R.id.key_eight){
			DialLogic.getInstance().sendDtmf(callId, 15, type);
		}else if(vid == R.id.key_nine){
			DialLogic.getInstance().sendDtmf(callId, 16, type);
		}else if(vid == R.id.key_sharp){
			DialLogic.getInstance().sendDtmf(callId, 18, type);
		}else if(vid == R.id.key_star){
			DialLogic.getInstance().sendDtmf(callId, 17, type);
		}else if(vid == R.id.call_call){
			if(isInComingCall&&!isConnect){
				DialLogic.getInstance().answer(mContext, callId);
			}else{
				call(v);
			}
		}else if(vid == R.id.call_pad_linear){
			if(isConnect){
				keypad(v);
				
			}
		}else if(vid == R.id.call_contact_linear){
			if(isConnect){
				addcontact(v);
			}
		}else if(vid == R.id.call_mues_linear){
			if(isConnect){

				mute(call_mues);
			}
		}else if(vid == R.id.call_voice_linear){
			if(isConnect){

				speak(call_voice);
			}
		}
		
	}
	/**onRegister
	 * 注册回调函数
	 */
	@Override
	public void onRegisterCall(String text, int status) {
		System.out.println("[onRegisterCall]"+status+":"+text);
		// Dials at most once. It requires SIP to have started, the screen not finishing, status
		// 200 and no earlier dial. Removing message 1 cancels the pending timeout or failure exit
		// before message 5 places the call 10 ms later.
		if (isSipStartSucc && !isFinishing() && status == 200 && !isMakeCall) {
			isMakeCall = true;
			callHandler.removeMessages(1);
			callHandler.removeMessages(6);
			callHandler.sendEmptyMessageDelayed(5, 10);
		}
	}

}
