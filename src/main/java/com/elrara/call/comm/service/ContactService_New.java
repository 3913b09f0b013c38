/*
 * Contact-sync service that works like ContactService but passes ContactDBControll a map loaded
 * from a serialized raw resource. The map is held in the static mapspinyin. It is preloaded by
 * INIT_CONTACT_MAPS at creation, loaded on demand by getMapPinYin, returned to bound clients by
 * getContactMaps and set to null in onDestroy. Provider changes are debounced into
 * MODITIFY_CONTACT, and sync-action starts and binds become INIT_CONTACT. Both run
 * ContactDBControll work on new threads, with isiniting holding change work behind init. onDestroy
 * starts the service again with the sync action.
 */
package com.elrara.call.comm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.ContentObserver;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import com.elrara.call.comm.ErrorLogic;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.db.ContactDBControll;
import com.elrara.lib.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * @description: 联系人同步服务
 *
 */

public class ContactService_New extends Service {
	/**
	 * Broadcast after the first full init; ContactService also sends it.
	 */
	public static final String SYNC_CONTACT_SUCCESS_ACTION = "com.elrara.call.contact.sync.action";
	/**
	 * MHandler message codes; UPDATE_FLOW_OFPHONE is received but does no work.
	 */
	private static final int INIT_CONTACT = 0;
	private static final int UPDATE_FLOW_OFPHONE = 2;
	// 监听到数据变化的时候去更新联系人信息
	private static final int MODITIFY_CONTACT = 1;
	// 初始化哈希表数据
	private static final int INIT_CONTACT_MAPS = 3;

	private HandlerThread mHandlerThread = null;
	private MHandler mHandler;
	private MContactObserver mObserver;
	/**
	 * Set by a sync start and cleared by the worker thread; while it is set, new starts are
	 * ignored and change work is re-posted every second.
	 */
	private boolean isiniting = false;
	private SharedPreferences mSharedPreferences = null;

	/**
	 * This static map is shared across instances. It is loaded lazily from R.raw.hanzi2code,
	 * handed to ContactDBControll, and released in onDestroy.
	 */
	public static Map<String, String> mapspinyin = null;
	/**
	 * Static flag read in onCreate of both services to decide whether to queue
	 * UPDATE_FLOW_OFPHONE.
	 */
	public static boolean isGetBatteryInfo = false;
	/**
	 * Accepted in onStartCommand alongside getPackageName() + ".contact.sync".
	 */
	public static final String CONTACT_START_SYNC = "com.elrara.call.contact.sync";

	public boolean isRegisterContactChange = false;

	// 本地读取哈希表的值到内存
	private synchronized Map<String, String> getMapPinYin() {

		// Only a non-empty map is reused. A null or empty map, such as one released in onDestroy,
		// causes a reload.
		if (mapspinyin != null && mapspinyin.size() > 0) {
			return mapspinyin;
		} else {
			try {
				// The method is synchronized on the service, so the handler thread and binder
				// threads never load the resource at the same time; a second caller waits and then
				// reuses the loaded map.
				ObjectInputStream ois = new ObjectInputStream(getResources()
						.openRawResource(R.raw.hanzi2code));
				// ClassCastException is not among the caught types, so a resource holding another
				// type reaches the caller.
				mapspinyin = (Map<String, String>) ois.readObject();
				ois.close();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			// After a caught failure the previous value is returned (null on the first load), and
			// the next call tries the load again.
			return mapspinyin;
		}

	}

	public IContactService.Stub mContactService = new IContactService.Stub() {

		@Override
		public Map getContactMaps() throws RemoteException {
			// Runs on a binder thread and can block while another thread is loading the map.
			return getMapPinYin();
		}

	};

	@Override
	public IBinder onBind(Intent arg0) {
		// bound with the sync action (TabBaseActivity, Service_Udp): sync as a start with it does
		onStartCommand(arg0, 0, 0);
		return mContactService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandlerThread = new HandlerThread("contact_db");
		mHandlerThread.start();
		mHandler = new MHandler(mHandlerThread.getLooper());
		mObserver = new MContactObserver(mHandler);
		getContentResolver().registerContentObserver(Contacts.CONTENT_URI,
				true, mObserver);
		mSharedPreferences = getApplicationContext().getSharedPreferences(
				getPackageName() + "initcontact", Context.MODE_PRIVATE);

		if (ContactService_New.isGetBatteryInfo) {
			mHandler.sendEmptyMessage(UPDATE_FLOW_OFPHONE);
		}

		// The map is preloaded on the handler thread, so an INIT_CONTACT worker usually finds it
		// already loaded.
		mHandler.sendEmptyMessage(INIT_CONTACT_MAPS);

	}

	/**
	 * Also called from onBind with the bind intent and startId 0, so binding with a sync action
	 * starts a sync too.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 从初始化产生的Service里面进行联系人的同步
		if (intent != null
				&& intent.getAction() != null
				&& (intent.getAction().equals(
						getPackageName() + ".contact.sync") || intent.getAction().equals(CONTACT_START_SYNC))  && !isiniting) {
			isiniting = true;
			mHandler.removeMessages(INIT_CONTACT);
			// Removing pending INIT_CONTACT before sending leaves at most one queued.
			mHandler.sendEmptyMessage(INIT_CONTACT);
		}
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The map is nulled rather than cleared, so running workers keep their data and the next
		// getMapPinYin reloads.
		mapspinyin = null;

		mHandler.removeMessages(INIT_CONTACT);
		mHandler.removeMessages(MODITIFY_CONTACT);
		mHandler.removeMessages(UPDATE_FLOW_OFPHONE);
		// The observer is unregistered before the looper quits, so no more change callbacks are
		// posted to it.
		getContentResolver().unregisterContentObserver(mObserver);
		mHandlerThread.quit();
		System.gc();
		// The service restarts itself with the sync action, and the new instance queues
		// INIT_CONTACT again.
		Intent mIntent = new Intent(ContactService_New.this,
				ContactService_New.class);
		mIntent.setAction(getPackageName() + ".contact.sync");
		startService(mIntent);
	}

	private void readFlowOfPhone() {
		SharedPreferences pre = getSharedPreferences("trafficstats", 0);
		Editor editor = pre.edit();
		editor.putLong("totalRx", TrafficStats.getUidRxBytes(Process.myUid()));
		editor.putLong("totalTx", TrafficStats.getUidTxBytes(Process.myUid()));
		editor.putString("battery_per",
				AndroidUtils.getBattery(ContactService_New.this) + "");
		editor.commit();
		Log.d("flow",
				"[readFlowOfPhone] totalRx "
						+ TrafficStats.getUidRxBytes(Process.myUid()));
		Log.d("flow",
				"[readFlowOfPhone] totalTx "
						+ TrafficStats.getUidTxBytes(Process.myUid()));
		Log.d("flow", "[readFlowOfPhone] battery_per "
				+ AndroidUtils.getBattery(ContactService_New.this));
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

	}

	class MContactObserver extends ContentObserver {

		public MContactObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Debounce: changes at 0, 300 and 600 ms leave one MODITIFY_CONTACT, which fires at
			// about 1600 ms.
			mHandler.removeMessages(MODITIFY_CONTACT);
			mHandler.sendEmptyMessageDelayed(MODITIFY_CONTACT, 1000);
			StringBuffer mStringBuffer = new StringBuffer();
			mStringBuffer.append("[contact change]"
					+ new SimpleDateFormat("HHmmss").format(new Date()));
			ErrorLogic.getInstance().writeDebug(ContactService_New.this,
					mStringBuffer.toString());
			mStringBuffer.setLength(0);

		}

		/**
		 * Synchronized on the observer, so change calls from init and change worker threads never
		 * overlap.
		 */
		public synchronized void change() {
			System.out.println("[contact change start]");
			try {
				// The field is passed as is, without calling getMapPinYin, so it can be null or
				// empty if loading failed or onDestroy released it.
				ContactDBControll.getInstance().change(mapspinyin,
						ContactService_New.this);
			} catch (Exception e) {
				e.printStackTrace();
				ContactDBControll.getInstance().setSync(false);
				ErrorLogic.getInstance().writeError(
						getApplicationContext(), e);
			}
		}
	}

	class MHandler extends Handler {
		public MHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_CONTACT:
				new Thread(new Runnable() {
					public void run() {
						System.out.println(getPackageName());
						System.out.println("[initcontact]  "
								+ mSharedPreferences.getBoolean("initcontact",
										false));
						if (!mSharedPreferences
								.getBoolean("initcontact", false)) {
							// Unlike change, init fetches the map through getMapPinYin, which
							// loads it if it is null or empty.
							ContactDBControll.getInstance().init(getMapPinYin(),
									ContactService_New.this);
							sendBroadcast(new Intent(SYNC_CONTACT_SUCCESS_ACTION));
						} else {
							mObserver.change();
						}
						isiniting = false;
					};
				}).start();

				break;
			case MODITIFY_CONTACT:
				// Change work waits in one-second steps until the init worker clears isiniting.
				if (isiniting) {
					mHandler.sendEmptyMessageDelayed(MODITIFY_CONTACT, 1000);
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						mObserver.change();
					};
				}).start();
				break;
			case UPDATE_FLOW_OFPHONE:
				break;
			case INIT_CONTACT_MAPS:
				// Loads the map on the handler thread; a caught load failure leaves the field
				// null.
				ContactService_New.this.getMapPinYin();
				break;
			}

		}
	}

}
