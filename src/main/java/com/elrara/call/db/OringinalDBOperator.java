package com.elrara.call.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.db.model.CallLogs;
import com.elrara.call.db.model.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's own contacts and call log, read and written through the system content providers.
 * A contact is known by its contact id (RawContacts.CONTACT_ID), which the app's contact table
 * keeps as "rowid", and one Contact stands for each of its numbers.
 */
public class OringinalDBOperator {

	private static final String TAG = "OringinalDBOperator";

	/**
	 * Contact id -> version of the contacts last listed; ContactDBHelper.queryAllContacts marks a
	 * contact changed when its version differs from the one kept here.
	 */
	public static Map<Integer, Integer> mapContacts = new HashMap<Integer, Integer>();

	private static OringinalDBOperator mOringinalDBOperator;

	private static final String[] PHONE_PROJECTION = new String[] { Phone.CONTACT_ID,
			Phone.DISPLAY_NAME, Phone.NUMBER, Phone.LOOKUP_KEY, Phone.PHOTO_ID,
			Phone.PHOTO_THUMBNAIL_URI, Phone.PHOTO_URI, Phone.TIMES_CONTACTED };

	/** the columns the call log rows are read by */
	private static final String[] CALLLOG_PROJECTION = new String[] { CallLog.Calls._ID,
			CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION,
			CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE };

	public static OringinalDBOperator getInstance() {
		synchronized (OringinalDBOperator.class) {
			if (mOringinalDBOperator == null) {
				mOringinalDBOperator = new OringinalDBOperator();
			}
		}
		return mOringinalDBOperator;
	}

	private OringinalDBOperator() {
	}

	/**
	 * The contacts list: the app's synced table, sorted, each letter group's first row carrying
	 * the letter. Null until the first sync has run.
	 */
	public static List<Contact> queryNativeContactList(Context mContext) {
		return ContactDBControll.getInstance().queryNativeContacts(mContext);
	}

	/**
	 * Every number of every phone contact. The read stops early once isRun[0] turns false.
	 */
	public static List<Contact> queryNativeContactList(Context mContext, boolean[] isRun) {
		return queryPhones(mContext, null, null, isRun);
	}

	/**
	 * The phone contacts that hold this number (compared without spaces or country prefix).
	 */
	public static List<Contact> queryNativeContactList(Context mContext, String num) {
		List<Contact> lists = new ArrayList<Contact>();
		if (TextUtils.isEmpty(num)) {
			return lists;
		}
		String mobile = AndroidUtils.formatNum(num);
		for (Contact mContact : queryPhones(mContext, null, null, null)) {
			if (mobile.equals(AndroidUtils.formatNum(mContact.phone))) {
				lists.add(mContact);
			}
		}
		return lists;
	}

	public static List<Contact> queryNativeContactListByRowId(Context mContext, int rowId) {
		return queryPhones(mContext, Phone.CONTACT_ID + " = ?", new String[] { "" + rowId }, null);
	}

	/**
	 * rowIds as ContactDBControll builds them: "('12','15')".
	 */
	public static List<Contact> queryNativeContactListByRowIds_(Context mContext, String rowIds) {
		List<String> ids = new ArrayList<String>();
		Matcher m = Pattern.compile("\\d+").matcher(rowIds == null ? "" : rowIds);
		while (m.find()) {
			ids.add(m.group());
		}
		if (ids.size() == 0) {
			return new ArrayList<Contact>();
		}
		return queryPhones(mContext, Phone.CONTACT_ID + " in (" + placeholders(ids.size()) + ")",
				ids.toArray(new String[ids.size()]), null);
	}

	/**
	 * Contact id -> its first number.
	 */
	public static Map<Integer, Contact> queryNativeContactMaps1(Context mContext) {
		Map<Integer, Contact> maps = new LinkedHashMap<Integer, Contact>();
		for (Contact mContact : queryPhones(mContext, null, null, null)) {
			if (!maps.containsKey(mContact.id)) {
				maps.put(mContact.id, mContact);
			}
		}
		return maps;
	}

	/**
	 * The name the phone book gives exactly this number, or null.
	 */
	public static String queryNameByNum(Context mContext, String num) {
		List<Contact> lists = queryPhones(mContext, Phone.NUMBER + " = ?", new String[] { num }, null);
		return lists.size() > 0 ? lists.get(0).name : null;
	}

	public static String queryNameByContactId(Context mContext, String contactId) {
		Cursor mCursor = null;
		try {
			mCursor = mContext.getContentResolver().query(Data.CONTENT_URI,
					new String[] { Data.DISPLAY_NAME }, Data.CONTACT_ID + " = ?",
					new String[] { contactId }, null);
			if (mCursor != null && mCursor.moveToFirst()) {
				return mCursor.getString(0);
			}
		} finally {
			AndroidUtils.closeCursor(mCursor);
		}
		return null;
	}

	/**
	 * The contact id of the contact that has this number (and this name, when one is given); -1
	 * when there is none.
	 */
	public static int queryRowIdByNameAndNum(Context mContext, String name, String num) {
		for (Contact mContact : queryNativeContactList(mContext, num)) {
			if (TextUtils.isEmpty(name) || name.equals(mContact.name)) {
				return mContact.id;
			}
		}
		return -1;
	}

	public static boolean isExist(Context mContext, long contactId) {
		return queryContactIds(mContext, RawContacts.CONTACT_ID + " = ?",
				new String[] { "" + contactId }).size() > 0;
	}

	/**
	 * The contact ids of every contact the phone holds.
	 */
	public static List<Integer> queryAllRawId(Context mContext) {
		return queryContactIds(mContext, null, null);
	}

	public static int delContactById(Context mContext, int contactId) {
		return mContext.getContentResolver().delete(RawContacts.CONTENT_URI,
				RawContacts.CONTACT_ID + " = ?", new String[] { "" + contactId });
	}

	/**
	 * Counts one more call to the contact.
	 */
	public static void updateTimeContacted(Context mContext, String mobile, String contactId) {
		ContentResolver resolver = mContext.getContentResolver();
		Cursor mCursor = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID,
				RawContacts.TIMES_CONTACTED }, RawContacts.CONTACT_ID + " = ?",
				new String[] { contactId }, null);
		try {
			while (mCursor != null && mCursor.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put(RawContacts.TIMES_CONTACTED, mCursor.getInt(1) + 1);
				values.put(RawContacts.LAST_TIME_CONTACTED, System.currentTimeMillis());
				resolver.update(RawContacts.CONTENT_URI, values, RawContacts._ID + " = ?",
						new String[] { mCursor.getString(0) });
			}
		} finally {
			AndroidUtils.closeCursor(mCursor);
		}
		LogUtils.debug(TAG, "[updateTimeContacted] " + mobile + " " + contactId);
	}

	public static byte[] queryContactHeaderImageById(Context mContext, String contactId) {
		return queryPhoto(mContext, Data.CONTACT_ID + " = ? and " + Data.MIMETYPE + " = ?",
				new String[] { contactId, Photo.CONTENT_ITEM_TYPE });
	}

	public static byte[] queryContactHeaderImageByPhotoId(Context mContext, String photoId) {
		return queryPhoto(mContext, Data._ID + " = ?", new String[] { photoId });
	}

	// 通话记录

	/**
	 * Writes a call of the given type ("1" incoming, "2" outgoing, "3" missed) made now.
	 */
	public static Uri insertCallLog(Context mContext, String name, String mobile, String type,
			long duration) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, mobile);
		values.put(CallLog.Calls.CACHED_NAME, name);
		values.put(CallLog.Calls.TYPE, Integer.parseInt(type));
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		values.put(CallLog.Calls.DURATION, duration);
		values.put(CallLog.Calls.NEW, 1);
		return mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	/**
	 * where is a selection the callers build, e.g. "number = '10086'".
	 */
	public static int queryCallLogCount(Context mContext, String where) {
		Cursor mCursor = null;
		try {
			mCursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[] { CallLog.Calls._ID }, where, null, null);
			return mCursor == null ? 0 : mCursor.getCount();
		} finally {
			AndroidUtils.closeCursor(mCursor);
		}
	}

	public static int delCallLogByNum(Context mContext, String num) {
		return mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				CallLog.Calls.NUMBER + " = ?", new String[] { num });
	}

	/**
	 * ids as the call log rows build them: "'12','15'".
	 */
	public static int delCallLogByIds(Context mContext, String ids) {
		List<String> lists = new ArrayList<String>();
		Matcher m = Pattern.compile("\\d+").matcher(ids == null ? "" : ids);
		while (m.find()) {
			lists.add(m.group());
		}
		if (lists.size() == 0) {
			return 0;
		}
		return mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				CallLog.Calls._ID + " in (" + placeholders(lists.size()) + ")",
				lists.toArray(new String[lists.size()]));
	}

	/**
	 * The call log, newest first, in the columns the record rows read.
	 */
	public static Cursor queryCallLogCursor(Context mContext) {
		return mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALLLOG_PROJECTION,
				null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
	}

	/**
	 * The call log, newest first, with all its columns.
	 */
	public static Cursor queryCallLogCursorAll(Context mContext) {
		return mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null,
				CallLog.Calls.DEFAULT_SORT_ORDER);
	}

	/**
	 * The calls of one type (CallLog.Calls.TYPE; 0 for all), newest first.
	 */
	public static List<CallLogs> queryCallLogList(int type, Context mContext, Handler mHandler) {
		return queryCallLogs(mContext, type == 0 ? null : CallLog.Calls.TYPE + " = " + type);
	}

	/**
	 * The calls that where selects (e.g. "number = '10086'"), newest first.
	 */
	public static List<CallLogs> queryCallLogDetailList(Context mContext, String where) {
		return queryCallLogs(mContext, where);
	}

	private static List<CallLogs> queryCallLogs(Context mContext, String where) {
		List<CallLogs> lists = new ArrayList<CallLogs>();
		Cursor mCursor = null;
		try {
			mCursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					CALLLOG_PROJECTION, where, null, CallLog.Calls.DEFAULT_SORT_ORDER);
			while (mCursor != null && mCursor.moveToNext()) {
				CallLogs mCallLogs = new CallLogs();
				mCallLogs.setId(mCursor.getInt(0));
				mCallLogs.setAddress(mCursor.getString(1));
				mCallLogs.setDate(mCursor.getLong(2));
				mCallLogs.setDuration(mCursor.getLong(3));
				mCallLogs.setPerson(mCursor.getString(4));
				mCallLogs.setType(mCursor.getInt(5));
				lists.add(mCallLogs);
			}
		} finally {
			AndroidUtils.closeCursor(mCursor);
		}
		return lists;
	}

	private static List<Contact> queryPhones(Context mContext, String selection, String[] args,
			boolean[] isRun) {
		List<Contact> lists = new ArrayList<Contact>();
		ContentResolver resolver = mContext.getContentResolver();
		Map<Integer, Integer> versions = new HashMap<Integer, Integer>();
		Cursor mCursor = null;
		try {
			mCursor = resolver.query(RawContacts.CONTENT_URI, new String[] {
					RawContacts.CONTACT_ID, RawContacts.VERSION }, null, null, null);
			while (mCursor != null && mCursor.moveToNext()) {
				versions.put(mCursor.getInt(0), mCursor.getInt(1));
			}
			AndroidUtils.closeCursor(mCursor);
			mCursor = resolver.query(Phone.CONTENT_URI, PHONE_PROJECTION, selection, args,
					Phone.DISPLAY_NAME + " asc");
			while (mCursor != null && mCursor.moveToNext()) {
				if (isRun != null && isRun.length > 0 && !isRun[0]) {
					break;
				}
				Contact mContact = new Contact();
				mContact.id = mCursor.getInt(0);
				mContact.name = mCursor.getString(1);
				mContact.phone = mCursor.getString(2);
				mContact.lookupkey = mCursor.getString(3);
				mContact.photoId = mCursor.getString(4);
				mContact.photothumb = mCursor.getString(5);
				mContact.photourl = mCursor.getString(6);
				mContact.frequency = mCursor.getInt(7);
				Integer version = versions.get(mContact.id);
				mContact.version = version == null ? 0 : version;
				lists.add(mContact);
			}
		} catch (Exception e) {
			LogUtils.error(TAG, "[queryPhones]", e);
		} finally {
			AndroidUtils.closeCursor(mCursor);
		}
		return lists;
	}

	private static List<Integer> queryContactIds(Context mContext, String selection, String[] args) {
		List<Integer> lists = new ArrayList<Integer>();
		Cursor mCursor = null;
		try {
			mCursor = mContext.getContentResolver().query(RawContacts.CONTENT_URI,
					new String[] { RawContacts.CONTACT_ID }, selection, args, null);
			while (mCursor != null && mCursor.moveToNext()) {
				if (!lists.contains(mCursor.getInt(0))) {
					lists.add(mCursor.getInt(0));
				}
			}
		} finally {
			AndroidUtils.closeCursor(mCursor);
		}
		return lists;
	}

	private static byte[] queryPhoto(Context mContext, String selection, String[] args) {
		Cursor mCursor = null;
		try {
			mCursor = mContext.getContentResolver().query(Data.CONTENT_URI,
					new String[] { Photo.PHOTO }, selection, args, null);
			if (mCursor != null && mCursor.moveToFirst()) {
				return mCursor.getBlob(0);
			}
		} finally {
			AndroidUtils.closeCursor(mCursor);
		}
		return null;
	}

	private static String placeholders(int count) {
		StringBuilder mBuilder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			mBuilder.append(i == 0 ? "?" : ",?");
		}
		return mBuilder.toString();
	}
}
