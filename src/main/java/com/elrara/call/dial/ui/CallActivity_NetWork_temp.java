/*
 * Runs one voice call screen, by the rules below. onCreate wires the views, broadcast receivers
 * and proximity sensor, then init reads the launch intent and picks a call path: an incoming
 * session, a server callback request (type 0), a SIP start that dials once registration reports
 * 200 (types 1 and 4), or an invite (type 3). Call-state changes arrive by a CALL_CHANGED
 * broadcast, onStart or onNewIntent, pass through callInfo and updateUI, and become callHandler
 * messages that start the on-screen timer or finish the activity. The fields callId, mobile, name,
 * type and isConnect are shared by all these paths and gate the in-call buttons. onDestroy tears
 * down the SIP service, receivers, sensor, notification and pending messages.
 */
package com.elrara.call.dial.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import com.elrara.call.comm.MyProxSensor;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.DateUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.comm.utils.PhoneUtil;
import com.elrara.call.db.LocationDbHelper;
import com.elrara.call.db.OringinalDBOperator;
import com.elrara.call.db.model.Contact;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.login.logic.AdverLogic;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.main.logic.MainLogic;
import com.elrara.call.main.widget.HeadRemoteViews;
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

public class CallActivity_NetWork_temp extends BaseActivity
         implements View.OnClickListener, IRegisterState {
    private static final String TAG = "CallActivity";
    private String mobile = "";
    private String name = "";
    private boolean isFinish = false;
    private boolean isConnect = false;
    private Chronometer mTime;
    private TextView tips;
    private TextView num;
    private TextView mName;
    /**
     * Id of the SIP session this screen follows; -1 means no session is known yet, and call() then
     * skips the hang-up.
     */
    private int callId = -1;
    /**
     * Contact row id from the launch intent, with -1 when none was passed; callHandler message 1
     * and LoadContactHead use it to reach the native contact.
     */
    private int contactid;
    private SipCallSession callsInfo;
    private LoadTimer mLoadTimer = new LoadTimer();
    /**
     * Tick counter read by timeHandler; LoadTimer raises it and message 3 resets it to 0 when the
     * call connects.
     */
    private int time;
    private long callStart = 0;
    private RelativeLayout mRelativeLayout;
    private TelephonyManager tpm;
    private Window mWindow;
    private WindowManager mWindowManager;

    private View mLockView;
    private ImageView mHeadImageView;
    private MyProxSensor myProxSensor;
    /**
     * Launch mode from the intent extra "type" (0 when absent); init branches on it, and message
     * 5, DTMF, mute and speaker pass it on to DialLogic.
     */
    private int type;

    /**
     * Process-wide flags: init sets both, a failed callback result clears isCurrent, and onDestroy
     * clears isCall.
     */
    public static boolean isCall = false;
    public static boolean isCurrent = false;

    /**
     * Set once sipStart succeeds; onRegisterCall only places the call while it is true.
     */
    private boolean isSipStartSucc = false;
    /**
     * Guards onRegisterCall so a repeated 200 registration does not schedule the direct call
     * twice.
     */
    private boolean isMakeCall = false;
    /**
     * True when launched with extra "isincomingcall"; init then fills the number from the SIP
     * session, and the main button answers instead of hanging up until connected.
     */
    private boolean isInComingCall = false;
    private LinearLayout linerLayout;
    private ImageView call_pad;
    private LinearLayout call_pad_linear;
    private ImageView call_contact;
    private LinearLayout call_contact_linear;
    private ImageView call_mues;
    private LinearLayout call_mues_linear;
    private ImageView call_voice;
    private LinearLayout call_voice_linear;
    /**
     * 键盘
     */
    private ImageView keyZeroImageView;

    private ImageView keyOneImageView;

    private ImageView keyTwoImageView;
    private ImageView keyThreeImageView;
    private ImageView keyFourImageView;
    private ImageView keyFiveImageView;
    private ImageView keySixImageView;
    private ImageView keySevenImageView;
    private ImageView keyEightImageView;
    private ImageView keyNineImageView;
    private ImageView keySharpImageView;
    private ImageView keyStarImageView;

    /**
     * Builds the screen and starts the call flow; init must run after the views are bound because
     * it writes the number label, and the receivers are registered first so no state broadcast is
     * missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call);
        // Marks a call as active on CallActivity's static flag; onDestroy resets it.
        CallActivity.isCall = true;
        isInComingCall = getIntent().getBooleanExtra("isincomingcall", false);
        // Notification layout reused by back, onStop and onDestroy when the call is shown in the
        // status bar.
        mRemoteViews = new HeadRemoteViews(getPackageName(), R.layout.call_statusbar);
        // The lock overlay gets this as click listener, and onClick has no branch for its id, so
        // while shown it takes touches without acting on them.
        mLockView = findViewById(R.id.lockscreen);
        mLockView.setOnClickListener(this);
        mHeadImageView = (ImageView) findViewById(R.id.headimage);
        mTime = (Chronometer) findViewById(R.id.time);
        // The timer stays hidden until callHandler message 3 reports a confirmed call.
        mTime.setVisibility(View.GONE);
        ;
        tips = (TextView) findViewById(R.id.tips);
        num = (TextView) findViewById(R.id.num);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.call_call);
        call_pad = (ImageView) findViewById(R.id.call_pad);
        call_pad_linear = (LinearLayout) findViewById(R.id.call_pad_linear);
        call_contact = (ImageView) findViewById(R.id.call_contact);
        call_contact_linear = (LinearLayout) findViewById(R.id.call_contact_linear);
        call_mues = (ImageView) findViewById(R.id.call_mues);
        call_mues_linear = (LinearLayout) findViewById(R.id.call_mues_linear);
        call_voice = (ImageView) findViewById(R.id.call_voice);
        call_voice_linear = (LinearLayout) findViewById(R.id.call_voice_linear);
        linerLayout = (LinearLayout) findViewById(R.id.dial_key_layout_id);
        // Advertisement view filled either from the cached dial bitmap or by refreshHandler.
        adverPager = (MImageView) findViewById(R.id.advert);
        /**
         * 键盘添加事件
         */

        mRelativeLayout.setOnClickListener(this);
        call_pad_linear.setOnClickListener(this);
        call_contact_linear.setOnClickListener(this);
        call_mues_linear.setOnClickListener(this);
        call_voice_linear.setOnClickListener(this);

        // The keypad keys are bound separately; each key press goes to onClick and becomes a DTMF
        // tone.
        initKeyPad();

        // One receiver handles the SIP state broadcast and the phone-state broadcasts; onDestroy
        // unregisters it inside a try.
        IntentFilter mIntentFilter = new IntentFilter("com.elrara.domicall.CALL_CHANGED");
        mIntentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(callStateReceiver, mIntentFilter);

        // Reads the launch intent and starts the chosen call path.
        init(getIntent());
        tpm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The sensor reports through senSorHandler, which shows or hides the lock overlay.
        myProxSensor = new MyProxSensor(this, senSorHandler);

        // Message 1 loads an advertisement from BootApp.lists only when DialLogic has no cached
        // dial bitmap.
        if (DialLogic.getInstance().getDialBitmap() == null) {
            refreshHandler.sendEmptyMessage(1);
        }
        else {
            adverPager.setImageBitmap(DialLogic.getInstance().getDialBitmap());
        }
        myProxSensor.start();
        IntentFilter intnetFilter = new IntentFilter();
        intnetFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity changes are watched so that losing the network logs the call and closes the
        // screen.
        registerReceiver(connectionObserver, intnetFilter);

    }

    /**
     * Binds the twelve keypad keys and routes all of them to onClick, which maps each view id to a
     * key code for sendDtmf.
     */
    private void initKeyPad() {
        keyOneImageView = (ImageView) findViewById(R.id.key_one);
        keyTwoImageView = (ImageView) findViewById(R.id.key_two);
        keyThreeImageView = (ImageView) findViewById(R.id.key_three);
        keyFourImageView = (ImageView) findViewById(R.id.key_four);
        keyFiveImageView = (ImageView) findViewById(R.id.key_five);
        keySixImageView = (ImageView) findViewById(R.id.key_six);
        keySevenImageView = (ImageView) findViewById(R.id.key_seven);
        keyEightImageView = (ImageView) findViewById(R.id.key_eight);
        keyNineImageView = (ImageView) findViewById(R.id.key_nine);
        keyZeroImageView = (ImageView) findViewById(R.id.key_zero);
        keySharpImageView = (ImageView) findViewById(R.id.key_sharp);
        keyStarImageView = (ImageView) findViewById(R.id.key_star);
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

    /**
     * Renders the elapsed time on the main thread; LoadTimer posts to it because a TimerTask runs
     * on the timer's thread.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mTime.setText(DateUtils.callTime(time));
        }
    };

    /**
     * Re-reads the call session from the intent every time the screen becomes visible, so the
     * shown state catches up after the task was sent to the back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        callInfo(getIntent());
    }

    /**
     * The status-bar notification is only needed while the screen is hidden, so it is removed on
     * resume and shown again in onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AndroidUtils.cancelCallNotification(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AndroidUtils.showCallNotification(this, getClass(), R.drawable.login_logo_new1, getResources()
                .getString(R.string.app_name), true, mRemoteViews);
    }

    /**
     * 接听界面
     * 
     * @param intent
     */
    private void callInfo(Intent intent) {
        // The session is carried as a parcelable extra "call_info"; if it is absent, callId and
        // the UI stay unchanged.
        callsInfo = intent.getParcelableExtra("call_info");
        // Adopting the session's id before updateUI makes the id check in updateUI pass for this
        // session.
        if (callsInfo != null) {
            callId = callsInfo.getCallId();
            System.out.println("callsInfo" + callId);
            updateUI();
        }
    }

    /**
     * 更新通话界面状态
     */
    private synchronized void updateUI() {
        // Synchronized because the broadcast receiver and the lifecycle callbacks both replace
        // callsInfo and call this; a null session is ignored.
        if (callsInfo == null)
            return;
        int state = callsInfo.getCallState();

        // State from any session other than the followed callId is logged and dropped.
        if (callId == callsInfo.getCallId()) {
            Log.e("callstate", "state:" + state);
            System.out.println("updateUI" + state);
            switch (state) {
                case SipCallSession.InvState.NULL:
                    break;
                case SipCallSession.InvState.CALLING:
                    break;
                case SipCallSession.InvState.INCOMING:
                    break;
                case SipCallSession.InvState.EARLY:// 呼叫信号
                {
                    if (callsInfo.isIncoming()) {

                    }
                    else {

                    }
                }
                    break;
                case SipCallSession.InvState.CONNECTING:// 应答信号
                    break;
                case SipCallSession.InvState.CONFIRMED:// 接通
                {
                    // Confirmed call: message 3 sets isConnect and starts the timer, which enables
                    // the in-call buttons.
                    callHandler.sendEmptyMessage(3);
                }
                    break;
                case SipCallSession.InvState.DISCONNECTED:// 闭合
                {
                    // On disconnect the timer is hidden, a toast shown and message 1 closes the
                    // screen after updating the contact.
                    mTime.setVisibility(View.INVISIBLE);
                    Toast.makeText(this, "通话结束！", Toast.LENGTH_LONG).show();
                    callHandler.sendEmptyMessage(1);
                }
                    break;
            }

        }
        else {
            System.out.println("callid is different");

        }
    }

    /**
     * Number of failed sipStart retries, used by callHandler message 0 to grow the delay.
     */
    private int count;

    /**
     * Central state machine: 0 starts SIP with retries, 1 updates the contact and finishes, 2
     * sends an invite, 3 marks the call connected, 4 stores a location result, 5 places the direct
     * call, 6 finishes.
     */
    private Handler callHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Polls every 100 ms until DialLogic has a bound service, since init posts
                    // this message right after binding.
                    if (DialLogic.getInstance().getService() == null) {
                        sendEmptyMessageDelayed(0, 100);
                    }
                    else {
                        // The result is kept so onRegisterCall only dials after a successful
                        // start.
                        isSipStartSucc = DialLogic.getInstance().sipStart(
                                CallActivity_NetWork_temp.this);
                        if (isSipStartSucc) {
                            // Timeout: if registration does not report 200 within 60 s the screen
                            // finishes; onRegisterCall removes this message when it dials.
                            callHandler.sendEmptyMessageDelayed(1, 60000);
                            ;
                        }
                        else {
                            // Retry delays grow with count: failures at count 0, 1, 2 retry after
                            // 100, 200 and 300 ms; the fourth failure (count 3) shows a toast and
                            // finishes after 300 ms.
                            if (count > 2) {
                                Toast.makeText(CallActivity_NetWork_temp.this, "网络异常！",
                                        Toast.LENGTH_SHORT).show();
                                callHandler.sendEmptyMessageDelayed(1, 300);
                            }
                            else {
                                count++;
                                sendEmptyMessageDelayed(0, count * 100);
                            }
                        }
                    }
                    break;
                case 1:
                    System.out.println("finish..........");

                    // Updates the contact's contacted time only when a contact id is known; errors
                    // are swallowed so finish still runs.
                    if (contactid != -1) {
                        try {
                            OringinalDBOperator.updateTimeContacted(
                                    CallActivity_NetWork_temp.this, mobile, "" + contactid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    finish();
                    break;
                case 2:
                    // Type 3 path: init posts this 100 ms after start.
                    DialLogic.getInstance().dial_invite(CallActivity_NetWork_temp.this, mobile,
                            name);
                    break;
                case 3:
                    isConnect = true;
                    // The visibility check makes the timer start once; a repeated confirmed state
                    // does not reset time or the base.
                    if (mTime.getVisibility() != View.VISIBLE) {
                        time = 0;
                        mTime.setVisibility(View.VISIBLE);
                        tips.setVisibility(View.GONE);
                        mTime.setBase(SystemClock.elapsedRealtime());
                        mTime.start();
                    }
                    break;
                case 4:
                    // Stores a successful location lookup (posted from handleMessage) under the
                    // formatted number.
                    LocationDbHelper newDbHelper = LocationDbHelper
                            .getInstance(CallActivity_NetWork_temp.this);
                    LocationInfoModel mLocationInfoModel = (LocationInfoModel) msg.obj;
                    System.out.println(">>>>>>>>>><<<<<<<<<<," + mLocationInfoModel.getMobile());
                    try {
                        // The formatted number is the key for the database row, BootApp's location
                        // map and the temporary map.
                        String prix_mobile = AndroidUtils.formatNum(mobile);
                        mLocationInfoModel.setMobile(prix_mobile);
                        newDbHelper.saveOneLocation(mLocationInfoModel);
                        // An existing entry in the shared map is kept; only a missing key is
                        // added.
                        if (!BootApp.getMapLocations().containsKey(prix_mobile)) {
                            BootApp.getMapLocations().put(prix_mobile, mLocationInfoModel);
                        }
                        // The temporary map is created if absent and any pending entry for this
                        // number is removed, so the number no longer counts as awaiting lookup.
                        if (BootApp.mapTempLocations == null) {
                            BootApp.mapTempLocations = new HashMap<String, LocationInfoModel>();
                        }
                        if (BootApp.mapTempLocations != null
                                && BootApp.mapTempLocations.containsKey(prix_mobile)) {
                            BootApp.mapTempLocations.remove(prix_mobile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    // Type 4 dials the formatted number as is; other types pass mobile through
                    // getNum_ first.
                    if (type == 4) {
                        DialLogic.getInstance().directCall(getApplicationContext(),
                                AndroidUtils.formatNum(mobile));
                    }
                    else {
                        DialLogic.getInstance().directCall(
                                getApplicationContext(),
                                DialLogic.getInstance().getNum_(mobile, CallActivity_NetWork_temp.this));
                    }
                    break;
                case 6:

                    // Finishes without the contact update that message 1 performs.
                    finish();
                    break;
            }
        }

    };

    /**
     * Incoming-call setup, posted by init: reads the session from the intent, derives the caller
     * number and shows a contact name when one is found.
     */
    private Handler inHandler = new Handler() {
        @Override
        public void handleMessage(Message inMsg) {
            switch (inMsg.what) {
                case 0:
                    callInfo(getIntent());
                    if (callsInfo != null) {
                        // The remote SIP contact is reduced to its displayed simple form, which
                        // becomes mobile for lookup, logs and DTMF.
                        mobile = SipUri.getDisplayedSimpleContact(callsInfo.getRemoteContact());
                        List<Contact> lists = OringinalDBOperator
                                .queryNativeContactList(getApplicationContext(), mobile);
                        LogUtils.debug(TAG, "[mobile]" + mobile);
                        // Only the first matching native contact supplies the name; with no match
                        // name keeps its value and the formatted number is shown.
                        if (lists.size() > 0) {
                            name = lists.get(0).name;
                        }
                        if (TextUtils.isEmpty(name)) {
                            num.setText(AndroidUtils.formatNum(mobile));
                        }
                        else {
                            num.setText(name);
                        }
                        lists.clear();
                        lists = null;
                    }
                    break;
            }
        }
    };

    private boolean isCalling = false;

    /**
     * Sends the whole task to the back without ending the call and shows the ongoing-call
     * notification to return to it.
     */
    public void back(View v) {
        moveTaskToBack(true);
        AndroidUtils.showCallNotification(this, getClass(), R.drawable.login_logo_new1, getResources()
                .getString(R.string.app_name), true, mRemoteViews);
    }

    /**
     * Hangs up the followed session if one is known, cancels pending SIP start retries, then
     * closes through message 1 so the contact update still runs.
     */
    public void call(View v) {
        try {
            System.out.println("call" + callId);
            if (callId != -1) {
                System.out.println("call  >>>><<<<< " + callId);
                DialLogic.getInstance().hangUp(callId, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callHandler.removeMessages(0);
        callHandler.sendEmptyMessage(1);
    }

    /**
     * Toggles the in-call keypad between VISIBLE and INVISIBLE.
     */
    public void keypad(View v) {
        if (linerLayout.getVisibility() != View.VISIBLE) {
            linerLayout.setVisibility(View.VISIBLE);
        }
        else {
            linerLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void addcontact(View v) {
        DialLogic.getInstance().addContactByNum(this, mobile);
    }

    /**
     * Flips the button's selected state for its look, then lets DialLogic apply muting with the
     * mute view and call type.
     */
    public void mute(View v) {
        if (((ImageView) v).isSelected()) {
            ((ImageView) v).setSelected(false);
        }
        else {
            ((ImageView) v).setSelected(true);
        }
        DialLogic.getInstance().mute(this, call_mues, type);
    }

    /**
     * Same toggle pattern as mute, for the speaker.
     */
    public void speak(View v) {
        if (((ImageView) v).isSelected()) {
            ((ImageView) v).setSelected(false);
        }
        else {
            ((ImageView) v).setSelected(true);
        }
        DialLogic.getInstance().speak(this, call_voice, type);
    }

    /**
     * Back on key down does what back() does and consumes the event, so the activity is not
     * finished by the back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    back(null);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases everything the call set up; the order matters for the SIP service, whose callback
     * is unregistered before sipStop_ so no registration event reaches a dying activity.
     */
    @Override
    protected void onDestroy() {
        System.out.println("[onDestory]>>>>>>........");
        isSipStartSucc = true;
        isConnect = false;
        isMakeCall = false;
        if (DialLogic.getInstance().getService() != null) {
            DialLogic.getInstance().getService().unregisrerCallBack();
        }
        DialLogic.getInstance().sipStop_(this);

        CallActivity.isCall = false;
        AndroidUtils.cancelCallNotification(this);
        MainLogic.getInstance().showNotification(this);
        myProxSensor.stop();
        unregisterReceiver(connectionObserver);
        DialLogic.getInstance().destory(this);
        isCall = false;
        isFinish = true;

        // Takes the head view's drawing cache and recycles it when still valid, to free its
        // memory.
        mHeadImageView.setDrawingCacheEnabled(true);
        Bitmap mBitmap = mHeadImageView.getDrawingCache();
        mHeadImageView.setDrawingCacheEnabled(false);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        // The receiver is unregistered inside a try because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        try {
            unregisterReceiver(callStateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        super.onDestroy();
        AdverLogic.getInstance().clearAdver(listViews);
        clearAllMsg();
        // Queued handler messages outlive the activity, so the advertisement and call messages are
        // removed here, including the 60 s and 45 s finish timeouts.
        callHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // Each keypad id maps to a KeyEvent key code sent as DTMF on the followed session with the
        // current type.
        int id = v.getId();
        if (id == R.id.key_zero) {
            DialLogic.getInstance().sendDtmf(callId, KeyEvent.KEYCODE_0, type);
        }
        else if (id == R.id.key_one) {
            DialLogic.getInstance().sendDtmf(callId, KeyEvent.KEYCODE_1, type);
        }
        else if (id == R.id.key_two) {
            DialLogic.getInstance().sendDtmf(callId, KeyEvent.KEYCODE_2, type);
        }
        else if (id == R.id.key_three) {
            DialLogic.getInstance().sendDtmf(callId, KeyEvent.KEYCODE_3, type);
        }
        else if (id == R.id.key_four) {
            DialLogic.getInstance().sendDtmf(callId, KeyEvent.KEYCODE_4, type);
        }
        else if (id == R.id.key_five) {
            DialLogic.getInstance().sendDtmf(callId, KeyEvent.KEYCODE_5, type);
        }
        else if (id == R.id.key_six) {
            DialLogic.getInstance().sendDtmf(callId, KeyEvent.KEYCODE_6, type);
        }
        else if (id == R.id.key_seven) {
            DialLogic.getInstance().sendDtmf(callId, KeyEvent.KEYCODE_7, type);
        }
        else if (id == R.id.key_eight) {
            DialLogic.getInstance().sendDtmf(callId, KeyEvent.KEYCODE_8, type);
        }
        else if (id == R.id.key_nine) {
            DialLogic.getInstance().sendDtmf(callId, KeyEvent.KEYCODE_9, type);
        }
        else if (id == R.id.key_sharp) {
            DialLogic.getInstance().sendDtmf(callId, KeyEvent.KEYCODE_POUND, type);
        }
        else if (id == R.id.key_star) {
            DialLogic.getInstance().sendDtmf(callId, KeyEvent.KEYCODE_STAR, type);
        }
        else if (id == R.id.call_call) {
            // The main button answers an incoming call that is not yet connected; in every other
            // case it hangs up.
            if (isInComingCall && !isConnect) {
                DialLogic.getInstance().answer(this, callId);
            }
            else {
                call(v);
            }
        }
        else if (id == R.id.call_pad_linear) {
            // Keypad, add-contact, mute and speaker only respond once the call is connected
            // (isConnect set by message 3).
            if (isConnect)
                keypad(v);
        }
        else if (id == R.id.call_contact_linear) {
            if (isConnect)
                addcontact(v);
        }
        else if (id == R.id.call_mues_linear) {
            if (isConnect)
                mute(call_mues);
        }
        else if (id == R.id.call_voice_linear) {
            if (isConnect)
                speak(call_voice);
        }
    }

    /**
     * Drops pending advertisement loads.
     */
    public void clearAllMsg() {
        refreshHandler.removeMessages(0);
        refreshHandler.removeMessages(1);
    }

    /**
     * Loads the contact's photo blob off the main thread and decodes it; onPostExecute swaps it
     * into the head view.
     */
    class LoadContactHead extends AsyncTask<Object, Object, Bitmap> {
        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap bitmap = null;
            byte[] buffer = null;
            try {
                buffer = OringinalDBOperator.queryContactHeaderImageById(
                        CallActivity_NetWork_temp.this, "" + contactid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // No blob (or a failed query) yields a null bitmap, and the current head image stays.
            if (buffer != null) {
                BitmapFactory.Options mOptions = new BitmapFactory.Options();
                // inPurgeable lets the system reclaim the decoded pixels on platforms that honour
                // it.
                mOptions.inPurgeable = true;
                mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, mOptions);

            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The head view's drawing cache is read first and recycled only after a new image was
            // set, so a failed load leaves the old image intact.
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

    /**
     * Per-tick counter: each run adds one to time and asks timeHandler to redraw the timer text.
     */
    class LoadTimer extends TimerTask {

        @Override
        public void run() {
            time++;
            timeHandler.sendEmptyMessage(0);
        }

    }

    public void indirectNNCall(Context mContext, String num) {
    }

    /**
     * On a connectivity broadcast with no network connected, writes a call-log entry and closes
     * the screen.
     */
    private BroadcastReceiver connectionObserver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (!AndroidUtils.isNetworkConnected(CallActivity_NetWork_temp.this, true))
                    insertcallLog();
            }
        }
    };

    /**
     * Fills a missing name before logging: no matching contact uses the number itself, exactly one
     * match uses its name, several matches leave name as it is.
     */
    private void insertcallLog() {
        if (TextUtils.isEmpty(name)) {
            List<Contact> lists = OringinalDBOperator.queryNativeContactList(this, mobile);
            if (lists == null || lists.size() == 0) {
                name = mobile;
            }
            else if (lists.size() == 1) {
                name = lists.get(0).getName();
            }
        }
        try {
            // Logged with type "2" and 0 as the last argument; failures are printed and the screen
            // still finishes.
            OringinalDBOperator.insertCallLog(this, name, mobile, "2", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Handles server replies: a callback result either fails the call or arms a 45 s finish, and a
     * location result is handed to callHandler message 4.
     */
    @Override
    protected void handleMessage(BaseInfoModel baseInfoModel) {
        super.handleMessage(baseInfoModel);

        if (baseInfoModel instanceof CallbackInfoModel) {
            // A failed callback request clears isCurrent, reports the error and closes the screen
            // at once.
            if (!baseInfoModel.isSuccess()) {
                isCurrent = false;
                error(baseInfoModel, "呼叫失败！");
                finish();
            }
            else {
                try {
                    // After a successful callback request the screen finishes by itself after 45
                    // s.
                    callHandler.sendEmptyMessageDelayed(1, 45000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (baseInfoModel instanceof LocationInfoModel) {
            // Unsuccessful location replies are ignored.
            if (baseInfoModel.isSuccess()) {
                try {
                    callHandler.sendMessage(callHandler.obtainMessage(4, baseInfoModel));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the call path chosen by the intent; it runs once from onCreate and expects num and
     * the handlers to exist.
     */
    private void init(Intent intent) {
        isFinish = false;
        isCall = true;
        isCurrent = true;
        // Incoming calls take their number from the SIP session through inHandler instead of the
        // extras.
        if (isInComingCall) {
            inHandler.sendEmptyMessage(0);
        }
        else {
            mobile = intent.getStringExtra("mobile");
            contactid = intent.getIntExtra("contactid", -1);
            name = intent.getStringExtra("name");
            if (TextUtils.isEmpty(name)) {
                num.setText(AndroidUtils.formatNum(mobile));
            }
            else {
                num.setText(name);
            }
            type = intent.getIntExtra("type", 0);
            // The INCALL action takes precedence over type: the session from the intent supplies
            // callId and the shown number.
            if (!TextUtils.isEmpty(intent.getAction())
                    && intent.getAction().equals("com.elrara.domicall.action.INCALL")) {
                callInfo(intent);
                if (callsInfo != null) {
                    mobile = SipUri.getDisplayedSimpleContact(callsInfo.getRemoteContact());
                    LogUtils.debug(TAG, "[mobile] " + callsInfo.getRemoteContact());
                    num.setText(AndroidUtils.formatNum(mobile));
                }
            }
            else if (type == 0) {
                // Type 0 asks the server to set up a callback with the user's stored number and
                // password; the reply comes back through handleMessage.
                RequestImpl.callback(this, mHandler, DomicallPreference.getNum(this),
                        DialLogic.getInstance().getNum(mobile, this),
                        DomicallPreference.getPasswd(this));
            }
            else if (type == 1 || type == 4) {
                // Types 1 and 4 bind the VoIP service and register this as its registration
                // listener, so onRegisterCall will later place the call; failed binding shows a
                // toast and finishes.
                if (DialLogic.getInstance().bindService(this)) {
                    DialLogic.getInstance().getService().registerCallBack(this);
                    // The 1 s delay gives the bound service time to appear; message 0 polls again
                    // if it is still missing.
                    callHandler.sendEmptyMessageDelayed(0, 1000);
                }
                else {
                    Toast.makeText(this, "Voip电话服务绑定失败！", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            else if (type == 3) {
                // Type 3 sends an invite through message 2 after 100 ms.
                callHandler.sendEmptyMessageDelayed(2, 100);
            }
        }
    }

    /**
     * A new intent only refreshes the call session; setIntent is not called, so getIntent still
     * returns the launching intent used by onStart.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println(">>>>>>>>><<<<<<<<." + intent.toString());
        callInfo(intent);
    }

    /**
     * 电话状态监听
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // For the SIP state broadcast, the session is fetched again by callId and passed to
            // updateUI; nothing happens before callId is known or the service is bound.
            if (intent.getAction().equals("com.elrara.domicall.CALL_CHANGED")) {
                if (callId != -1) {
                    try {
                        if (DialLogic.getInstance().getService() != null) {
                            callsInfo = DialLogic.getInstance().getService().getCallInfo(callId);
                            updateUI();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:

                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:// 呼入振铃
                        // A ringing cellular call is ended through PhoneUtil while this screen's
                        // receiver is registered.
                        PhoneUtil.endCall(context);
                        break;
                }
            }
        }
    };

    /**
     * Advertisement views handed to AdverLogic.clearAdver in onDestroy.
     */
    private List<MImageView> listViews = new ArrayList<MImageView>();
    private MImageView adverPager;
    private int childIndex = 0;
    /**
     * Message 1 shows the first picture of the BootApp advertisement entry whose type equals the
     * fixed constant, and stops if the activity is finishing or nothing matches.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (isFinishing())
                        break;
                    // No advertisement list loaded yet means nothing to show.
                    if (BootApp.lists == null || BootApp.lists.size() == 0) {
                        break;
                    }

                    AdvertiseInfoModel.PicList picList;
                    List<AdvertiseInfoModel.PicList> listPics = null;
                    // Only the first entry with the matching type is used.
                    for (AdvertiseInfoModel advertiseInfoModel : BootApp.lists) {
                        if (advertiseInfoModel.getType() == 1413459685858L) {
                            listPics = advertiseInfoModel.getListPics();
                            break;
                        }
                    }
                    if (listPics == null || listPics.size() == 0) {
                        return;
                    }

                    picList = listPics.get(0);
                    adverPager.setAdver(picList, 1413459685858L);
                    // Tracked so onDestroy can clear it through AdverLogic.
                    listViews.add(adverPager);
                    break;
            }
        }
    };

    /**
     * Proximity sensor results: message 0 shows the lock overlay over the call screen and message
     * 1 hides it.
     */
    private Handler senSorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mLockView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    mLockView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private HeadRemoteViews mRemoteViews = null;

    /**
     * Registration callback from the SIP service: only code 200 is acted on, and only after
     * sipStart succeeded, while the activity is not finishing, and for the first such report.
     */
    @Override
    public void onRegisterCall(String str, int code) {
        System.out.println("[onRegisterCall]" + code + ":" + str);
        switch (code) {
            case 200:
                if (isSipStartSucc) {
                    if (!isFinishing()) {
                        if (!isMakeCall) {
                            isMakeCall = true;
                            // Cancels the 60 s start timeout (1) and any pending finish (6) before
                            // the direct call is posted through message 5.
                            callHandler.removeMessages(1);
                            callHandler.removeMessages(6);
                            callHandler.sendEmptyMessageDelayed(5, 10);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

}
