/*
 * Acts as a single shared front for a SIP call service and for the local call-log and contact
 * stores used by the dialing screens. onStart and bindService obtain the service through
 * CallLogic, and the start, stop, hang-up, answer, DTMF and direct-call methods forward to that
 * ICallInterface. isRegister and isStart track how far start-up has gone, and mObject serializes
 * start and stop. dial and dial_free pick between CallActivity, CallActivity_NetWork or a tel:
 * intent sent to InScreenActivity, based on login state, the stored dial mode and the network
 * type. getNum and getNum_ build prefixed dial strings from preferences, and a soft-referenced
 * bitmap is cached for the dial screen.
 */
package com.elrara.call.dial.logic;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.Intents.Insert;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrara.call.comm.SettingPreference_;
import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.db.ContactDBControll;
import com.elrara.call.db.OringinalDBOperator;
import com.elrara.call.db.model.CallLogs;
import com.elrara.call.db.model.Contact;
import com.elrara.call.dial.ui.CallActivity;
import com.elrara.call.dial.ui.CallActivity_NetWork;
import com.elrara.call.dial.ui.InScreenActivity;
import com.elrara.call.main.logic.MainLogic;
import com.elrara.call.ui.R;
import com.elrara.sip.CallLogic;
import com.normetix.api.ICallInterface;
import com.normetix.service.util.ConstantUtil;

import java.lang.ref.SoftReference;
import java.util.List;

/***
 * 拨打电话
 * 
 * 
 */
public class DialLogic {
	/**
	 * dial_invite overwrites this with the stored invite prefix on every call before reading it.
	 */
	public static String BASE_INVITE_NUM = "012345678900";
	private static final String TAG = "DialLogic";
	/**
	 * Stays null until bindService gets a binder. answer, mute, speak and sipStop test for null;
	 * the other forwarding methods rely on their catch blocks instead.
	 */
	private ICallInterface service;
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static DialLogic mDialLogic;
	/**
	 * sipStop_ queues message 1 on this handler, and sipStart removes any such message still
	 * pending.
	 */
	private Handler mSipHandler;

	/**
	 * Holds the result of the last onStart. While it is false, sipStart calls onStart first.
	 * unbindService clears it.
	 */
	private boolean isRegister = false;
	/**
	 * Holds the result of the last sipStart_ call. sipStop clears it and only reaches the service
	 * when this flag or isRegister is set.
	 */
	private boolean isStart = false;
	private Dialog mDialog = null;
	/**
	 * Lock shared by sipStart and sipStop, so a start and a stop never run through the service at
	 * the same time.
	 */
	private Object mObject = new Object();
	/**
	 * The garbage collector may clear this under memory pressure, so readers must treat a null
	 * referent as "nothing cached".
	 */
	private SoftReference<Bitmap> mBitmapReference = null;

	/**
	 * Locking on the class means two threads calling this for the first time still get one
	 * instance.
	 */
	public static DialLogic getInstance() {
		synchronized (DialLogic.class) {
			if (mDialLogic == null)
				mDialLogic = new DialLogic();
		}
		return mDialLogic;
	}

	/****
	 * 查询所有历史记录
	 * 
	 * @param mContext
	 * @return
	 */
	public Cursor queryCallLogAllCursor(Context mContext) {
		// Returns null if the query throws, so callers must handle a null cursor.
		Cursor mCursor = null;
		try {
			mCursor = OringinalDBOperator.queryCallLogCursorAll(mContext);
		} catch (Exception e) {
			Log.e(TAG, "queryCallLogCursor : error", e);
		}
		return mCursor;

	}

	/***
	 * 服务注册 网络拨打
	 */
	public boolean onStart(Context mContext) {
		// The action selects the service to start, and the extra tells it which component to open
		// for outgoing calls.
		Intent mIntent = new Intent("com.normetix.service.SipService");
		mIntent.putExtra("outgoing_activity",
				new ComponentName(mContext, CallActivity.class));
		int index = 0;
		boolean result = false;
		// up to two attempts to start the sip service
		do {
			// Trace: the first attempt sets index to 1. If it fails, a second attempt runs with
			// index 2, and then index < 2 ends the loop whatever the result.
			index++;
			result = CallLogic.getInstance().onStart(
					mContext.getApplicationContext(), mIntent);
		} while (!result && index < 2);
		// Only the last attempt's result is kept. After two failures this stays false, so the next
		// sipStart runs onStart again.
		isRegister = result;
		System.out.println("[onStart]" + isRegister);
		return result;

	}

	/**
	 * Binds only once; a service already held is reused. The result is true even when onBind
	 * returned null.
	 */
	public boolean bindService(Context mContext) {
		if (service == null) {
			service = CallLogic.getInstance().onBind(mContext,
					new Intent("com.normetix.service.SipService"));
		}

		return true;
	}

	/***
	 * sip 挂断
	 * 
	 * @param call_id
	 * @param status
	 */
	public void hangUp(int call_id, int status) {
		// Any exception from the service, including the one raised when no service has been bound,
		// is printed and swallowed.
		try {
			System.out.println("hangUp ui >>>>>>>>>>>");
			service.hangup(call_id, status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean sipStart(Context mContext) {
		boolean isReg = false;
		try {
			// The lock makes the handler clean-up, the lazy onStart and sipStart_ one step
			// relative to sipStop. The onStart result is ignored here. If anything throws, the
			// method returns false and isStart keeps its earlier value.
			synchronized (mObject) {
				System.out.println("version:" + Build.VERSION.SDK_INT);
				// Cancels a delayed message 1 that sipStop_ queued, so a pending stop does not
				// fire after this start.
				if (mSipHandler != null) {
					mSipHandler.removeMessages(1);
				}
				if (!isRegister)
					onStart(mContext);
				this.isStart = service.sipStart_();
				isReg = this.isStart;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isReg;
	}

	/***
	 * 根据号码 查询当前联系人
	 * 
	 * @param mContext
	 * @param key
	 * @return
	 */
	public List<Contact> queryContactByValue(Context mContext, String key) {
		List<Contact> mList = null;
		try {
			// The key is lowercased before matching. A null key throws inside the try, so the
			// method returns null rather than failing.
			mList = ContactDBControll.getInstance().queryContactDialByValue(
					mContext, key.toLowerCase());
		} catch (Exception e) {
			e.printStackTrace();

		}
		return mList;
	}

	/***
	 * 根据号码 查询当前联系人
	 * 
	 * @param mContext
	 * @param key
	 * @return
	 */
	public Cursor queryContactByValueCursor(Context mContext, String key) {
		// Unlike queryContactByValue, there is no try here, so a null key or a query failure
		// reaches the caller.
		return ContactDBControll.getInstance().queryContactDialByValueCurosr(mContext, key.toLowerCase());
	}

	/***
	 * sip 服务停止
	 * 
	 * @return
	 */
	public boolean sipStop() {
		boolean isSipStop = false;
		try {
			System.out.println("[sipStop]" + isStart + ":" + isRegister);
			// When neither flag is set, the service is not called and false is returned. Otherwise
			// isStart is cleared under the lock, even if no service is bound.
			if (isStart || isRegister) {
				synchronized (mObject) {
					isStart = false;
					if (this.service != null) {
						isSipStop = service.sipStop_();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSipStop;
	}

	/**
	 * 查询本地历史记录
	 * 
	 * @param type
	 * @param mContext
	 * @param mhHandler
	 * @return
	 */
	public List<CallLogs> queryCallLogsList(int type, Context mContext,
			Handler mhHandler) {
		// Passes type and handler through unchanged; returns null if the query throws.
		List<CallLogs> mList = null;
		try {
			mList = OringinalDBOperator.queryCallLogList(type, mContext,
					mhHandler);
		} catch (Exception e) {
			Log.e(TAG, "queryCallLogsList : error", e);
		}
		return mList;
	}

	/**
	 ** 通过手机号码添加联系人
	 * 
	 * @param mContext
	 * @param num
	 */
	public void addContactByNum(Context mContext, String num) {
		// A null or empty number only shows a toast. Otherwise the system insert screen opens with
		// the phone field prefilled.
		if (TextUtils.isEmpty(num)) {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.input_phonenumber), Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType("vnd.android.cursor.dir/person");
			intent.setType("vnd.android.cursor.dir/contact");
			intent.setType("vnd.android.cursor.dir/raw_contact");
			Bundle bundle = new Bundle();
			bundle.putCharSequence(Insert.PHONE, num);
			intent.putExtras(bundle);
			// This flag is required to start an activity from a non-Activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 查询系统通话记录
	 * 
	 * @param context
	 * @return
	 */
	public Cursor queryCallLogCursor(Context context) {
		// Returns null if the system call-log query throws.
		Cursor mCursor = null;
		try {
			mCursor = OringinalDBOperator.queryCallLogCursor(context);
		} catch (Exception e) {
			Log.e(TAG, "queryCallLogCursor : error", e);
		}
		return mCursor;
	}

	/***
	 * 局域网拨打或者超麦
	 * 
	 * @param mContext
	 * @param mobile
	 * @param name
	 * @param contactId
	 */
	public void dial(Context mContext, String mobile, String name, int contactId) {
		// Refuses while a call is active. After the empty-number check, nothing happens when the
		// user is not logged in.
		if (CallActivity.isCall) {
			Toast.makeText(mContext, "正在通话中,请稍后!", Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(mContext, "请选择您要拨打的号码!", Toast.LENGTH_LONG).show();
		} else {
			if (MainLogic.getInstance().isLogin(mContext)) {
				int dial_mode;
				// A dial mode set by the user takes precedence over the value supplied by the
				// server.
				if (DomicallPreference.isSetDialMode(mContext)) {
					dial_mode = DomicallPreference.getDialMode(mContext);
				} else {
					dial_mode = DomicallPreference.getDialMode_server(mContext);
				}

				// The default is CallActivity. The network branches replace it with a
				// CallActivity_NetWork intent.
				Intent intent = getInviteCall(mContext, mobile, name,
						contactId);
				// Example for mode 0: with no connection it goes to dial_invite; on Wi-Fi it opens
				// CallActivity_NetWork with type 1; on 2G, 3G or any other connection it opens
				// CallActivity with type 0.
				if (dial_mode == 0) {// 自动拨号
					if (!AndroidUtils.isNetworkConnected(mContext, false)) {
						dial_invite(mContext, mobile, name);
					} else {
						if (AndroidUtils.isWifi(mContext)) {// wifi
							intent = getNetWorkCall(mContext, mobile, name,
									contactId);
							if (isLoadStack()) {
								intent.putExtra("type", 1);
								mContext.startActivity(intent);
							} else {
								Toast.makeText(mContext, "请先确保在wifi环境下初始化完成！",
										Toast.LENGTH_LONG).show();
							}
						} else if (AndroidUtils.is2G(mContext)
								|| AndroidUtils.is3G(mContext)) {// 2g/3g
							intent.putExtra("type", 0);
							mContext.startActivity(intent);
						} else {
							intent.putExtra("type", 0);
							mContext.startActivity(intent);
						}
					}
				} else if (dial_mode == 1) {// wifi
					if (!AndroidUtils.isNetworkConnected(mContext, false)) {
						showSettingWifiDialog(mContext);
					} else {
						intent = getNetWorkCall(mContext, mobile, name,
								contactId);
						if (isLoadStack()) {
							intent.putExtra("type", 1);
							mContext.startActivity(intent);
						} else {
							Toast.makeText(mContext, "请先确保在wifi环境下初始化完成！",
									Toast.LENGTH_LONG).show();
						}
					}
				} else if (dial_mode == 2) {// 局域网
					if (!AndroidUtils.isNetworkConnected(mContext, false)) {
						showSettingWifiDialog(mContext);
					} else {
						intent.putExtra("type", 0);
						mContext.startActivity(intent);
					}
				} else if (dial_mode == 3) {// 邀请联系
					dial_invite(mContext, mobile, name);
				} else if (dial_mode == 4) {// 3g call
					intent = getNetWorkCall(mContext, mobile, name, contactId);
					if (isLoadStack()) {
						intent.putExtra("type", 4);
						mContext.startActivity(intent);
					} else {
						Toast.makeText(mContext, "请先确保在wifi环境下初始化完成！",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}

	}

	/**
	 * The parameter order is name then mobile, the reverse of dial. The extras use the keys
	 * nickName, phoneNum and callId, with callId carrying contactId, unlike the keys built by
	 * getNetWorkCall.
	 */
	public void dial_free(Context mContext, String name, String mobile,
			String head, int contactId, boolean incomingcall) {
		if (CallActivity.isCall) {
			Toast.makeText(mContext, "正在通话中,请稍后!", Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(mContext, "请选择您要拨打的号码!", Toast.LENGTH_LONG).show();
		} else {
			// Whenever a network is connected, this always opens CallActivity_NetWork with
			// dial_type 1, with no check on the dial mode.
			if (!AndroidUtils.isNetworkConnected(mContext, false)) {
				Toast.makeText(mContext, "请查看当前的网络的状态!", Toast.LENGTH_LONG)
						.show();
				return;
			} else {
				Intent intent = new Intent(mContext, CallActivity_NetWork.class);
				intent.putExtra("nickName", name);
				intent.putExtra("phoneNum", mobile);
				intent.putExtra("isincomingcall", incomingcall);
				intent.putExtra("head", head);
				intent.putExtra("callId", contactId);
				intent.putExtra("dial_type", 1);
				mContext.startActivity(intent);
			}

		}
	}

	/**
	 * 暂停 本地呼叫模式
	 **/
	private boolean isLoadStack() {
		return true;
	}

	/**
	 * The positive slot carries the cancel label and only dismisses the dialog. The negative slot
	 * carries the ok label and opens settings.
	 */
	private void showSettingWifiDialog(final Context mContext) {
		MDialog.Builder mDialog = new MDialog.Builder(mContext);
		mDialog.setTitle("提示");
		mDialog.setMessage("网络不存在是否设置网络?");
		mDialog.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		mDialog.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent mIntent = new Intent();
						// From API 14 the generic settings screen is opened. Older systems target
						// the wireless settings activity by its explicit component name.
						if (Build.VERSION.SDK_INT >= 14) {
							mIntent = new Intent(Settings.ACTION_SETTINGS);
						} else {
							ComponentName comp = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							mIntent.setComponent(comp);
						}
						mContext.startActivity(mIntent);
					}
				});
		mDialog.create().show();
	}

	/**
	 * getInviteCall and getNetWorkCall share the extra keys mobile, name and contactid and differ
	 * only in the target activity.
	 */
	private Intent getInviteCall(Context mContext, String mobile, String name,
			int contactId) {
		Intent intent = new Intent(mContext, CallActivity.class);
		intent.putExtra("mobile", mobile);
		intent.putExtra("name", name);
		intent.putExtra("contactid", contactId);
		return intent;
	}

	private Intent getNetWorkCall(Context mContext, String mobile, String name,
			int contactId) {
		Intent intent = new Intent(mContext, CallActivity_NetWork.class);
		intent.putExtra("mobile", mobile);
		intent.putExtra("name", name);
		intent.putExtra("contactid", contactId);
		return intent;
	}

	/**
	 * 邀请号码
	 ****/
	public void dial_invite(Context mContext, String phoneNum, String name) {
		System.out.println("tel:" + AndroidUtils.formatNum(phoneNum));
		// Enables InScreenActivity at runtime before starting it. DONT_KILL_APP keeps the process
		// alive through the change.
		PackageManager pm = mContext.getPackageManager();
		ComponentName componentName = new ComponentName(mContext.getPackageName(),
				InScreenActivity.class.getName());
		pm.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		BASE_INVITE_NUM = SettingPreference.getInvite(mContext);

		Intent callIntent = new Intent(mContext, InScreenActivity.class);
		// Builds the invite prefix, a comma (a dialer pause), the number from getNum, and the
		// percent-encoded '#'. Example: prefix P and a getNum result G give tel:P,G%23.
		String num = BASE_INVITE_NUM + "," + getNum(phoneNum, mContext) + "%23";
		// 不存在BASE_INVITE_NUM 使用系统直拨
		if (TextUtils.isEmpty(BASE_INVITE_NUM)) {
			num = AndroidUtils.formatNum(phoneNum);
		}
		callIntent.putExtra("system", true);
		callIntent.setData(Uri.parse("tel:" + num));
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(callIntent);
	}

	/**
	 * Same launch as dial_invite, but without the invite prefix or getNum, so the formatted number
	 * is dialed directly.
	 */
	public void dial_system(Context mContext, String phoneNum, String name) {
		System.out.println("tel:" + AndroidUtils.formatNum(phoneNum));
		PackageManager pm = mContext.getPackageManager();
		ComponentName componentName = new ComponentName(mContext.getPackageName(),
				InScreenActivity.class.getName());
		pm.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		Intent callIntent = new Intent(mContext, InScreenActivity.class);
		String num = AndroidUtils.formatNum(phoneNum);
		callIntent.putExtra("system", true);
		callIntent.setData(Uri.parse("tel:" + num));
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(callIntent);

	}

	/**
	 * Returns "" for a null or empty number. Otherwise a prefix is followed by the formatted
	 * number, and a formatted length of 7 or 8 gets the getQuhao value put in front. Example:
	 * formatted 5551234 (length 7) with getQuhao Q and the "100" branch gives 100Q5551234. An
	 * 11-digit number gets no getQuhao value.
	 */
	public String getNum(String phoneNum, Context mContext) {
		String num = "";
		if (TextUtils.isEmpty(phoneNum)) {

		} else {
			if (DomicallPreference.getAgent(mContext).equals("chaomai")) {
				num = "100"
						+ (AndroidUtils.formatNum(phoneNum).length() == 7 || AndroidUtils
								.formatNum(phoneNum).length() == 8 ? SettingPreference
								.getQuhao(mContext)
								+ AndroidUtils.formatNum(phoneNum)
								: AndroidUtils.formatNum(phoneNum));
			} else {
				// showNum 0 uses the getHuiboY prefix and 1 uses getHuiboX. Any other value
				// returns the raw, unformatted phoneNum.
				if (DomicallPreference.getShowNum(mContext) == 0) {
					num = SettingPreference_.getHuiboY(mContext)
							+ (AndroidUtils.formatNum(phoneNum).length() == 7 || AndroidUtils
									.formatNum(phoneNum).length() == 8 ? SettingPreference
									.getQuhao(mContext)
									+ AndroidUtils.formatNum(phoneNum)
									: AndroidUtils.formatNum(phoneNum));
				} else if (DomicallPreference.getShowNum(mContext) == 1) {
					num = SettingPreference_.getHuiboX(mContext)
							+ (AndroidUtils.formatNum(phoneNum).length() == 7 || AndroidUtils
									.formatNum(phoneNum).length() == 8 ? SettingPreference
									.getQuhao(mContext)
									+ AndroidUtils.formatNum(phoneNum)
									: AndroidUtils.formatNum(phoneNum));
				} else {
					num = phoneNum;
				}
			}

		}
		return num;
	}

	/**
	 * Follows the same rules as getNum, but with 200 and the getZhiboY and getZhiboX prefixes in
	 * place of 100 and the Huibo ones.
	 */
	public String getNum_(String phoneNum, Context mContext) {
		String num = "";
		if (TextUtils.isEmpty(phoneNum)) {

		} else {
			if (DomicallPreference.getAgent(mContext).equals("chaomai")) {
				num = "200"
						+ (AndroidUtils.formatNum(phoneNum).length() == 7 || AndroidUtils
								.formatNum(phoneNum).length() == 8 ? SettingPreference
								.getQuhao(mContext)
								+ AndroidUtils.formatNum(phoneNum)
								: AndroidUtils.formatNum(phoneNum));
			} else {
				if (DomicallPreference.getShowNum(mContext) == 0) {
					num = SettingPreference_.getZhiboY(mContext)
							+ (AndroidUtils.formatNum(phoneNum).length() == 7 || AndroidUtils
									.formatNum(phoneNum).length() == 8 ? SettingPreference
									.getQuhao(mContext)
									+ AndroidUtils.formatNum(phoneNum)
									: AndroidUtils.formatNum(phoneNum));
				} else if (DomicallPreference.getShowNum(mContext) == 1) {
					num = SettingPreference_.getZhiboX(mContext)
							+ (AndroidUtils.formatNum(phoneNum).length() == 7 || AndroidUtils
									.formatNum(phoneNum).length() == 8 ? SettingPreference
									.getQuhao(mContext)
									+ AndroidUtils.formatNum(phoneNum)
									: AndroidUtils.formatNum(phoneNum));
				} else {
					num = phoneNum;
				}
			}

		}
		return num;
	}

	/***
	 * 超麦拨打
	 * 
	 * @param mContext
	 * @param callId
	 */
	public void directCall(Context mContext, String callId) {
		System.out.println("directCall");
		try {
			// The account id from buildAccount is narrowed to int, and no call options are passed.
			service.makeCallWithOptions(callId,
					(int) ConstantUtil.buildAccount(mContext).id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 发送按键信号
	 * 
	 * @param callId
	 * @param digits
	 * @param callType
	 *            ( 网络拨打)
	 */
	public void sendDtmf(int callId, Integer digits, int callType) {
		// Only callType 1, the network call, sends tones through the service. Other types are
		// ignored.
		if (callType == 1) {
			try {
				service.sendDtmf(callId, digits);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 邀请呼叫
	 * 
	 * @param mContext
	 * @param callId
	 */
	public void indirectNNCall(Context mContext, String callId) {
	}

	/***
	 * 应答呼叫
	 * 
	 * @param mContext
	 * @param callId
	 * @return resultCode
	 */
	public int answer(Context mContext, int callId) {
		// Returns -1 when no service is bound or the call throws. Otherwise it returns the
		// service's code after answering with 200, the SIP success status.
		int ret = -1;
		if (this.service != null) {
			try {
				ret = this.service.answer(callId, 200);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/***
	 * 静音
	 * 
	 * @param mContext
	 * @param call_mues
	 * @param mCallType
	 */
	public void mute(Context mContext, ImageView call_mues, int mCallType) {
		// The view's selected state is the wanted mute state. Network calls (type 1) go through
		// the service, and all other types use the system AudioManager.
		if (mCallType == 1) {
			if (this.service != null) {
				try {
					this.service.setMicrophoneMute(call_mues.isSelected());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			AudioManager mAudioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.setMicrophoneMute(call_mues.isSelected());
		}
	}

	/***
	 * 扬声器
	 * 
	 * @param mContext
	 * @param call_voice
	 * @param callType
	 */
	public void speak(Context mContext, ImageView call_voice, int callType) {
		// Same split as mute: the selected state switches the speakerphone through the service for
		// type 1, and through AudioManager otherwise.
		if (callType == 1) {
			if (this.service != null) {
				try {
					this.service.setSpeakerphoneOn(call_voice.isSelected());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			AudioManager mAudioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.setSpeakerphoneOn(call_voice.isSelected());
		}
	}

	/***
	 * 服务销毁
	 * 
	 * @param mContext
	 */
	public void destory(Context mContext) {
	}

	/***
	 * 退出解绑定
	 * 
	 * @param mContext
	 */
	public void unbindService(Context mContext) {
		// Clearing both flags makes the next sipStart run onStart again, and makes sipStop return
		// false without calling the service.
		isRegister = false;
		isStart = false;
		try {
			if (isRegister) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null until bindService has obtained a binder.
	 */
	public ICallInterface getService() {
		return service;
	}

	public void setSipHandler(Handler mSipHandler) {
		this.mSipHandler = mSipHandler;
	}

	/**
	 * Without a handler this does nothing. Message 1 is queued after 10 ms when offline, or 60 000
	 * ms (one minute) when online. sipStart removes it again if it comes first.
	 */
	public void sipStop_(Context mContext) {
		System.out.println("[sipStop_]");
		if (mSipHandler != null) {
			if (!AndroidUtils.isNetworkConnected(mContext, false)) {
				mSipHandler.sendEmptyMessageDelayed(1, 10);
			} else {
				mSipHandler.sendEmptyMessageDelayed(1, 1000 * 60);
			}
		}
	}

	/**
	 * Returns null when nothing is cached, when the soft reference was cleared, or when the bitmap
	 * was recycled.
	 */
	public Bitmap getDialBitmap() {
		Bitmap bf = null;
		if (mBitmapReference != null && mBitmapReference.get() != null
				&& !mBitmapReference.get().isRecycled()) {
			bf = mBitmapReference.get();
		}
		return bf;
	}

	/**
	 * Recycles the previously cached live bitmap before storing the new one, so callers must not
	 * keep drawing a bitmap they handed in earlier.
	 */
	public synchronized void putDialBitmap(Bitmap mBitmap) {
		if (mBitmapReference != null && mBitmapReference.get() != null
				&& !mBitmapReference.get().isRecycled()) {
			mBitmapReference.get().recycle();
		}
		mBitmapReference = new SoftReference<Bitmap>(mBitmap);
	}
}
