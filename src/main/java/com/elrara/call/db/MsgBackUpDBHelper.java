/*
 * Stores one URL-encoded text value per account in a single "backup" table, in a database whose
 * file name comes from IMConst.getDBName_MsgBackUp. A singleton built on the application context
 * runs reads and writes while holding its own lock. setValueAboutAccount writes with "replace
 * into", so a later write for the same key overwrites the earlier one. getValueByAccount returns
 * the decoded value, or "" when no row exists. Any version change drops the table and recreates
 * it.
 */
package com.elrara.call.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrara.call.IMConst;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class MsgBackUpDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "MsgBackUpDBHelper";
	//备份表的名称
	private static final String BACKUP_TABLE_NAME = "backup";
	//创建备份表的sql语句
	private static final String CREATE_TABLE_BACKUP = "create table if not exists " + BACKUP_TABLE_NAME
			+ "(key_ text primary key,value text)";
	private Object mObject = new Object();
	private static MsgBackUpDBHelper mMsgBackUpDBHelper = null;
	
	//单例
	public static MsgBackUpDBHelper getInstance(Context context){
		synchronized (MsgBackUpDBHelper.class) {
			if(mMsgBackUpDBHelper == null)
				mMsgBackUpDBHelper = new MsgBackUpDBHelper(context.getApplicationContext());
			return mMsgBackUpDBHelper;
		}
	}
	
	public MsgBackUpDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public MsgBackUpDBHelper(Context context) {
		// The version is fixed at 11; changing it runs onUpgrade, which empties the backup table.
		this(context, IMConst.getDBName_MsgBackUp(context), null, 11);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_BACKUP);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		db.execSQL("drop table if exists " + BACKUP_TABLE_NAME);
		onCreate(db);
	}
	
	/**
	 * 以account为关键字存储value到备份表
	 * @param account
	 * @param value
	 */
	public void setValueAboutAccount(String account,String value){
		// The value is logged before encoding, as the caller passed it.
		LogUtils.debug(TAG, "[setValueAboutAccount] "+value);
		synchronized (mObject) {
			SQLiteDatabase database = this.getWritableDatabase();
			String sql = "replace into " + BACKUP_TABLE_NAME +"(key_,value) values(?,?)";
			// A null account is stored under the key "null". A null value is stored as "" by
			// encodeValue.
			database.execSQL(sql, new Object[] { String.valueOf(account), encodeValue(value) });
		}
	}
	
	public String getValueByAccount(String account){
		String value = "";
		synchronized (mObject) {
			SQLiteDatabase database = this.getReadableDatabase();
			Cursor cursor = database.query(BACKUP_TABLE_NAME, new String[] { "value" }, "key_=?",
					new String[] { account }, null, null, null);
			// When there is no matching row, the result is the initial "" and the cursor is closed
			// first.
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null)
					cursor.close();
				return value;
			}
			if (cursor.moveToFirst()) {
					// A stored "" decodes to "", so a value saved as null and a missing key both
					// produce "".
					value = decodeValue(cursor.getString(cursor
							.getColumnIndex("value")));
			}
			
			AndroidUtils.closeCursor(cursor);
			
		}
		
		return value;
	}
	
	/**
	 * Same as IMDBHelper.encodeValue: null gives "", and "a b" gives "a+b".
	 */
	public static String encodeValue(String paramValue) {
		String result = paramValue;
	    if( paramValue == null )
	    	result = "";
	    else{
	      try {
	    	  result = URLEncoder.encode(paramValue,"UTF-8");
	      } catch (UnsupportedEncodingException e) {
	    	  e.printStackTrace();
	      } 
	    }
	    return result;
	}
	
	/**
	 * Same as IMDBHelper.decodeValue: null gives "", and a malformed % sequence throws
	 * IllegalArgumentException without being caught here.
	 */
	public static String decodeValue(String paramValue) {
		String result = paramValue;
	    if( paramValue == null )
	    	result = "";
	    else{
	      try {
	    	  result = URLDecoder.decode(paramValue,"UTF-8");
	      } catch (UnsupportedEncodingException e) {
	    	  e.printStackTrace();
	      } 
	    }
	    return result;
	}

}
