/*
 * Keeps a UDP client session alive for an activity. A background looper thread runs UdpHandler,
 * which acts on delayed messages: RETRY_INIT replays the last known connectivity, SUBSCRIBE_RETRY
 * sends a subscribe request, UNAVAILABLE schedules a quick resubscribe, and RESULT_MSG parses a
 * reply string. A connectivity broadcast receiver calls onConnectionChange, which either starts
 * the SDK or tears it down. A successful subscribe reply starts heartbeats, and each heartbeat
 * reply sends the next one. Other replies go through UiHandler on the main thread to
 * handlerMessage_udp. The flags isUdpInit and isAvailable and the field mServer are shared between
 * the main thread and the UDP thread.
 */
package com.elrara.call.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.HeartBeatInfoModel;
import com.elrara.call.server.model.SubScriInfoModel;
import com.elrara.call.server.parse.ResultParse_UDP;
import com.elrara.call.server.task.Constants_Udp;
import com.elrara.server.impl.AddressUdpSdk;
import com.elrara.server.impl.AddressUdpServer;
import com.elrara.server.impl.HBServer;
import com.elrara.server.impl.RequestImpl_Udp;
import com.elrara.udp.Address;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;

import org.json.JSONException;

public class TabBaseActivity_UDP extends TabBaseActivity_ implements
		HBServer.ClientConnectedStatus {

	/**
	 * Background looper named "udp". Network setup and requests run on it through UdpHandler, away
	 * from the main thread.
	 */
	private HandlerThread mHandlerThread;

	private UdpHandler mUdpHandler;

	protected AddressUdpServer mServer;

	/**
	 * These are the message codes for UdpHandler. RESULT_MSG (1000) is the fourth code and must
	 * stay distinct from them.
	 */
	private static final int SUBSCRIBE_RETRY = 3;

	private static final int UNAVAILABLE = 2;

	private static final int RETRY_INIT = 1;

	/**
	 * While not available, subscribe attempts repeat every 30 seconds until any reply cancels
	 * them.
	 */
	private static final int SUBSCRIBE_RETRY_TIME = 30 * 1000;

	private Address mAddress;

	private static final String TAG = "TabBaseActivity_UDP";

	private int initUdpCount = 0;

	/**
	 * Set when initSdk succeeds and cleared by destoryUdp. A second initUdp call only reschedules
	 * the subscribe.
	 */
	private boolean isUdpInit = false;

	/**
	 * Last known connectivity. The receiver compares against it to ignore repeated broadcasts, and
	 * RETRY_INIT replays it.
	 */
	private boolean isConnection = false;

	private String ip = "";

	/**
	 * Set on a successful subscribe reply and cleared by unavailableNotification and destoryUdp.
	 * While it is true, subScribe returns at once.
	 */
	private boolean isAvailable = false;
    private UiHandler mUiHandler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The thread is started before getLooper, which waits until the thread's looper exists.
		mHandlerThread=new HandlerThread("udp");
	
		mHandlerThread.start();
		mUdpHandler = new UdpHandler(mHandlerThread.getLooper(),
				new WeakReference<TabBaseActivity_UDP>(TabBaseActivity_UDP.this));
		isConnection=AndroidUtils.isNetworkConnected(this, false);
		mUiHandler = new UiHandler();

		IntentFilter mIntentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mBroadcastReceiver, mIntentFilter);	
		// The first init attempt runs on the UDP thread 10 ms later, not inside onCreate.
		mUdpHandler.sendEmptyMessageDelayed(RETRY_INIT,10);
	}
	/**
	 * udp初始化
	 */
	private synchronized void initUdp() {
		LogUtils.debug(TAG,"[initUdp] isUdpInit start");
		if (isUdpInit) {
			LogUtils.debug(TAG,"[initUdp] success " + isAvailable);
			// The SDK is already up but not subscribed, so the next subscribe attempt is pushed a
			// full retry period out.
			if (!isAvailable) {
				mUdpHandler.removeMessages(SUBSCRIBE_RETRY);
				mUdpHandler.sendEmptyMessageDelayed(SUBSCRIBE_RETRY,
						SUBSCRIBE_RETRY_TIME);
			}
			return;
		}
		// The address is built once from Constants_Udp and reused by later init attempts.
		if (mAddress == null) {
			mAddress = new Address();
			mAddress.clientPort = Constants_Udp.getPort(this);
			LogUtils.debug(TAG,"[initUdp] udpport" + " = " + Constants_Udp.getPort(this));
			mAddress.ip = Constants_Udp.getUdpUrl(this);
			LogUtils.debug(TAG,"[initUdp] udpip" + " = " + Constants_Udp.getUdpUrl(this));
			mAddress.serverAddress = new InetSocketAddress(
					Constants_Udp.getUdpUrl(this), Constants_Udp.getPort(this));
			mAddress.routerAddress = new InetSocketAddress(
					Constants_Udp.getUdpUrl(this), Constants_Udp.getPort(this));
		}
		if (!isUdpInit) {
			isUdpInit = AddressUdpSdk.getInstance().initSdk(mAddress, 64 * 1024,
					3 * 1000, 3, mUdpHandler);
		}
        int count = 0;
        // The port is reset to the configured base so fallbacks step by 20 from it. For example,
        // base 5000 tries 5000, then 5020 up to 5100 if each attempt fails.
        mAddress.clientPort = Constants_Udp.getPort(this);
        // retry on other ports up to 5 times
        while (count < 5 && !isUdpInit) {
            mAddress.clientPort += 20;
            isUdpInit = AddressUdpSdk.getInstance().initSdk(mAddress, 64 * 1024,
                    3 * 1000, 3, mUdpHandler);
            count++;
        }
		LogUtils.debug(TAG,"[initUdp] isUdpInit " + isUdpInit);
		// On failure this queues RETRY_INIT one second later, so init keeps retrying.
		udp_init(isUdpInit);
		if (isUdpInit) {
			mServer = AddressUdpSdk.getInstance().getAddressUdpServer();
			mUdpHandler.removeMessages(SUBSCRIBE_RETRY);
			// The first subscribe goes out 500 ms after a successful init.
			mUdpHandler.sendEmptyMessageDelayed(SUBSCRIBE_RETRY, 500);
			LogUtils.debug(TAG,"[initUdp] isUdpInit end");
		}

	}

	private void subScribe() {
		LogUtils.debug(TAG,"[subScribe] start ");
		LogUtils.debug(TAG,"[subScribe] isUdpInit " + isUdpInit);
		LogUtils.debug(TAG,"[subScribe] isAvailable " + isAvailable);
		if (isAvailable) {
			LogUtils.debug(TAG,"[subScribe] end >>");
			return;
		}
		if (isUdpInit) {
			// Sends the subscribe request, then arms a 30-second retry that a RESULT_MSG will
			// cancel. A pending RETRY_INIT is also dropped so a re-init does not run while the
			// request is out.
			try {
				RequestImpl_Udp.subScribe(this, mServer,
						DomicallPreference.getNum(this),
						DomicallPreference.getPasswd(this), lat, lng, radius);
				mUdpHandler.removeMessages(SUBSCRIBE_RETRY);
                mUdpHandler.removeMessages(RETRY_INIT);
				mUdpHandler.sendEmptyMessageDelayed(SUBSCRIBE_RETRY,
						SUBSCRIBE_RETRY_TIME);
			} catch (JSONException e) {
				// The JSON failure is rethrown unchecked, so it leaves handleMessage on the UDP
				// thread.
				throw new IllegalArgumentException(e.getMessage());
			}
		} else {
			udp_init(false);
		}
		LogUtils.debug(TAG,"[subScribe] end ");
	}

	
	/**
	 * Only failure acts: it replaces any pending RETRY_INIT with one due in one second. The null
	 * check matters because onDestroy clears mUdpHandler.
	 */
	public void udp_init(boolean isSucc) {
		LogUtils.debug(TAG,"[udp_init] start ");
		LogUtils.debug(TAG,"[udp_init] isSucc " + isSucc);
        if (!isSucc) {
            if (mUdpHandler != null) {
                mUdpHandler.removeMessages(RETRY_INIT);
               mUdpHandler.sendEmptyMessageDelayed(RETRY_INIT, 1000);
            }
        }
		LogUtils.debug(TAG,"[udp_init] end");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are cleared before the looper quits, so none run against a
		// half-destroyed activity.
		mUdpHandler.removeMessages(SUBSCRIBE_RETRY);
		mUdpHandler.removeMessages(UNAVAILABLE);
		mUdpHandler.removeMessages(RETRY_INIT);
		if(mHandlerThread!=null&&mHandlerThread.isAlive()) {
			mHandlerThread.quit();
			mHandlerThread=null;
		}

		destoryUdp();
		unregisterReceiver(mBroadcastReceiver);
		mUdpHandler = null;
	}

	/**
	 * 销毁udp
	 */
	private synchronized void destoryUdp() {
		// Teardown happens only when the SDK is up and both the server and its HBServer exist.
		// Otherwise the flags are left as they are.
		if (isUdpInit && mServer != null&&mServer.getHServer()!=null) {
			mServer.getHServer().stopHeartBeat();
			mServer.finalize();
			isUdpInit = false;
			isAvailable = false;
			mServer = null;
		}
	}

	public static final int RESULT_MSG = 1000;

	/**
	 * Hook for subclasses. It is called on the main thread with each parsed reply that is neither
	 * a subscribe nor a heartbeat reply.
	 */
	public void handlerMessage_udp(BaseInfoModel mBaseInfoModel){
		
	}

	class UdpHandler extends Handler {

		private WeakReference<TabBaseActivity_UDP> mWeakReference;

		

		public UdpHandler(Looper mLooper,
				WeakReference<TabBaseActivity_UDP> mWeakReference) {
			super(mLooper);
			this.mWeakReference = mWeakReference;
		}

		public UdpHandler() {
			
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If the activity has been collected, the message is dropped.
			if(mWeakReference==null||mWeakReference.get()==null) {
				return;
			}
			LogUtils.debug(TAG,"[" + "UdpHandler" + "] what " + msg.what);
			switch (msg.what) {
			case RETRY_INIT:
				// Connected leads to initUdp. Disconnected leads to teardown and, if that cleared
				// isUdpInit, another RETRY_INIT one second later.
				mWeakReference.get().onConnectionChange(isConnection);
				break;
			case UNAVAILABLE:
                removeMessages(SUBSCRIBE_RETRY);
                sendEmptyMessageDelayed(SUBSCRIBE_RETRY,100);
                break;
			case SUBSCRIBE_RETRY:
				mWeakReference.get().subScribe();
				break;
			case RESULT_MSG:
				// Any reply cancels every pending init and subscribe retry.
				removeMessages(RETRY_INIT);
				removeMessages(SUBSCRIBE_RETRY);
				removeMessages(UNAVAILABLE);
				BaseInfoModel mBaseInfoModel = null;
				try {
					mBaseInfoModel = ResultParse_UDP.getResult(
							TabBaseActivity_UDP.this, (String) msg.obj);
					LogUtils.debug(TAG,"[" + "RESULT_MSG" + "] packagetType "
							+ mBaseInfoModel.getPackettype());
				} catch (JSONException e) {
					if (msg.obj != null) {
						e.addSuppressed(new Throwable((String) msg.obj));
					}
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even when parsing threw.
					if (mBaseInfoModel instanceof SubScriInfoModel) {
						removeMessages(RETRY_INIT);
						removeMessages(SUBSCRIBE_RETRY);
						removeMessages(UNAVAILABLE);
						// Success marks the session available, starts heartbeats and tells the
						// subclass through subScribe(true). Failure resubscribes after 100 ms.
						if (mBaseInfoModel.isSuccess()) {
							isAvailable = true;
							mWeakReference.get().sendHeartBeart();
							subScribe(true);
						} else {
							sendEmptyMessageDelayed(SUBSCRIBE_RETRY, 100);
						}

					} else if (mBaseInfoModel instanceof HeartBeatInfoModel) {
						// Locks on the activity, like initUdp and destoryUdp, so mServer cannot be
						// torn down while a heartbeat is being sent.
						synchronized (TabBaseActivity_UDP.this) {
						if (mServer == null) {
							// This break leaves the switch from inside finally. With the server
							// gone, the heartbeat chain stops.
							break;
						}
						if (mServer.getHServer() == null) {
							throw new IllegalArgumentException(
									"HBServer is null");
						}
						mServer.getHServer()
								.setClientConnectedStatus(
										TabBaseActivity_UDP.this);
						try {
							// Each heartbeat reply sends the next heartbeat through the HBServer,
							// and this activity is re-registered for unavailable callbacks.
							RequestImpl_Udp.sendheartBeat(
									getApplicationContext(),
									mServer.getHServer(), DomicallPreference
											.getNum(getApplicationContext()),
									lat, lng, radius, SettingPreference
											.getSessionId(getApplicationContext()));
						} catch (JSONException e) {
							throw new IllegalArgumentException(e.getMessage());
						}
						}
					} else if (mBaseInfoModel != null) {
						// The reply is forwarded with what RESULT_MSG to the main thread.
						mUiHandler.sendMessage(mUiHandler.obtainMessage(
                                msg.what, mBaseInfoModel));
					}
				}

				break;
			default:
				break;
			}

		}

	}

	/**
	 * 发送心跳
	 */
	private void sendHeartBeart() {
		LogUtils.debug(TAG,"[sendHeartBeart] start " + isAvailable);
		// Stops any running heartbeat and then sends a fresh one through mServer, not through the
		// HBServer. It is called on the UDP thread after a successful subscribe.
		try {
			mServer.stopHeartBeat();
			if(mServer.getHServer()!=null){
				mServer.getHServer().setClientConnectedStatus(this);
			}
			RequestImpl_Udp.sendheartBeat(getApplicationContext(), mServer,
					DomicallPreference.getNum(this), lat, lng, radius,
					SettingPreference.getSessionId(this));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		LogUtils.debug(TAG,"[sendHeartBeart] end ");
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread and acts only when the connectivity state actually flips.
			boolean isConnection=AndroidUtils.isNetworkConnected(TabBaseActivity_UDP.this, false);
			if (TabBaseActivity_UDP.this.isConnection!=isConnection) {
				TabBaseActivity_UDP.this.isConnection = isConnection;
				LogUtils.debug(TAG,"[onReceive] start ");
				onConnectionChange(isConnection);
				LogUtils.debug(TAG,"[onReceive] end ");
			}

		}
	};

	/**
	 * 网络变化udp变化
	 * 
	 * @param isConnected
	 */
	private void onConnectionChange(boolean isConnected) {
		LogUtils.debug(TAG,"[onConnectionChange] start ");
		LogUtils.debug(TAG,"[" + "onConnectionChange" + "]" + isConnected);
		// This is reached from both the receiver (main thread) and RETRY_INIT (UDP thread). The
		// synchronized initUdp and destoryUdp keep the two from overlapping.
		if (isConnected) {
			initUdp();
		} else {
			destoryUdp();
			udp_init(isUdpInit);
		}
		LogUtils.debug(TAG,"[onConnectionChange] end ");
	}
	/**
	 * Hook called on the UDP thread with true after a successful subscribe reply.
	 */
	protected void subScribe(boolean isSuccess) {
		
	}

	@Override
	public void unavailableNotification() {
		LogUtils.debug(TAG,"[unavailableNotification] start ");
		LogUtils.debug(TAG,"[unavailableNotification]");
        // HBServer callback. The session is marked unavailable, and 10 ms later UNAVAILABLE
        // schedules a resubscribe 100 ms after that.
        isAvailable = false;
		mUdpHandler.removeMessages(UNAVAILABLE);
		mUdpHandler.sendEmptyMessageDelayed(UNAVAILABLE, 10);
		LogUtils.debug(TAG,"[unavailableNotification] end ");
	}
	/**
	 * Created in onCreate, so it runs on the main looper. It expects msg.obj to be a
	 * BaseInfoModel.
	 */
	class UiHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handlerMessage_udp((BaseInfoModel)msg.obj);
        }
    }
}
