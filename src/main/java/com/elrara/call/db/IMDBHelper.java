/*
 * Opens the instant-messaging SQLite database, whose file name comes from IMConst.getDBName. It
 * holds four tables: messages, call records, friends and friend search records. Any version change
 * drops all four tables and recreates them empty. Static encodeValue and decodeValue URL-encode
 * text in UTF-8. mObject_ is a package-wide lock that FriendDBImpl synchronises on.
 */
package com.elrara.call.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrara.call.IMConst;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 即时通讯本地数据存储统配表
 */
public class IMDBHelper extends SQLiteOpenHelper {
	protected static final String PARENT_TAG = "IMDBHelper";
	protected static final String MSG_TABLE_NAME = "msg";
	protected static final String CALL_TABLE_NAME = "call";
	protected static final String FRIEND_TABLE_NAME = "friend";
	protected static final String SEARCH_FRIEND_TABLE_NAME = "record_friend";
	/**
	 * Single shared lock for the package, so it is static and created once per process.
	 */
	protected static final Object mObject_ = new Object();
	
	private static final String DB_NAME = "contact_im.db";// 数据库文件名
	/**
	 * Raising this number makes onUpgrade run, which discards every stored message, call, friend
	 * and search record.
	 */
	private static final int DB_VERSION = 11;
	
	/**
	 * The column defaults are written as '0' and '1', but SQLite's INTEGER affinity stores them as
	 * numbers, so new rows get 0 and sendStatus gets 1.
	 */
	private static final String CRETAE_TABLE_MSG = "create table if not exists "
				+ MSG_TABLE_NAME
				+ "(_id integer primary key autoincrement,"
				+ "ninckname text,"
				+ "sign text,"
				+ "content text,"
				+ "account text,"
				+ "head text,"
				+ "date text,"
				+ "new integer default '0',"
				+ "type integer default '0'," 	// 消息类型
				+ "come integer default '0',"
				+ "time text,"
				+ "sendStatus integer default '1',"
				+ "lat double," 		// 纬度
			    + "lng double)"; // 经度
	
	/**
	 * The declared type long matches none of SQLite's affinity keywords, so duration gets NUMERIC
	 * affinity.
	 */
	private static final String CREATE_TABLE_CALL = "create table if not exists "
		+ CALL_TABLE_NAME
		+ "(_id integer primary key autoincrement,"
		+ "name text,"
		+ "num text," 	
	    + "head text," 
		+ "duration long,"
		+ "date text,"
		+ "type integer default '0',"
		+ "new integer default'0')";
	
	private static final String CREATE_TABLE_FRIEND = "create table if not exists "
		+ FRIEND_TABLE_NAME
		+ "(_id integer primary key autoincrement,"
		+ "ninckname text,"			
		+ "sign text,"   
		+ "num text,"
		+ "head text,"    
		+ "firstletter text,"
		+ "relationId integer,"
		+ "status integer default '0'," 	//好友状态
		+ "sex integer default '0'," 		
		+ "age integer default '0'," 	
		+ "province text,"
		+ "city text,"
		+ "online long,"
		+ "lat double,"
		+ "lng double)";
	
	
	private static final String CREATE_TABLE_SEARCH_FRIEND = "create table if not exists "
		+ SEARCH_FRIEND_TABLE_NAME
		+ "(_id integer primary key autoincrement,"
		+ "account text,"
		+ "relationId integer,"
		+ "nickename text,"			
		+ "content text,"   
		+ "date text,"    
		+ "head text,"
		+ "status integer default '0'," 	
		+ "invite integer default '0'," 	
		+ "sex integer default '0'," 		
		+ "age integer default '0'," 	
		+ "province text,"
		+ "city text,"
		+ "sign text)";
	
	public IMDBHelper(Context context) {
		this(context, IMConst.getDBName(context), null, DB_VERSION);
	}

	public IMDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Each statement uses "if not exists", so onUpgrade can call this after its drops and a
	 * repeated call does not fail.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CRETAE_TABLE_MSG);
		db.execSQL(CREATE_TABLE_CALL);
		db.execSQL(CREATE_TABLE_FRIEND);
		db.execSQL(CREATE_TABLE_SEARCH_FRIEND);
	}

	/**
	 * Both version numbers are ignored: an upgrade from any older version drops and rebuilds the
	 * same four tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + MSG_TABLE_NAME);
		db.execSQL("drop table if exists " + CALL_TABLE_NAME);
		db.execSQL("drop table if exists " + FRIEND_TABLE_NAME);
		db.execSQL("drop table if exists " + SEARCH_FRIEND_TABLE_NAME);
		onCreate(db);
	}

	/**
	 * URLEncoder编码
	 * @param paramValue
	 * @return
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
	 * URLDecoder解码
	 * @param paramValue
	 * @return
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
