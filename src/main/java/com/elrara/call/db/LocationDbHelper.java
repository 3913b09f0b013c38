/*
 * Caches location records for phone numbers (location text, register flag, nick and image) in one
 * table of a separate database file. A singleton built on the application context handles every
 * read and write while holding its own lock. The two save methods store one row per mobile by
 * deleting and then inserting inside a transaction. getLocations reads the whole table into a map
 * keyed by mobile. Each method that opens the database closes it before returning normally.
 */
package com.elrara.call.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.server.model.LocationInfoModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 位置信息缓存到本地数据库
 */
public class LocationDbHelper extends SQLiteOpenHelper {
	// 数据库文件名
	private static final String DB_NAME = "domicall";
	/**
	 * onUpgrade checks only the new version against 2 and 3. With version 4 neither branch runs,
	 * so an upgrade to 4 leaves the table as it is.
	 */
	private static final int DB_VERSION = 4;
	protected static String DOMICALL_LOCATION_TABLE_NAME = "domicall_location";
	private static LocationDbHelper mDbHelper;
	
	/**
	 * Shared by all calls on the same instance; the singleton from getInstance is one such
	 * instance.
	 */
	private Object mObject = new Object();
	public static LocationDbHelper getInstance(Context context){
		synchronized (LocationDbHelper.class) {
			if(mDbHelper == null)
				mDbHelper = new LocationDbHelper(context.getApplicationContext());
			return mDbHelper;
		}
	}
	
	private LocationDbHelper(Context context) {
		this(context, DB_NAME, null, DB_VERSION);
	}

	public LocationDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Column order is id, mobile, location, register, nick, image. Both inserts rely on this order
	 * through "values (null,?,?,?,?,?)", and getLocations reads columns 1 to 5 by position.
	 */
	private static String CREATE_LOCATION_TABLE = "create table if not exists "
		+ DOMICALL_LOCATION_TABLE_NAME
		+ "(id integer primary key autoincrement,"
		+ "mobile text,"
		+ "location text,"
		+ "register integer default'0',"
		+ "nick text,"
		+ "image text)";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_LOCATION_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int version) {
		if(version == 2){
			db.execSQL(CREATE_LOCATION_TABLE);
		}
		
		if(version == 3){
			db.execSQL("drop table if exists " + DOMICALL_LOCATION_TABLE_NAME);
			db.execSQL(CREATE_LOCATION_TABLE);
		}
	}
	
	/**
	 * A null argument does nothing. Otherwise each valid entry replaces the stored row for its
	 * mobile, and everything runs in a single transaction.
	 */
	public void saveLocations(LocationInfoModel infos) throws Exception{
		System.out.println("[saveLocations]>>>>>>>>>>>>....");
		synchronized (mObject) {
			if(infos != null){
				SQLiteDatabase database = this.getWritableDatabase();
				database.beginTransaction();
				List<LocationInfoModel> list_info = infos.getLists();
				if(list_info != null && list_info.size() > 0){
					for(LocationInfoModel info : list_info){
						String mobile = info.getMobile();
						// Entries whose location is empty or contains the text "null" anywhere are
						// skipped, and any row already stored for them is kept.
						if(!TextUtils.isEmpty(info.getLocation()) && !info.getLocation().contains("null")){
							// Once the mobile's location is stored, its entry in
							// BootApp.mapTempLocations is removed.
							if(BootApp.mapTempLocations.containsKey(mobile))
								BootApp.mapTempLocations.remove(mobile);
							// Deleting before inserting keeps at most one row per mobile. The
							// mobile is stored as given, without the AndroidUtils.formatNum step
							// that saveOneLocation applies.
							database.execSQL("delete from "+ DOMICALL_LOCATION_TABLE_NAME +" where mobile =?",
									new Object[] { String.valueOf(mobile) });
							// String.valueOf turns a null nick or image into the text "null",
							// which getLocations later returns as that string.
							database.execSQL("insert into " + DOMICALL_LOCATION_TABLE_NAME
									+ " values (null,?,?,?,?,?)",
									new Object[] { String.valueOf(mobile),
											String.valueOf(info.getLocation()),
											String.valueOf(info.getRegister()),
											String.valueOf(info.getNick()),
											String.valueOf(info.getImage()) });
						}
					}
				}
				// This empties the caller's list after saving, so the model passed in no longer
				// holds its entries.
				if(list_info != null)
					list_info.clear();
				database.setTransactionSuccessful();
				database.endTransaction();
				database.close();
			}
		}
	}
	
	/**
	 * Builds a map from the mobile column to a model holding register, location, nick and image.
	 * If two rows share a mobile, the later row read overwrites the earlier one.
	 */
	public Map<String,LocationInfoModel> getLocations() throws Exception{
		synchronized (mObject) {
			Map<String,LocationInfoModel> map_info = new HashMap<String, LocationInfoModel>();
			SQLiteDatabase database = this.getReadableDatabase();
			Cursor cursor = database.rawQuery("select * from " + DOMICALL_LOCATION_TABLE_NAME, null);
			if(cursor != null){
				while(cursor.moveToNext()){
					LocationInfoModel info = new LocationInfoModel();
					info.setRegister(cursor.getInt(3));
					info.setLocation(cursor.getString(2));
					info.setNick(cursor.getString(4));
					info.setImage(cursor.getString(5));
					map_info.put(cursor.getString(1), info);
				}
				cursor.close();
			}
			// The database is closed after each read, so the next call opens it again.
			database.close();
			return map_info;
		}
	}
	
	/**
	 * 保存一条位置信息
	 * @param info
	 */
	public void saveOneLocation(LocationInfoModel info) throws Exception{
		
		// Saves a single record the same way saveLocations does. The mobile passes through
		// AndroidUtils.formatNum for both the delete and the insert, so the match uses the
		// formatted number.
		synchronized (mObject) {
			if(info != null ){
				if(!TextUtils.isEmpty(info.getLocation()) && !info.getLocation().contains("null")){
					SQLiteDatabase database = this.getWritableDatabase();
					database.beginTransaction();
					database.execSQL("delete from "+ DOMICALL_LOCATION_TABLE_NAME +" where mobile =?",
							new Object[] { String.valueOf(AndroidUtils.formatNum(info.getMobile())) });
					database.execSQL("insert into " + DOMICALL_LOCATION_TABLE_NAME
							+ " values (null,?,?,?,?,?)",
							new Object[] { String.valueOf(AndroidUtils.formatNum(info.getMobile())),
									String.valueOf(info.getLocation()),
									String.valueOf(info.getRegister()),
									String.valueOf(info.getNick()),
									String.valueOf(info.getImage()) });
					database.setTransactionSuccessful();
					database.endTransaction();
					database.close();
				}
			}
		}
		
	}
}
