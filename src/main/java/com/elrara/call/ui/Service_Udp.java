/*
 * A background service that keeps a UDP session open for the logged-in number: it sets up the UDP
 * SDK, subscribes with account, password and location, then keeps heartbeats going and handles
 * incoming packets. Work runs on a "udp" HandlerThread through UdpHandler, whose codes RETRY_INIT,
 * SUBSCRIBE_RETRY and UNAVAILABLE drive the retry loops, while messages with any other code are
 * parsed from the packet text in msg.obj. Connectivity broadcasts feed onConnectionChange, which
 * either runs initUdp or schedules another attempt. A bound client registers a Messenger through
 * UiHandler; while it is registered, parsed packets and subscribe success go to it, otherwise the
 * service stores messages, sends acks and shows notifications itself.
 */
package com.elrara.call.ui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.elrara.call.comm.service.ContactService_New;
import com.elrara.call.comm.service.IContactService;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.db.FriendDBImpl;
import com.elrara.call.db.MsgDBImpl;
import com.elrara.call.db.SearchFriendDBImpl;
import com.elrara.call.location.LocationChangeService;
import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.server.model.AddFriendSuccInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.HeartBeatInfoModel;
import com.elrara.call.server.model.MsgInfoModel;
import com.elrara.call.server.model.PullInfoModel;
import com.elrara.call.server.model.SubScriInfoModel;
import com.elrara.call.server.task.Constants_Udp;
import com.elrara.server.impl.AddressUdpSdk;
import com.elrara.server.impl.HBServer;
import com.elrara.udp.Address;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;

import org.json.JSONException;

/**
 * UDP协议
 */
public class Service_Udp extends Service implements HBServer.ClientConnectedStatus {
    /**
     * Codes for the Messenger exchange with a bound client: register (sent with replyTo set),
     * unregister, and the subscribe-success notice this service sends back.
     */
    public static final int MSG_REGISTER_CLIENT = 1000;
    public static final int MSG_SUBSCRIBE_SUCCESS = 1002;
    public static final int MSG_UNREGISTER_CLIENT = 1001;

    /**
     * Queued by unavailableNotification; handling it schedules a new subscribe 100 ms later.
     */
    private static final int UNAVAILABLE = 2;

    private static final String TAG = "Service_Udp";

    /**
     * Re-runs onConnectionChange with the current network state, so it either retries initUdp or,
     * when offline, schedules itself again.
     */
    private static final int RETRY_INIT = 1;

    private HandlerThread mHandlerThread;

    private UdpHandler mUdpHandler;

    private LocationChangeService mLocationChangeService;

    /**
     * Location sent with subscribe and heartbeat packets; lat and lng are read once in onCreate,
     * and radius keeps its default here.
     */
    protected String lat = "0.1", lng = "0.1", radius = "0.1";

    /**
     * Notification resource id taken from the start intent and passed to every NotifyReceiver
     * call.
     */
    private int resId;

    private int initUdpCount = 0;

    /**
     * True once initSdk has succeeded; it is cleared only in onDestroy.
     */
    private boolean isUdpInit = false;

    /**
     * Last known network state; the receiver compares against it so that only real changes trigger
     * work.
     */
    private boolean isConnection = false;

    /**
     * True after a successful subscribe result and false after unavailableNotification; while
     * false, initUdp queues another subscribe.
     */
    private boolean isAvailable = false;

    private Messenger mMessenger = null;

    /**
     * Written by UiHandler on the main thread and read on the udp thread, hence volatile; each
     * reader copies it to a local before the null check.
     */
    private volatile Messenger client;

    /**
     * Set and cleared by mServiceConnection; the add-friend-success branch reads its contact map.
     */
    public IContactService mContactService;

    private Address mAddress;

    protected com.elrara.server.impl.AddressUdpServer mServer;

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mContactService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mContactService = IContactService.Stub.asInterface(service);
        }
    };

    private UiHandler mUiHandler = null;

    public static final String BIND_UDP_ACTION = "com.elrara.call.udp";

    /**
     * Delay in milliseconds before a subscribe request is sent again if no subscribe result has
     * arrived in the meantime.
     */
    private static final int SUBSCRIBE_RETRY_TIME = 30000;

    private static final int SUBSCRIBE_RETRY = 0x3;

    /**
     * 网络切换 判断网络是否连接
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnection = AndroidUtils.isNetworkConnected(Service_Udp.this, false);
            // Repeated broadcasts with an unchanged state do nothing, e.g. two "connected"
            // broadcasts in a row cause a single initUdp call.
            if (Service_Udp.this.isConnection != isConnection) { // 对比当前网络状态与之前是否一致
                Service_Udp.this.isConnection = isConnection;
                onConnectionChange(isConnection);
            }
        }
    };

    /**
     * True only when onCreate did the full setup; onDestroy checks it so that a service stopped
     * for a logged-out user does not unbind or unregister things it never bound or registered.
     */
    private boolean isInit = false;

    @Override
    public void onCreate() {
        // With no stored number, the service stops itself at once and none of the handlers,
        // receivers or bindings below are created.
        if (TextUtils.isEmpty(DomicallPreference.getNum(getApplicationContext()))) {
            LogUtils.debug(TAG, "[onCreate]  the current user is logout", true);
            this.stopSelf();
        } else {
            isInit = true;
            // udp数据接受线程
            mHandlerThread = new HandlerThread("udp");
            mHandlerThread.start();

            // The handler runs on the udp thread's looper, so packet parsing, database writes and
            // retries all stay off the main thread.
            mUdpHandler = new UdpHandler(mHandlerThread.getLooper(), new WeakReference<Service_Udp>(this));

            isConnection = AndroidUtils.isNetworkConnected(this, false);

            mUiHandler = new UiHandler();

            mMessenger = new Messenger(mUiHandler);

            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mBroadcastReceiver, mIntentFilter);

            // This queues a second start on the udp thread 10 ms later in addition to the direct
            // call below; initUdp being synchronized is what makes the two runs take turns.
            mUdpHandler.sendEmptyMessageDelayed(RETRY_INIT, 10);

            // 获取经纬度信息
            mLocationChangeService = new LocationChangeService();
            mLocationChangeService.onCreate(this);
            lat = mLocationChangeService.getLat();
            lng = mLocationChangeService.getLng();

            onConnectionChange(isConnection);

            // 绑定contactService
            Intent intent = new Intent(getApplicationContext(), ContactService_New.class);
            intent.setAction("com.elrara.call.contact.sync");
            bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        resId = intent.getIntExtra("extera_res_id", -1);
        return START_REDELIVER_INTENT;
    }

    /**
     * Runs only when subscribe succeeds and no client is registered: it requests the friend list
     * and the data pulled since the stored add-friend and message timestamps, with replies going
     * to mUiHandler. A false argument only logs.
     */
    private void subScribe(boolean isSuccess) {
        LogUtils.debug(TAG, "[subScribe] get pull start isSuccess " + isSuccess, true);
        if (isSuccess) {
            try {
                // 请求获取联系人列表信息
                com.elrara.call.server.request.RequestImpl_IM.getFriendList(getApplicationContext(), mUiHandler,
                        DomicallPreference.getNum(getApplicationContext()), DomicallPreference.getPasswd(getApplicationContext()));
                com.elrara.call.server.request.RequestImpl_IM.getPullData(getApplicationContext(), mUiHandler,
                        DomicallPreference.getNum(getApplicationContext()), DomicallPreference.getPasswd(getApplicationContext()),
                        SettingPreference.getTimeStamp_addfriend(getApplicationContext()),
                        SettingPreference.getTimeStamp_msg(getApplicationContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtils.debug(TAG, "[subScribe] get pull end isSuccess " + isSuccess, true);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Builds mAddress once. It tries the configured port, then retries on other ports. On failure
     * RETRY_INIT is queued for 1 s later; on success the first subscribe runs after 500 ms. If
     * already set up, it only resubscribes while not available. Synchronized: onCreate runs it on
     * the main thread while RETRY_INIT runs it on the udp thread.
     */
    private synchronized void initUdp() {
        if (!isUdpInit) { // 初始化UDP SDK
            if (mAddress == null) {
                mAddress = new Address();
                mAddress.clientPort = Constants_Udp.getPort(this);

                LogUtils.debug(TAG, "[initUdp] udpport = " + Constants_Udp.getPort(this));
                mAddress.ip = Constants_Udp.getUdpUrl(this);
                LogUtils.debug(TAG, "[initUdp] udpip = " + Constants_Udp.getUdpUrl(this));
                mAddress.serverAddress = new InetSocketAddress(Constants_Udp.getUdpUrl(this), Constants_Udp.getPort(this));
                mAddress.routerAddress = new InetSocketAddress(Constants_Udp.getUdpUrl(this), Constants_Udp.getPort(this));
            }
            if (!isUdpInit) {
                isUdpInit = AddressUdpSdk.getInstance().initSdk(mAddress, 65536, 3000, 3, mUdpHandler);
            }
            // 第一次失败，重试5次
            int count = 0;
            // Reset to the configured port, so the retries below try it plus 20, 40, ... 100 (as
            // TabBaseActivity_UDP does). After five failures isUdpInit stays false.
            mAddress.clientPort = Constants_Udp.getPort(this);
            while (count < 5 && !isUdpInit) {
                mAddress.clientPort += 20;
                isUdpInit = AddressUdpSdk.getInstance().initSdk(mAddress, 65536, 3000, 3, mUdpHandler);
                count++;

            }

            LogUtils.debug(TAG, "[isUdpInit ] isUdpInit " + isUdpInit);
            // On failure this queues RETRY_INIT for 1 s later; mServer is fetched only after
            // success, so code that needs it must wait until isUdpInit is true.
            udp_init(isUdpInit);

            if (isUdpInit) {
                mServer = AddressUdpSdk.getInstance().getAddressUdpServer();
                mUdpHandler.sendEmptyMessageDelayed(SUBSCRIBE_RETRY, 500);
            }
        } else {
            LogUtils.debug(TAG, "[initUdp] success " + isAvailable);
            if (!isAvailable) {
                mUdpHandler.sendEmptyMessageDelayed(SUBSCRIBE_RETRY, 500);
            }
        }
    }

    /**
     * Each successful send replaces any pending SUBSCRIBE_RETRY with one 30 s later, so without a
     * result the request is repeated every 30 s. When the SDK is not set up, RETRY_INIT (code 1)
     * is queued after 100 ms instead.
     */
    private void subScribe() {
        LogUtils.debug(TAG, "[subScribe] isUdpInit " + isUdpInit);
        if (isUdpInit) {
            try {
                com.elrara.server.impl.RequestImpl_Udp.subScribe(this, mServer, DomicallPreference.getNum(this),
                        DomicallPreference.getPasswd(this), lat, lng, radius);

                mUdpHandler.removeMessages(SUBSCRIBE_RETRY);

                mUdpHandler.sendEmptyMessageDelayed(SUBSCRIBE_RETRY, SUBSCRIBE_RETRY_TIME);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        } else {
            mUdpHandler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * Returns true for the three model types it handles (message, add-friend, add-friend success)
     * and false for the rest, which the caller then posts to mUiHandler.
     */
    private boolean operMsg(BaseInfoModel mBaseInfoModel) {
        boolean isConsuem = false;
        if (mBaseInfoModel instanceof MsgInfoModel) {// 获取消息结果
            // A message whose account equals the logged-in number is marked consumed and returned
            // without being stored, acked or notified.
            if (!TextUtils.isEmpty(((MsgInfoModel) mBaseInfoModel).getAccount()) && ((MsgInfoModel) mBaseInfoModel).getAccount().equals(DomicallPreference.getNum(getApplicationContext()))) {
                isConsuem = true;
                LogUtils.debug(TAG, "[operNotifyMsg] msg receive account is same as login user " + ((MsgInfoModel) mBaseInfoModel).getAccount() + "  login user is " + DomicallPreference.getNum(getApplicationContext()), true);
                return isConsuem;
            }

            LogUtils.debug(TAG, "[operNotifyMsg] msg receive is start and msg type is " + ((MsgInfoModel) mBaseInfoModel).getType(), true);
            ((MsgInfoModel) mBaseInfoModel).setRead(1);
            // 收到的消息 如果是收的则为0 如果是发的则为1
            ((MsgInfoModel) mBaseInfoModel).setCome(0);
            // 插入到数据库中
            try {
                // A pull notice (PullInfoModel) is no message: it is acknowledged and shown, and
                // the main screen's next pull brings the message.
                if (!(mBaseInfoModel instanceof PullInfoModel)) {
                    // Failures here and in the broadcast and ack steps below are rethrown, so the
                    // handler's catch prints them and the later steps (ack, notification) for that
                    // packet are skipped.
                    MsgDBImpl.getInstance(getApplicationContext()).insertMsg((MsgInfoModel) mBaseInfoModel);
                    LogUtils.debug(TAG, "[operNotifyMsg] msg receive and insert into db success and msg type is " + ((MsgInfoModel) mBaseInfoModel).getType(), true);
                }
            } catch (Exception e1) {
                throw new IllegalArgumentException(e1);
            }
            // 发送广播，发送消息数字
            try {
                // The unread total is read from the database after the insert and broadcast to the
                // launcher, tagged with the WelcomeActivity component so the badge lands on that
                // icon.
                int unReadCount = MsgDBImpl.getInstance(getApplicationContext()).getUnreadCount();
                // 发送广播，发送未读消息数字
                Intent intent = new Intent("com.android.launcher.action.UNREAD_CHANGED");
                intent.putExtra("component_name", new ComponentName(getApplicationContext(), "com.elrara.call.login.ui.WelcomeActivity"));
                intent.putExtra("unread_number", unReadCount);
                sendBroadcast(intent);
                LogUtils.debug(TAG, "[send broadcast] " + unReadCount);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
            // 发送ack
            try {
                // The ack echoes the packet's type and id with an empty first argument.
                com.elrara.server.impl.RequestImpl_Udp.sendAck(mServer, "", ((MsgInfoModel) mBaseInfoModel).getPackettype(), ((MsgInfoModel) mBaseInfoModel).getPacketId());
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }

            // 收到消息后提示消息
            NotifyReceiver.showMsgReceive(getApplicationContext(), mBaseInfoModel, resId, true);
            LogUtils.debug(TAG, "[operNotifyMsg] msg receive is end and msg type is " + ((MsgInfoModel) mBaseInfoModel).getType(), true);
            isConsuem = true;
        } else if (mBaseInfoModel instanceof AddFriendInfoModel) {// 添加好友
            LogUtils.debug(TAG, "add friend packetType = " + mBaseInfoModel.getPackettype());
            // 将接收到的好友信息保存到数据库里面
            AddFriendInfoModel mAddFriendInfoModel = (AddFriendInfoModel) mBaseInfoModel;
            try {
                LogUtils.debug(TAG, "add friend notify  info start 3");
                // Looks up an existing search-friend record by account: if none exists, the
                // request is stored with invite 0; otherwise it is stored with invite 0 but keeps
                // the sign from the stored record.
                AddFriendInfoModel mAddFriendInfoModelTmp = SearchFriendDBImpl.getInstance(getApplicationContext()).getSearchFriendInfoByAccount(((AddFriendInfoModel) mBaseInfoModel).getAccount());
                if (mAddFriendInfoModelTmp == null) {
                    // 正常处理
                    mAddFriendInfoModel.setInvite(0);
                    SearchFriendDBImpl.getInstance(getApplicationContext()).addFreind(mAddFriendInfoModel);
                } else {
                    // 表明已经发送好友邀请
                    LogUtils.debug(TAG, "[add friend notify  info start] RelationId " + mAddFriendInfoModelTmp.getRelationId() + ":" + mAddFriendInfoModelTmp.getInvite());
                    mAddFriendInfoModel.setRelationId(mAddFriendInfoModel.getRelationId());
                    mAddFriendInfoModel.setInvite(0);
                    mAddFriendInfoModel.setSign(mAddFriendInfoModelTmp.getSign());
                    SearchFriendDBImpl.getInstance(getApplicationContext()).addFreind(mAddFriendInfoModel);
                }

            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
            // 发送ack
            try {
                com.elrara.server.impl.RequestImpl_Udp.sendAck(mServer, "", mBaseInfoModel.getPackettype(), mBaseInfoModel.getPacketId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 发送添加好友通知
            NotifyReceiver.showAddFriend(getApplicationContext(), mBaseInfoModel, resId, true);
            isConsuem = true;

        } else if (mBaseInfoModel instanceof AddFriendSuccInfoModel) {
            LogUtils.debug(TAG, "[add success] start");
            try {
                // 保存添加好友成功信息 更新好友邀请状态为3
                SearchFriendDBImpl.getInstance(getApplicationContext()).updateInvite(((AddFriendSuccInfoModel) mBaseInfoModel).getRelationId(), 3);
                LogUtils.debug(TAG, "[add success] end 1" + ((AddFriendSuccInfoModel) mBaseInfoModel).getRelationId());
                AddFriendInfoModel mFriendInfoModel = SearchFriendDBImpl.getInstance(getApplicationContext()).getSearchFriendInfo(((AddFriendSuccInfoModel) mBaseInfoModel).getRelationId());
                LogUtils.debug(TAG, "[add success] end 2" + mFriendInfoModel.getSign());
                FriendDBImpl.getInstance(getApplicationContext()).addFriend(mFriendInfoModel, mContactService.getContactMaps(), 1);
                LogUtils.debug(TAG, "[add success] end 3");
                // 发送ack
                com.elrara.server.impl.RequestImpl_Udp.sendAck(mServer, "", ((AddFriendSuccInfoModel) mBaseInfoModel).getPackettype(), ((AddFriendSuccInfoModel) mBaseInfoModel).getPacketId());
                LogUtils.debug(TAG, "[add success] end");
            } catch (Exception e) {
                e.printStackTrace();
            }
            isConsuem = true;

        }
        return isConsuem;
    }

    /**
     * Only a failure does anything: RETRY_INIT in 1 s. Offline and not set up, this forms a 1 s
     * loop (RETRY_INIT, onConnectionChange(false), udp_init(false)) until the network returns.
     */
    public void udp_init(boolean isSucc) {
        if (!isSucc) {
            mUdpHandler.sendEmptyMessageDelayed(RETRY_INIT, 1000);
        }
    }

    @Override
    public void onDestroy() {
        // Pending retries are removed first so that none fires on a thread that is quitting; the
        // heartbeat is then stopped, the server released, and only afterwards the binding and
        // receiver from onCreate undone.
        if (isInit) {
            isInit = false;
            mUdpHandler.removeMessages(SUBSCRIBE_RETRY);
            mUdpHandler.removeMessages(UNAVAILABLE);
            mUdpHandler.removeMessages(RETRY_INIT);

            if (mHandlerThread != null && mHandlerThread.isAlive()) {
                mHandlerThread.quit();
                mHandlerThread = null;
            }
            if (isUdpInit && mServer != null && mServer.getHServer() != null) {
                mServer.getHServer().destroyHeartBeat();
                mServer.finalize();
                isUdpInit = false;
                mServer = null;
            }
            unbindService(mServiceConnection);
            unregisterReceiver(mBroadcastReceiver);
            mUdpHandler = null;
        }
    }

    /**
     * 设置心跳包
     */
    private void sendHeartBeart() {
        // Called after each successful subscribe: it stops any running heartbeat, then sends a new
        // one with number, location and stored session id.
        try {
            mServer.stopHeartBeat();
            com.elrara.server.impl.RequestImpl_Udp.sendheartBeat(getApplicationContext(), mServer,
                    DomicallPreference.getNum(this), lat, lng,
                    radius, SettingPreference.getSessionId(this));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Connected runs initUdp; disconnected only schedules a retry when the SDK is not yet set up.
     */
    private void onConnectionChange(boolean isConnection) {
        LogUtils.debug(TAG, "[onConnectionChange]" + isConnection);
        if (isConnection) {
            initUdp();
        } else {
            udp_init(isUdpInit);
        }
    }

    @Override
    public void unavailableNotification() {
        LogUtils.debug(TAG, "[unavailableNotification]");
        isAvailable = false;
        mUdpHandler.removeMessages(UNAVAILABLE);
        mUdpHandler.sendEmptyMessageDelayed(UNAVAILABLE, 10);

    }

    /**
     * udp Handler 处理服务器事务消息
     */
    class UdpHandler extends Handler {

        private WeakReference<Service_Udp> mWeakReference;

        /**
         * This constructor leaves the reference null, so a handler built with it ignores every
         * message.
         */
        public UdpHandler() {
            super();
        }

        public UdpHandler(Looper mLooper, WeakReference<Service_Udp> mWeakReference) {
            super(mLooper);
            this.mWeakReference = mWeakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference != null && mWeakReference.get() != null) {
                switch (msg.what) {
                    case RETRY_INIT:// 初始化udpSDK
                        mWeakReference.get().onConnectionChange(isConnection);
                        break;
                    case SUBSCRIBE_RETRY:
                        mWeakReference.get().subScribe();
                        break;
                    case UNAVAILABLE:
                        removeMessages(SUBSCRIBE_RETRY);
                        sendEmptyMessageDelayed(SUBSCRIBE_RETRY, 100);
                        break;
                    default:
                        try {
                            // Any parse or handling exception is printed and the packet dropped.
                            BaseInfoModel mBaseInfoModel = com.elrara.call.server.parse.ResultParse_UDP.getResult(Service_Udp.this, (String) msg.obj);
                            // A subscribe result cancels the pending 30 s retry; success marks the
                            // link available, starts the heartbeat and then either tells the
                            // client or runs the pull itself, and failure retries after 100 ms.
                            if (mBaseInfoModel instanceof SubScriInfoModel) {// 订阅结果
                                mUdpHandler.removeMessages(SUBSCRIBE_RETRY);
                                if (mBaseInfoModel.isSuccess()) {
                                    isAvailable = true;
                                    // 开启心跳包
                                    mWeakReference.get().sendHeartBeart();
                                    Messenger currentClient = client;
                                    if (currentClient != null) {
                                        Message msg_ = new Message();
                                        msg_.what = Service_Udp.MSG_SUBSCRIBE_SUCCESS;
                                        currentClient.send(msg_);
                                    } else {
                                        subScribe(true);
                                    }

                                } else {// 订阅失败
                                    sendEmptyMessageDelayed(SUBSCRIBE_RETRY, 100);
                                }
                            } else if (mBaseInfoModel instanceof HeartBeatInfoModel) {// 接收到服务器心跳包发送反馈
                                // Each heartbeat reply registers this service as HBServer's status
                                // listener and answers with a heartbeat through HBServer.
                                if (mServer.getHServer() != null) {
                                    mServer.getHServer().setClientConnectedStatus(mWeakReference.get());
                                } else {
                                    throw new IllegalArgumentException("HBServer is null");
                                }
                                // 收到服务器UDP回应，更新心跳包时间
                                try {
                                    com.elrara.server.impl.RequestImpl_Udp.sendheartBeat(getApplicationContext(), mServer.getHServer(),
                                            DomicallPreference.getNum(getApplicationContext()), lat, lng,
                                            radius, SettingPreference.getSessionId(getApplicationContext()));
                                } catch (JSONException e) {
                                    throw new IllegalArgumentException(e.getMessage());
                                }
                            } else {
                                // With a client registered, the parsed model is forwarded under
                                // its original message code; otherwise operMsg handles it and only
                                // unhandled types reach mUiHandler.
                                Messenger currentClient = client;
                                if (currentClient != null) {
                                    Message msg_ = new Message();
                                    msg_.what = msg.what;
                                    msg_.obj = mBaseInfoModel;
                                    currentClient.send(msg_);
                                } else {
                                    boolean isConsuem = operMsg(mBaseInfoModel);
                                    if (!isConsuem) {// ui处理
                                        mUiHandler.sendMessage(mUiHandler.obtainMessage(msg.what, mBaseInfoModel));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }
        }
    }

    /**
     * Created in onCreate on the main thread, so it runs on the main looper; it records or clears
     * the client Messenger and ignores other codes.
     */
    class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Service_Udp.MSG_REGISTER_CLIENT:// 初始化返回的client
                    client = msg.replyTo;
                    break;
                case Service_Udp.MSG_UNREGISTER_CLIENT:// 销毁client
                    client = null;
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients talk to the service only through this Messenger and must send
        // MSG_REGISTER_CLIENT with replyTo set to receive packets.
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
