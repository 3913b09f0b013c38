/*
 * Background service that keeps the app's contact database in step with the system contacts
 * provider. onCreate starts a HandlerThread running MHandler and registers MContactObserver on the
 * contacts URI. Each provider change schedules a debounced MODITIFY_CONTACT message, and a start
 * with the sync action schedules INIT_CONTACT. MHandler runs both on new worker threads.
 * INIT_CONTACT runs ContactDBControll.init while the "initcontact" preference is false and an
 * incremental change once it is true. The isiniting flag holds change work back until init ends.
 * onDestroy stops the thread and starts the service again with the sync action.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * @description: 联系人同步服务
 *
 */

public class ContactService extends Service {
	/**
	 * MHandler message codes; only INIT_CONTACT and MODITIFY_CONTACT do any work here, and the
	 * other two are received and ignored.
	 */
	private static final int INIT_CONTACT = 0;
	private static final int UPDATE_FLOW_OFPHONE = 2;
	private static final int MODITIFY_CONTACT = 1;
	private static final int INIT_CONTACT_MAPS = 3;
	private HandlerThread mHandlerThread = null;
	private MHandler mHandler;
	private MContactObserver mObserver;
	/**
	 * Set by a sync start and cleared by the worker thread when init or change returns; while it
	 * is set, new sync starts are ignored and MODITIFY_CONTACT is re-posted.
	 */
	private boolean isiniting = false;
	private SharedPreferences mSharedPreferences = null;

	/**
	 * This binder's getContactMaps returns null, so clients bound to this service get no map.
	 */
	public IContactService.Stub mContactService = new IContactService.Stub() {

		@Override
		public Map getContactMaps() throws RemoteException {
			return null;
		}

	};

	@Override
	public IBinder onBind(Intent arg0) {
		return mContactService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandlerThread = new HandlerThread("contact");
		mHandlerThread.start();
		mHandler = new MHandler(mHandlerThread.getLooper());
		mObserver = new MContactObserver(mHandler);
		getContentResolver().registerContentObserver(Contacts.CONTENT_URI,
				true, mObserver);
		mSharedPreferences = getApplicationContext().getSharedPreferences(
				getPackageName() + "initcontact", Context.MODE_PRIVATE);

		// The flag belongs to ContactService_New; the UPDATE_FLOW_OFPHONE message it sends has no
		// handler work in this class.
		if (ContactService_New.isGetBatteryInfo) {
			mHandler.sendEmptyMessage(UPDATE_FLOW_OFPHONE);
		}

		mHandler.sendEmptyMessage(INIT_CONTACT_MAPS);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 从初始化产生的Service里面进行联系人的同步
		if (intent != null
				&& intent.getAction() != null
				&& intent.getAction().equals(
						getPackageName() + ".contact.sync")  && !isiniting) {
			// Removing pending INIT_CONTACT before sending leaves at most one queued.
			isiniting = true;
			mHandler.removeMessages(INIT_CONTACT);
			mHandler.sendEmptyMessage(INIT_CONTACT);
		}
		// If the process is killed, the system redelivers the last intent, so a sync start is
		// repeated after the restart.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(INIT_CONTACT);
		mHandler.removeMessages(MODITIFY_CONTACT);
		mHandler.removeMessages(UPDATE_FLOW_OFPHONE);
		// The observer is unregistered before the thread quits, so no more change callbacks are
		// posted to a dead looper.
		getContentResolver().unregisterContentObserver(mObserver);
		mHandlerThread.quit();
		System.gc();
		// The service restarts itself with the sync action; the new instance begins with isiniting
		// false and queues an INIT_CONTACT.
		Intent mIntent = new Intent(ContactService.this, ContactService.class);
		mIntent.setAction(getPackageName() + ".contact.sync");
		startService(mIntent);
	}

	private void readFlowOfPhone() {
		SharedPreferences pre = getSharedPreferences("trafficstats", 0);
		Editor editor = pre.edit();
		editor.putLong("totalRx", TrafficStats.getUidRxBytes(Process.myUid()));
		editor.putLong("totalTx", TrafficStats.getUidTxBytes(Process.myUid()));
		editor.putString("battery_per",
				AndroidUtils.getBattery(ContactService.this) + "");
		editor.commit();
		Log.d("flow",
				"[readFlowOfPhone] totalRx "
						+ TrafficStats.getUidRxBytes(Process.myUid()));
		Log.d("flow",
				"[readFlowOfPhone] totalTx "
						+ TrafficStats.getUidTxBytes(Process.myUid()));
		Log.d("flow", "[readFlowOfPhone] battery_per "
				+ AndroidUtils.getBattery(ContactService.this));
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
			// Debounce example: changes at 0, 300 and 600 ms each replace the pending message, so
			// only one sync runs, at about 1600 ms.
			mHandler.removeMessages(MODITIFY_CONTACT);
			mHandler.sendEmptyMessageDelayed(MODITIFY_CONTACT, 1000);
			StringBuffer mStringBuffer = new StringBuffer();
			mStringBuffer.append("[contact change]"
					+ new SimpleDateFormat("HHmmss").format(new Date()));
			ErrorLogic.getInstance().writeDebug(ContactService.this,
					mStringBuffer.toString());
			mStringBuffer.setLength(0);

		}

		/**
		 * Synchronized on the observer, so change calls from several worker threads run one at a
		 * time; on failure the sync state is set to false and the error is logged.
		 */
		public synchronized void change() {
			System.out.println("[contact change start]");
			try {
				ContactDBControll.getInstance().change(ContactService.this);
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
						// First run: full init, then a success broadcast; any later sync start
						// takes the incremental path.
						if (!mSharedPreferences
								.getBoolean("initcontact", false)) {
							ContactDBControll.getInstance().init(
									ContactService.this);
							sendBroadcast(new Intent(
									ContactService_New.SYNC_CONTACT_SUCCESS_ACTION));
						} else {
							mObserver.change();
						}
						isiniting = false;
					};
				}).start();

				break;
			case MODITIFY_CONTACT:
				// While init is running, the change is retried every second instead of running
				// alongside it.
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
			case INIT_CONTACT_MAPS:
				break;
			}

		}
	}

}
