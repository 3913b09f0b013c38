/*
 * Keeps a local contact database, held by one shared ContactDBHelper, in step with the system
 * contacts provider, and serves searches from it. init fills the local store from the native
 * contact list. change compares each raw contact's CONTACT_ID and VERSION with the stored version
 * map inside one transaction, then re-inserts changed contacts, adds new ones and deletes ones
 * that have gone. Every query first checks an init flag in shared preferences; all but
 * queryContactByValue read without locking on API 16 and up, while below that they back off during
 * a sync and take the monitor that writers hold. addHuibo and addHuibo_ write one contact with
 * many phone numbers into the system provider, save its ids through SettingPreference_, and
 * addHuibo_ adds its id to maps so that change skips it.
 */
package com.elrara.call.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.elrara.call.comm.ErrorLogic;
import com.elrara.call.comm.SettingPreference_;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.db.model.Contact;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactDBControll {

	private static final String TAG = "ContactDBControll";

	/**
	 * Raised for the span of change() and lowered in its finally block; query methods read it to
	 * return early or to fall back to the listsContacts snapshot.
	 */
	private boolean isSync = false;

	private Object mObject = new Object();

	/**
	 * Refers to the very same object as mObject, so blocks synchronized on either one exclude each
	 * other: a query under this lock waits for init, change, close and both addHuibo methods.
	 */
	private Object mObjectQuery = mObject;

	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static ContactDBControll mContactDBControll;

	/**
	 * The single helper used for both reads and writes, since getContactReadDB hands back this
	 * same instance; it is built with the Context of whichever call comes first.
	 */
	private ContactDBHelper mContactDBHelper_Write;

	/**
	 * Snapshot of all local contacts taken at the start of change(), before its transaction; on
	 * older SDKs queryNativeContacts returns it while isSync is true. It is null until change
	 * first runs and is emptied by close.
	 */
	private List<Contact> listsContacts;

	/**
	 * API level from which getContactWriteDB enables write-ahead logging and most queries skip the
	 * lock and the isSync check.
	 */
	private static final int SDK_MIN_INT = 16;

	/**
	 * Number of phone rows addHuibo_ keeps in its contact: inserts are capped and padded to
	 * exactly this many, and updates rewrite at most this many.
	 */
	private static final int MAX_NUMCOUNT = 100;
	
	/**
	 * Contact ids that change() passes over; loaded lazily from SettingPreference_ by the first of
	 * init, change or addHuibo_, then extended and saved back by addHuibo_.
	 */
	private Map<Long, Long> maps;
	
	/**
	 * The raw phone string last given to addHuibo_, forwarded to the helper's init and
	 * insertContact; it stays empty until addHuibo_ runs.
	 */
	private String deleteNums = "";

	/**
	 * Takes the class lock on every call, so concurrent first callers still create only one
	 * instance.
	 */
	public static ContactDBControll getInstance() {
		synchronized (ContactDBControll.class) {
			if (mContactDBControll == null) {
				mContactDBControll = new ContactDBControll();
			}
		}
		return mContactDBControll;
	}

	private ContactDBControll() {
	}

	/**
	 * Synchronized on the instance, so racing first calls build only one helper; write-ahead
	 * logging is switched on once, at creation, and only on API 16 and up.
	 */
	private synchronized ContactDBHelper getContactWriteDB(Context mContext) {
		if (null == mContactDBHelper_Write) {
			mContactDBHelper_Write = new ContactDBHelper(mContext);
			if(Build.VERSION.SDK_INT >= SDK_MIN_INT){
				mContactDBHelper_Write.setWriteAheadLoggingEnabled(true);
			}
		}
		return mContactDBHelper_Write;
	}

	/**
	 * There is no separate read connection object; reads and writes go through one helper.
	 */
	private ContactDBHelper getContactReadDB(Context mContext) {
		return getContactWriteDB(mContext);
	}

	/**
	 * Runs under mObject so it cannot overlap change or the addHuibo methods; the pinyin map may
	 * be null, as when called through init(Context).
	 */
	public void init(Map<String, String> mapspinyin, Context mContext) {
		synchronized (mObject) {
			if(maps == null){
				maps = SettingPreference_.getHuiboRowIds(mContext);
			}
			mContactDBHelper_Write = getContactWriteDB(mContext);
			List<Contact> lists = OringinalDBOperator.queryNativeContactList(mContext, new boolean[]{true});
			mContactDBHelper_Write.init(mContext.getApplicationContext(),
					mapspinyin, lists,maps,deleteNums);
			// The native list is needed only for the helper call, so it is emptied straight after
			// to drop its entries.
			if (lists != null) {
				lists.clear();
			}
		}
	}

	// 添加系统库联系人
	public void init(Context mContext) {
		init(null, mContext);
	}

	public void change(Context mContext) throws Exception {
		change(null, mContext);
	}

	/**
	 * Incremental sync under mObject. Example: the provider yields contact ids 3 (version 2), 5
	 * (version 1) and 9 (version 4), and mapLocal is {3:2, 5:0, 7:1}. Id 3 matches and is only
	 * removed from mapLocal, 5 is deleted and re-inserted (update), 9 is queued for the batch
	 * insert (add), and 7, left over after the loop, is deleted. Exceptions leave through the
	 * finally block, so the broadcast and the end logs happen only when the sync completes.
	 */
	public void change(Map<String, String> mapspinyin, Context mContext)
			throws Exception {
		synchronized (mObject) {
			if(maps == null){
				maps = SettingPreference_.getHuiboRowIds(mContext);
			}
			LogUtils.debug(TAG, "start change");
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer
					.append("[start sync]"
							+ new SimpleDateFormat("HHmmss").format(new Date()));
			LogUtils.print("[start sync]" + stringBuffer.toString());
			// Raised before any work so that older-SDK queries back off; the finally block lowers
			// it again even when the sync throws.
			isSync = true;
			Cursor cursorOriginal = null;
			SQLiteDatabase db = null;
			try {
			ContentResolver contentResolver = mContext.getContentResolver();
			// Only rows whose CONTACT_ID is set and non-zero; the whole diff is keyed by that id,
			// not by the raw contact _ID.
			cursorOriginal = contentResolver.query(
					RawContacts.CONTENT_URI, new String[] {
							RawContacts.CONTACT_ID, RawContacts.VERSION },
					RawContacts.CONTACT_ID
							+ " is not null and "
							+ RawContacts.CONTACT_ID
							+ " != 0", null, null);
			ContactDBHelper dbope = getContactWriteDB(mContext);
			if (listsContacts != null) {
				listsContacts.clear();
			}
			// The snapshot is read before the transaction begins, so queryNativeContacts can
			// return it while the tables are being rewritten.
			listsContacts = dbope.queryAllContacts(mContext);
			int deleteCount = 0, addCount = 0, updateCount = 0;
			db = dbope.getWritableDatabase();
			// Every delete and insert below shares this transaction; unless
			// setTransactionSuccessful is reached, endTransaction in the finally block rolls them
			// all back.
			db.beginTransaction();// 开始事务
			// Maps a contact id string to its stored version. Entries matched in the loop are
			// removed, so whatever remains afterwards belongs to contacts no longer in the
			// provider.
			Map<String, Integer> mapLocal = dbope.getVersionInfos_New(db);
			// Collects a SQL IN list of quoted ids, for example "('12','15'," before it is closed
			// after the loop.
			StringBuffer rowIds = new StringBuffer("(");
			int delete_rowId = (int)SettingPreference_.getHuiboRowId(mContext);
			LogUtils.debug(TAG, "[delete_id]  "+delete_rowId);
			if (cursorOriginal != null) {
				if (cursorOriginal.moveToFirst()) {
					do {
                           int rowId = cursorOriginal.getInt(cursorOriginal
									.getColumnIndex(RawContacts.CONTACT_ID));
                           // Ids in maps are skipped entirely and are not removed from mapLocal,
                           // so if such an id is also stored locally it counts as gone and is
                           // deleted below.
                           if(maps.containsKey((long)rowId)){
                        	   continue;
                           }
						String rowIdStr = String.valueOf(rowId);
						int version = cursorOriginal
								.getInt(cursorOriginal
										.getColumnIndex(RawContacts.VERSION));
						if (mapLocal.containsKey(rowIdStr)) {
							// A changed version is handled as a delete of that one contact
							// followed by a fresh insert from the provider, inside the same
							// transaction.
							if (version != mapLocal.get(rowIdStr)) {
								updateCount++;
								dbope.deleteByRowId(db, rowId);
								// 查找出改联系人的详细信息
								List<Contact> lists = OringinalDBOperator
										.queryNativeContactListByRowId(
												mContext, rowId);
								// 插入一条信息
								dbope.insertContact(mContext, mapspinyin, db,
										lists,delete_rowId,maps,deleteNums);
							}
							// Removed whether or not the version changed, so the contact is not
							// treated as deleted later.
							mapLocal.remove(rowIdStr);
						} else {
							addCount++;
							// The saved id is kept out of the insert list, although addCount still
							// counts it.
							if(!rowIdStr.equals(""+delete_rowId)){
								rowIds.append("'" + rowIdStr + "',");
							}
						}
					} while (cursorOriginal.moveToNext());
				}
				String rowIds_ = rowIds.toString();
				// A comma exists only if at least one id was appended: "('12'," becomes "('12')".
				// With no new ids the buffer is just "(" and the batch insert is skipped.
				if (rowIds_.contains(",")) {
					rowIds_ = rowIds_.substring(0, rowIds_.length() - 1);
					rowIds_ = rowIds_ + ")";
					LogUtils.print("[add sync ]" + rowIds_);
					List<Contact> lists = OringinalDBOperator
							.queryNativeContactListByRowIds_(mContext, rowIds_);
					if(lists != null){
					    LogUtils.print("[add sync ] lists size "+lists.size());
					}
					dbope.insertContact(mContext, mapspinyin, db, lists,delete_rowId,maps,deleteNums);
				}
				stringBuffer.append("[start sync second]"
						+ new SimpleDateFormat("HHmmss").format(new Date()));

				LogUtils.print("[start sync second]" + stringBuffer.toString());
				String s = ""+SettingPreference_.getHuiboRowId(mContext);
				// Each key still in mapLocal had no matching provider row, so its contact is
				// removed from the local store.
				if(mapLocal.size()> 0){
					Set<String> setl = mapLocal.keySet();
					Iterator<String> it = setl.iterator();
					String rowId;
					while(it.hasNext()){
						rowId = it.next();
						deleteCount++;
						dbope.deleteByRowId(db, Integer.valueOf(rowId));
					}
				}
				// Closed here on the normal path; the finally block closes it only if it is still
				// open.
				AndroidUtils.closeCursor(cursorOriginal);
			}
			rowIds.setLength(0);
			stringBuffer.append("[end sync] deleteCount=" + deleteCount
					+ " addCount=" + addCount + " updateCount=" + updateCount);
			db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
			} finally {
				// The inTransaction check covers a failure before beginTransaction, for example in
				// the provider query or getWritableDatabase, when there is no transaction to end.
				if (db != null && db.inTransaction()) {
					db.endTransaction();// 处理完成
				}
				if (cursorOriginal != null && !cursorOriginal.isClosed()) {
					cursorOriginal.close();
				}
				isSync = false;// 更新状态
			}
			// Sent only after a completed sync, since an exception skips everything after the
			// finally block.
			mContext.sendBroadcast(new Intent(
					"com.elrara.call.contact.sync.action"));
			stringBuffer
					.append("[end sync]"
							+ new SimpleDateFormat("HHmmss").format(new Date()));
			ErrorLogic.getInstance().writeDebug(mContext,
					stringBuffer.toString());
			LogUtils.print("[end sync]" + stringBuffer.toString());
			stringBuffer.setLength(0);
			LogUtils.print("[contact change end]");
			LogUtils.debug(TAG, "start end");
		}
	}

	/**
	 * Returns null when the "initcontact" flag in the "<package>initcontact" preferences is false,
	 * during a sync, or when the helper throws; a null value also ends here, because toLowerCase
	 * runs inside the try. Unlike the other queries, it always checks isSync and takes the lock,
	 * on every SDK level.
	 */
	public List<Contact> queryContactByValue(Context mContext, String value) {
		List<Contact> list = null;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				mContext.getPackageName() + "initcontact",
				Context.MODE_PRIVATE);
		boolean isInit = mSharedPreferences.getBoolean(
				"initcontact", false);
		if(isInit && !isSync){
			 // Blocks while init, change, close or an addHuibo method holds mObject.
			 synchronized (mObjectQuery) {
					 ContactDBHelper mC = getContactReadDB(mContext);
					 try {
					 list = mC.queryAllContactsContact(mContext,
							value.toLowerCase());
					} catch (Exception e) {
						ErrorLogic.getInstance().writeError(mContext,e);
					}
			}
		}
		return list;
	}

	/**
	 * On API 16 and up it queries without the lock and even during a sync. Below that it returns
	 * null while a sync runs and otherwise queries under mObject. The value is upper-cased, while
	 * the list queries lower-case it; the caller owns the returned cursor and must close it.
	 */
	public Cursor queryContactByValueCursor(Context mContext, String value) {
		Cursor cursor = null;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				mContext.getPackageName() + "initcontact",
				Context.MODE_PRIVATE);
		boolean isInit = mSharedPreferences.getBoolean(
				"initcontact", false);
		if(isInit){
			if (Build.VERSION.SDK_INT >= SDK_MIN_INT) {
				ContactDBHelper mC = getContactReadDB(mContext);
				try {
					cursor = mC.queryAllContactsContactCursor(mContext,
							value.toUpperCase());
				} catch (Exception e) {
					ErrorLogic.getInstance().writeError(mContext, e);
				}
			} else if(!isSync){
				synchronized (mObject) {
					 ContactDBHelper mC = getContactReadDB(mContext);
					 try {
						cursor = mC.queryAllContactsContactCursor(mContext,value.toUpperCase());
					} catch (Exception e) {
						ErrorLogic.getInstance().writeError(mContext,e);
					}
				}
			}
		}
		return cursor;
	}

	/**
	 * Same gating as queryContactByValueCursor, but goes to the helper's dial cursor query; errors
	 * are printed and logged, and the result is null.
	 */
	public Cursor queryContactDialByValueCurosr(Context mContext, String value) {
		Cursor cursor = null;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				mContext.getPackageName() + "initcontact",
				Context.MODE_PRIVATE);
		boolean isInit = mSharedPreferences.getBoolean(
				"initcontact", false);
		if(isInit){
			if (Build.VERSION.SDK_INT >= SDK_MIN_INT) {
				try {
					ContactDBHelper mC = getContactReadDB(mContext);
					cursor = mC.queryAllContactsDialCursor(mContext,
							value.toUpperCase());
				} catch (Exception e) {
					e.printStackTrace();
					ErrorLogic.getInstance().writeError(mContext, e);
				}
			} else if(!isSync) {
				synchronized (mObject) {
					try {
						ContactDBHelper mC = getContactReadDB(mContext);
						cursor = mC.queryAllContactsDialCursor(mContext,
								value.toUpperCase());
					} catch (Exception e) {
						e.printStackTrace();
						ErrorLogic.getInstance().writeError(mContext, e);
					}
				}
			}
		}
		return cursor;
	}
	
	/**
	 * Same gating as queryContactDialByValueCurosr; it differs only in calling
	 * queryAllContactsDialCursor_.
	 */
	public Cursor queryContactDialByValueCurosr_(Context mContext, String value){
		Cursor cursor = null;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				mContext.getPackageName() + "initcontact",
				Context.MODE_PRIVATE);
		boolean isInit = mSharedPreferences.getBoolean(
				"initcontact", false);
		if(isInit){
			if (Build.VERSION.SDK_INT >= SDK_MIN_INT) {
				try {
					ContactDBHelper mC = getContactReadDB(mContext);
					cursor = mC.queryAllContactsDialCursor_(mContext,
							value.toUpperCase());
				} catch (Exception e) {
					ErrorLogic.getInstance().writeError(mContext, e);
				}
			} else if(!isSync) {
				synchronized (mObject) {
					try {
						ContactDBHelper mC = getContactReadDB(mContext);
						cursor = mC.queryAllContactsDialCursor_(mContext,
								value.toUpperCase());
					} catch (Exception e) {
						ErrorLogic.getInstance().writeError(mContext, e);
					}
				}
			}
		}
		return cursor;
	}

	/**
	 * Lower-cases the value and applies the same SDK and isSync gating as the cursor queries;
	 * mObjectQuery is the same monitor as mObject.
	 */
	public List<Contact> queryContactDialByValue(Context mContext, String value) {
		List<Contact> list = null;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				mContext.getPackageName() + "initcontact",
				Context.MODE_PRIVATE);
		boolean isInit = mSharedPreferences.getBoolean(
				"initcontact", false);
		if(isInit){
			if (Build.VERSION.SDK_INT >= SDK_MIN_INT) {
				try {
					ContactDBHelper mC = getContactReadDB(mContext);
					list = mC.queryAllContactsDial(mContext,
							value.toLowerCase());
				} catch (Exception e) {
					ErrorLogic.getInstance().writeError(mContext, e);
				}
			} else if(!isSync) {
				synchronized (mObjectQuery) {
					try {
						ContactDBHelper mC = getContactReadDB(mContext);
						list = mC.queryAllContactsDial(mContext,
								value.toLowerCase());
					} catch (Exception e) {
						ErrorLogic.getInstance().writeError(mContext, e);
					}
				}
			}
		}
		
		return list;
	}

	/**
	 * Three paths. On API 16 and up it reads the helper directly. On older SDKs during a sync it
	 * returns the listsContacts snapshot itself, which the next change or close clears in place.
	 * Otherwise it reads under the lock. Start and end times go to the debug log around each read.
	 */
	public List<Contact> queryNativeContacts(Context mContext) {
		List<Contact> list = null;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				mContext.getPackageName() + "initcontact",
				Context.MODE_PRIVATE);
		boolean isInit = mSharedPreferences.getBoolean(
				"initcontact", false);
		ErrorLogic.getInstance().writeDebug(mContext, "[queryNativeContacts]  initcontact " + isInit);
		ErrorLogic.getInstance().writeDebug(mContext, "[queryNativeContacts]  isSync " + isSync);
		if(isInit){
    		if (Build.VERSION.SDK_INT >= SDK_MIN_INT) {
        		StringBuffer mStringBuffer = new StringBuffer();
        		try{
        		    mStringBuffer.append("[queryNativeContacts] start "+new SimpleDateFormat("HHmmss").format(new Date()));
        		    ContactDBHelper mC = getContactReadDB(mContext);
        		    list = mC.queryAllContacts(mContext);
        		}catch(Exception e){
        			e.printStackTrace();
        			ErrorLogic.getInstance().writeError(mContext, e);
        		}finally{
        			mStringBuffer.append("[queryNativeContacts] end "+new SimpleDateFormat("HHmmss").format(new Date()));
        			ErrorLogic.getInstance().writeDebug(mContext, mStringBuffer.toString());
        			mStringBuffer.setLength(0);
        		}
    		}else if(isSync){
        			// No copy is made, so the caller shares this list with the sync that is
        			// running.
        			list = listsContacts;
    		}else{
        		synchronized (mObjectQuery) {
            		StringBuffer mStringBuffer = new StringBuffer();
            		try{
            		    mStringBuffer.append("[queryNativeContacts] start "+new SimpleDateFormat("HHmmss").format(new Date()));
            		    ContactDBHelper mC = getContactReadDB(mContext);
            			list = mC.queryAllContacts(mContext);
            		} catch(Exception e){
            			ErrorLogic.getInstance().writeError(mContext, e);
            		} finally{
            			mStringBuffer.append("[queryNativeContacts] end "+new SimpleDateFormat("HHmmss").format(new Date()));
            			ErrorLogic.getInstance().writeDebug(mContext, mStringBuffer.toString());
            			mStringBuffer.setLength(0);
            		}
                }
    		}
		}
		return list;
	}

	/**
	 * Runs under mObject, so it waits for a sync in progress. The helper field is not reset, so
	 * later calls get the same helper object back.
	 */
	public void close(Context mContext) {
		synchronized (mObject) {
			try {
				if (mContactDBHelper_Write != null) {
					mContactDBHelper_Write.close();
				}
				if (listsContacts != null) {
					listsContacts.clear();
				}
			} catch (Exception e) {
				ErrorLogic.getInstance().writeError(mContext, e);
				e.printStackTrace();
			}
		}
	}

    /**
     * Replaces the saved contact in two batches. The first deletes the raw contact saved through
     * setHuiboRowId_ and every saved data row; if that batch fails, the method returns without
     * inserting anything. The second inserts a new raw contact with a name row, one mobile row per
     * non-empty number and an optional photo, then saves the new ids.
     */
    public void addHuibo(Context mContext,String name,String phoneNumers,int resourceId){
    	synchronized (mObject) {
    		LogUtils.debug(TAG, "[addHuibo] start");
    		LogUtils.debug(TAG, "[addHuibo] name "+name);
    		LogUtils.debug(TAG, "[addHuibo] phoneNumers "+phoneNumers);
    		LogUtils.debug(TAG, "[addHuibo] resourceId "+resourceId);
    		if(TextUtils.isEmpty(name) || TextUtils.isEmpty(phoneNumers)){
    			return ;
    		}
    		// String.split drops trailing empty strings, so "," or ",,," gives a zero-length array
    		// and returns here; "100,,200" gives three entries, and the empty one is skipped
    		// below.
    		String[] str = phoneNumers.split(",");
    		if(str == null || str.length == 0){
    			return ;
    		}
    		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    		long rawContactId = SettingPreference_.getHuiboRowId_(mContext);
    		List<String> deleteDataIds = SettingPreference_.getHuiboData(mContext);
    		ops.add(ContentProviderOperation
    				.newDelete(RawContacts.CONTENT_URI)
    				.withSelection(RawContacts._ID+"=?",new String[]{rawContactId+""})
    				.build());
    		if(deleteDataIds != null && deleteDataIds.size() > 0){
    		    for(String deleteDataId : deleteDataIds){
    		    	ops.add(ContentProviderOperation
    		    		 .newDelete(ContactsContract.Data.CONTENT_URI)
    					 .withSelection(ContactsContract.Data._ID+"=?", new String[]{deleteDataId})
    					 .build());
    		    	LogUtils.debug(TAG, "addhuibo delete dataid "+deleteDataId);
    		    }
    		}
    		try {
				// "com.android.contacts" is the same authority as ContactsContract.AUTHORITY,
				// which the insert batch below uses.
				mContext.getContentResolver().applyBatch("com.android.contacts", ops);
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				LogUtils.error(TAG, "addhuibo delete fail 1");
				return;
			} catch (RemoteException e) {
				e.printStackTrace(); 
				LogUtils.error(TAG, "addhuibo delete fail 2");
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return ;
			}
    		try {
				// A fixed 100 ms pause between the delete batch and the insert batch; an interrupt
				// is only printed and the insert goes ahead.
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
    		ops.clear();
    		// Reused as the back-reference index: 0 points at the raw contact insert, the first
    		// operation in ops, so each data row receives that new raw contact's id.
    		rawContactId = 0;
			ops.add(ContentProviderOperation
					.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null)
					.withValue(RawContacts.ACCOUNT_NAME, null).build());
			ops.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID,
							(int) rawContactId)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, name).build());

			for (String s : str) {
				if (TextUtils.isEmpty(s)) {
					continue;
				}
				ops.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								(int) rawContactId)
						.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, s)
						.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
			}
			Bitmap sourceBitmap = null;
			// A resourceId of -1 means no photo row is added.
			if (-1 != resourceId) {
				sourceBitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				sourceBitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
				byte[] avatar = os.toByteArray();
				ops.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								(int) rawContactId)
						.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
						.withValue(Photo.PHOTO, avatar)
						.withYieldAllowed(true).build());
			}
			LogUtils.debug(TAG, "[addHuibo] build");
			if (ops != null && ops.size() > 0) {
				try {
					ContentProviderResult[] results = mContext
							.getContentResolver().applyBatch(
									ContactsContract.AUTHORITY, ops);
					// Results come back in ops order. results[0] is the raw contact URI, whose
					// last path segment is its _ID, so ".../raw_contacts/57" saves 57.
					String insertUri = results[0].uri.toString();
					LogUtils.debug(TAG, "insertUri "+insertUri);
					SettingPreference_.setHuiboRowId_(mContext,
							Long.parseLong(insertUri.substring(insertUri.lastIndexOf("/") + 1, insertUri.length())));
					// A second id is looked up by name and the first split entry and saved through
					// setHuiboRowId; change reads it back as delete_rowId.
					rawContactId = OringinalDBOperator.queryRowIdByNameAndNum(mContext, name, str[0]);
					SettingPreference_.setHuiboRowId(mContext, rawContactId);
					LogUtils.debug(TAG, "rawid "+rawContactId);
					List<String> lists = new ArrayList<String>();
					// From index 1 on, each data row id is saved in name, numbers, photo order, so
					// the next call can delete exactly those rows.
					for(int i = 1; i < results.length; i++){
						ContentProviderResult cpr = results[i];
						if(cpr == null || cpr.uri == null){
							continue ;
						}
						String dataUri = cpr.uri.toString();
						LogUtils.debug(TAG, "insertUri "+dataUri);
						lists.add(dataUri.substring(dataUri.lastIndexOf("/") + 1, dataUri.length()));
					}
					SettingPreference_.setHuiboData(mContext, lists);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ops.clear();
			}
			// Frees the decoded resource bitmap, which is needed only to build the PNG bytes.
			if(sourceBitmap != null && !sourceBitmap.isRecycled()){
				sourceBitmap.recycle();
				sourceBitmap = null;
			}
			LogUtils.debug(TAG, "[addHuibo] end");
		}	
    }
    
    // insert or update a contact
    public void addHuibo_(Context mContext,String name,String phoneNumers,int resourceId){
    	// Maintains one contact holding a name row, exactly MAX_NUMCOUNT number rows and an
    	// optional photo. When saved data ids exist and the saved raw contact still exists, those
    	// rows are rewritten in place; otherwise a fresh contact is inserted.
    	synchronized (mObject) {
    		if(maps == null){
				maps = SettingPreference_.getHuiboRowIds(mContext);
			}
    		// Assigned before validation, so even an empty or rejected string replaces the
    		// previous value that later syncs pass on.
    		deleteNums = phoneNumers;
    		LogUtils.debug(TAG, "[addHuibo] start");
    		LogUtils.debug(TAG, "[addHuibo] name "+name);
    		LogUtils.debug(TAG, "[addHuibo] phoneNumers "+phoneNumers);
    		LogUtils.debug(TAG, "[addHuibo] resourceId "+resourceId);
    		if(TextUtils.isEmpty(name) || TextUtils.isEmpty(phoneNumers)){
    			return ;
    		}
    		String[] str = phoneNumers.split(",");
    		if(str == null || str.length == 0){
    			return ;
    		}
    		// Because split drops trailing empty entries, the last entry is never empty, so this
    		// loop always finds a number: ",,300,400" gives "300".
    		String firstNum = str[0];
    		for (String s : str) {
    			if (!TextUtils.isEmpty(s)) {
    				firstNum = s;
    				break;
    			}
    		}
            long rawContactId = SettingPreference_.getHuiboRowId_new_(mContext);
    		boolean isExist = OringinalDBOperator.isExist(mContext, rawContactId);
    		Bitmap sourceBitmap = null;
    		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    		List<String> lists1 = SettingPreference_.getHuiboData_new(mContext);
    		// The update path needs both the saved data ids and the saved raw contact; if either
    		// is missing, a complete new contact is inserted instead.
    		if(lists1 != null && lists1.size() > 0 && isExist){
    			String num;
    			// The saved data ids have this layout: index 0 is the name row, the next
    			// MAX_NUMCOUNT are the number rows, and a photo row follows only if one was
    			// inserted. An insert with a photo saves 1 + 100 + 1 = 102 ids, which gives count 100.
    			int count = Math.min(lists1.size()-1, MAX_NUMCOUNT);
     			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
     					.withSelection(ContactsContract.Data._ID+"=?", new String[]{lists1.get(0)})
     					.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
     					.withValue(StructuredName.DISPLAY_NAME, name).build());
 				// With count 100 and input "111,,222", row 1 gets 111, row 2 gets 111 (the empty
 				// entry falls back to firstNum), row 3 gets 222, and rows 4 to 100 get 111.
 				for (int i = 0; i < count; i++) {
 					if(i < str.length){
 						num = str[i];
 					}else{
 						num = firstNum;
 					}
 					if (TextUtils.isEmpty(num)) {
 						num = firstNum;
 					}
 					ops.add(ContentProviderOperation
 							.newUpdate(ContactsContract.Data.CONTENT_URI)
 							.withSelection(ContactsContract.Data._ID+"=?",new String[]{lists1.get(i+1)})
 							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
 							.withValue(Phone.NUMBER, num)
 							.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
 				}
 				// The last saved id is a photo row only if there are more ids than the name row
 				// plus count number rows; this path never creates a photo row.
 				if (-1 != resourceId && lists1.size() > count + 1) {
 					sourceBitmap = BitmapFactory.decodeResource(mContext.getResources(),resourceId);
 					ByteArrayOutputStream os = new ByteArrayOutputStream();
 					sourceBitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
 					byte[] avatar = os.toByteArray();
 					ops.add(ContentProviderOperation
 							.newUpdate(ContactsContract.Data.CONTENT_URI)
 							.withSelection(ContactsContract.Data._ID+"=?",new String[]{lists1.get(lists1.size()-1)})
 							.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
 							.withValue(Photo.PHOTO, avatar)
 							.withYieldAllowed(true).build());
 				}
    		}else{
    			ops.clear();
    			// Back-reference index 0 points at the raw contact insert, the first operation in
    			// ops.
    			rawContactId = 0;
     			ops.add(ContentProviderOperation
     					.newInsert(RawContacts.CONTENT_URI)
     					.withValue(RawContacts.ACCOUNT_TYPE, null)
     					.withValue(RawContacts.ACCOUNT_NAME, null).build());
     			ops.add(ContentProviderOperation
     					.newInsert(Data.CONTENT_URI)
     					.withValueBackReference(Phone.RAW_CONTACT_ID,
     							(int) rawContactId)
     					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
     					.withValue(StructuredName.DISPLAY_NAME, name).build());
     			// Counts non-empty numbers only, capped at MAX_NUMCOUNT: 120 numbers keep the
     			// first 100 non-empty ones, and 3 numbers leave 97 padding rows of firstNum.
     			int count = 0;
    			for (String s : str) {
    				if(count >= MAX_NUMCOUNT){
    					break;
    				}
    				if (TextUtils.isEmpty(s)) {
    					continue;
    				}
    				ops.add(ContentProviderOperation
    						.newInsert(Data.CONTENT_URI)
    						.withValueBackReference(Phone.RAW_CONTACT_ID,
    								(int) rawContactId)
    						.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
    						.withValue(Phone.NUMBER, s)
    						.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
    				count++;
    			}
    			// pad with the first number so the contact always holds MAX_NUMCOUNT number rows
    			if(count < MAX_NUMCOUNT){
    				int other_count = MAX_NUMCOUNT-count;
    				for(int i = 0; i < other_count; i++){
            			ops.add(ContentProviderOperation
        						.newInsert(Data.CONTENT_URI)
        						.withValueBackReference(Phone.RAW_CONTACT_ID,
        								(int) rawContactId)
        						.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
        						.withValue(Phone.NUMBER, firstNum)
        						.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
    				}
    			}
    			
    			if (-1 != resourceId) {
    				sourceBitmap = BitmapFactory.decodeResource(mContext.getResources(),resourceId);
    				ByteArrayOutputStream os = new ByteArrayOutputStream();
    				sourceBitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
    				byte[] avatar = os.toByteArray();
    				ops.add(ContentProviderOperation
    						.newInsert(Data.CONTENT_URI)
    						.withValueBackReference(Phone.RAW_CONTACT_ID,
    								(int) rawContactId)
    						.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
    						.withValue(Photo.PHOTO, avatar)
    						.withYieldAllowed(true).build());
    			}
    			LogUtils.debug(TAG, "[addHuibo] build");
     		}
			if (ops != null && ops.size() > 0) {
				try {
					ContentProviderResult[] results = mContext
							.getContentResolver().applyBatch(
									ContactsContract.AUTHORITY, ops);
					String insertUri = results[0].uri.toString();
					LogUtils.debug(TAG, "insertUri "+insertUri);
					// The id found by name and the first split entry becomes the saved id, which
					// the next call checks with isExist.
					rawContactId = OringinalDBOperator.queryRowIdByNameAndNum(mContext, name, str[0]);
					SettingPreference_.setHuiboRowId_new_(mContext, rawContactId);
					// Adding it to maps makes change skip this contact; maps is persisted a few
					// lines below.
					maps.put(rawContactId, 0l);
					LogUtils.debug(TAG, "rawid "+rawContactId);
					List<String> lists = new ArrayList<String>();
					// After an insert batch, results 1 onward are the name, number and photo rows,
					// and their ids are saved for the next update.
					for(int i = 1; i < results.length; i++){
						ContentProviderResult cpr = results[i];
						if(cpr == null || cpr.uri == null){
							continue ;
						}
						String dataUri = cpr.uri.toString();
						LogUtils.debug(TAG, "insertUri "+dataUri);
						lists.add(dataUri.substring(dataUri.lastIndexOf("/") + 1, dataUri.length()));
					}
					SettingPreference_.setHuiboData_new(mContext, lists);
					SettingPreference_.setHuiboRowIds(mContext, maps);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ops.clear();
			}
			if(sourceBitmap != null && !sourceBitmap.isRecycled()){
				sourceBitmap.recycle();
				sourceBitmap = null;
			}
			LogUtils.debug(TAG, "[addHuibo] end");
		}	
    }
	/**
	 * A plain read of the flag, without synchronization.
	 */
	public boolean isSync() {
		return isSync;
	}

	/**
	 * Lets callers set the flag outside change; change itself sets it to false in its finally
	 * block.
	 */
	public void setSync(boolean isSync) {
		this.isSync = isSync;
	}
}
