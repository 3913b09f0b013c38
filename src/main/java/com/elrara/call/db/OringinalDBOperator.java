package com.elrara.call.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.elrara.call.db.model.CallLogs;
import com.elrara.call.db.model.Contact;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the phone's own stores: the contacts provider (one Contact per number) and the
 * call log.
 */
public class OringinalDBOperator {

	/** Raw version of each contact id at the last read of the app's contact table. */
	public static Map<Integer, Integer> mapContacts = new HashMap<Integer, Integer>();

	private static final String[] PHONE_COLUMNS = { Phone.CONTACT_ID, Phone.DISPLAY_NAME,
			Phone.NUMBER, Phone.PHOTO_ID };

	private static final String[] CALL_COLUMNS = { CallLog.Calls._ID, CallLog.Calls.NUMBER,
			CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.DURATION,
			CallLog.Calls.TYPE };

	/**
	 * Every number of every contact. (The flag is the callers' way to ask for all of them.)
	 */
	public static List<Contact> queryNativeContactList(Context mContext, boolean[] all) {
		return queryPhones(mContext, null, null);
	}

	/** The contacts that have this number. */
	public static List<Contact> queryNativeContactList(Context mContext, String number) {
		return queryPhones(mContext, Phone.NUMBER + "=?", new String[] { number });
	}

	public static List<Contact> queryNativeContactListByRowId(Context mContext, int rowId) {
		return queryPhones(mContext, Phone.CONTACT_ID + "=?", new String[] { "" + rowId });
	}

	/**
	 * The contacts of a list of ids written as "('12','15')".
	 */
	public static List<Contact> queryNativeContactListByRowIds_(Context mContext, String rowIds) {
		List<String> ids = new ArrayList<String>();
		for (String id : rowIds.replaceAll("[()' ]", "").split(",")) {
			if (!TextUtils.isEmpty(id)) {
				ids.add(id);
			}
		}
		if (ids.isEmpty()) {
			return new ArrayList<Contact>();
		}
		StringBuilder in = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			in.append(i == 0 ? "?" : ",?");
		}
		return queryPhones(mContext, Phone.CONTACT_ID + " in (" + in + ")",
				ids.toArray(new String[ids.size()]));
	}

	/** Contact id to contact (its first number), for the sync of the app's contact table. */
	public static Map<Integer, Contact> queryNativeContactMaps1(Context mContext) {
		Map<Integer, Contact> maps = new LinkedHashMap<Integer, Contact>();
		for (Contact mContact : queryPhones(mContext, null, null)) {
			if (!maps.containsKey(mContact.id)) {
				maps.put(mContact.id, mContact);
			}
		}
		return maps;
	}

	private static List<Contact> queryPhones(Context mContext, String selection, String[] args) {
		List<Contact> lists = new ArrayList<Contact>();
		Cursor mCursor = mContext.getContentResolver().query(Phone.CONTENT_URI, PHONE_COLUMNS,
				selection, args, Phone.DISPLAY_NAME);
		if (mCursor == null) {
			return lists;
		}
		try {
			while (mCursor.moveToNext()) {
				Contact mContact = new Contact();
				mContact.setId(mCursor.getInt(0));
				mContact.setName(mCursor.getString(1));
				mContact.setPhone(mCursor.getString(2));
				mContact.photoId = mCursor.getString(3);
				lists.add(mContact);
			}
		} finally {
			mCursor.close();
		}
		return lists;
	}

	/** The raw contact id of a contact with this name and number, -1 if none. */
	public static long queryRowIdByNameAndNum(Context mContext, String name, String number) {
		Cursor mCursor = mContext.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.RAW_CONTACT_ID },
				Phone.DISPLAY_NAME + "=? and " + Phone.NUMBER + "=?",
				new String[] { name, number }, null);
		long rowId = -1;
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				rowId = mCursor.getLong(0);
			}
			mCursor.close();
		}
		return rowId;
	}

	/** Whether a raw contact with this id is still there (not deleted). */
	public static boolean isExist(Context mContext, long rawContactId) {
		Cursor mCursor = mContext.getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID },
				RawContacts._ID + "=? and " + RawContacts.DELETED + "=0",
				new String[] { "" + rawContactId }, null);
		boolean exist = false;
		if (mCursor != null) {
			exist = mCursor.getCount() > 0;
			mCursor.close();
		}
		return exist;
	}

	/** The first name stored for a number, null if none. */
	public static String queryNameByNum(Context mContext, String number) {
		List<Contact> lists = queryNativeContactList(mContext, number);
		return lists.isEmpty() ? null : lists.get(0).getName();
	}

	/** The contact's photo, null if it has none. */
	public static byte[] queryContactHeaderImageById(Context mContext, String contactId)
			throws Exception {
		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(contactId));
		InputStream in = Contacts.openContactPhotoInputStream(mContext.getContentResolver(), uri);
		if (in == null) {
			return null;
		}
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Counts a call to the contact (its times contacted and last time). */
	public static void updateTimeContacted(Context mContext, String number, String contactId) {
		ContentValues values = new ContentValues();
		values.put(Contacts.LAST_TIME_CONTACTED, System.currentTimeMillis());
		mContext.getContentResolver().update(Contacts.CONTENT_URI, values, Contacts._ID + "=?",
				new String[] { contactId });
	}

	/** Adds a call to the call log; type as CallLog.Calls.TYPE ("2" outgoing). */
	public static void insertCallLog(Context mContext, String name, String number, String type,
			long duration) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.CACHED_NAME, name);
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		values.put(CallLog.Calls.DURATION, duration);
		values.put(CallLog.Calls.TYPE, Integer.parseInt(type));
		values.put(CallLog.Calls.NEW, 1);
		mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	/** Every call, newest first. */
	public static Cursor queryCallLogCursorAll(Context mContext) {
		return mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_COLUMNS,
				null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
	}

	/** The calls of the record list, newest first. */
	public static Cursor queryCallLogCursor(Context mContext) {
		return queryCallLogCursorAll(mContext);
	}

	/**
	 * The calls of one type (CallLog.Calls.TYPE; 0 for all), newest first, as CallLogs.
	 */
	public static List<CallLogs> queryCallLogList(int type, Context mContext, Handler mHandler) {
		List<CallLogs> lists = new ArrayList<CallLogs>();
		Cursor mCursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				CALL_COLUMNS, type == 0 ? null : CallLog.Calls.TYPE + "=?",
				type == 0 ? null : new String[] { "" + type }, CallLog.Calls.DEFAULT_SORT_ORDER);
		if (mCursor == null) {
			return lists;
		}
		try {
			while (mCursor.moveToNext()) {
				CallLogs mCallLogs = new CallLogs();
				mCallLogs.setId(mCursor.getInt(0));
				mCallLogs.setAddress(mCursor.getString(1));
				mCallLogs.setPerson(mCursor.getString(2));
				mCallLogs.setDate(mCursor.getLong(3));
				mCallLogs.setDuration(mCursor.getLong(4));
				mCallLogs.setType(mCursor.getInt(5));
				lists.add(mCallLogs);
			}
		} finally {
			mCursor.close();
		}
		return lists;
	}
}
