/*
 * Keeps a local SQLite table of phone contacts. Each row carries search keys derived from the
 * contact's name: quanpin and jianpin strings and their keypad-digit forms, quanpin_num and
 * jianpin_num. init empties the table and refills it in one transaction from a Contact list, using
 * either HanziToPinyin tokens or a character-to-readings map; the map path writes one row per
 * combination of readings. The query methods filter with LIKE on mobile, name and the derived
 * columns, then collapse the results to one row per mobile. queryAllContacts also updates the
 * static version map in OringinalDBOperator, which it uses to flag changed contacts. syncContact
 * reconciles the table with the native contact map, and init, getUserInfo, syncContact and sync
 * close the helper's database when they finish.
 */
package com.elrara.call.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elrara.call.comm.ErrorLogic;
import com.elrara.call.comm.SettingPreference_;
import com.elrara.call.comm.manager.Han2CodeManager;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.db.model.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import libcore.icu.HanziToPinyin;

/** 
 * 通过这个类可以创建不同的table,也可以对已有table进行增删改查 
 */  
class ContactDBHelper extends SQLiteOpenHelper {  
  
	private static final String TAG = "ContactDBHelper";
	
    private static final String CONTACT_DB = "contact.db";  
  
    private static ContactDBHelper mContactDBHelper ;
    
    /**
     * Set from the constructor's context and used only by onUpgrade to reach the row-id
     * preferences.
     */
    private Context mContext ;
    
    /**
     * Changing this number runs onUpgrade or onDowngrade, and both drop and recreate both tables,
     * so every stored row is lost.
     */
    private final static int VERSION = 8;  
    /**
     * Uses the fixed file name contact.db, the current VERSION and the default cursor factory.
     */
    public ContactDBHelper(final Context context) {  
        this(context, CONTACT_DB, null, VERSION);  
    } 
    
  
    public ContactDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,  
            int version) {  
        super(context, name, factory, version);  
		if (mContext == null) {
			this.mContext = context;
		}
    }  
    
    /**
     * The version column is declared text, but insertVersion writes digit strings and
     * getVersionInfos reads them back with getInt.
     */
    private static final String createVersionTable = "create table if not exists version(id integer primary key autoincrement,rowid integer,version text)";
    
    /**
     * A single contact (rowid) may own several rows, one per combination of readings. The
     * quanpin_old and quanpin_numold columns have no declared type.
     */
    private static final String createContactTable = "create table if not exists contact(_id integer primary key autoincrement,name text,mobile text,lookup text,jianpin text,quanpin text,number text,version integer,quanpin_num text,jianpin_num text,priority integer,rowid integer,quanpin_old,quanpin_numold,orderby text,photoid text,photothumb text,photouri text)";

    @Override  
    public void onCreate(SQLiteDatabase db) {  
        db.execSQL(createContactTable);  
        db.execSQL(createVersionTable);
    }  
    
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists contact");
		db.execSQL(createContactTable);
		db.execSQL("drop table if exists version");
		db.execSQL(createVersionTable);
		if (mContext != null) {

			Map<Long, Long> maps = SettingPreference_.getHuiboRowIds(mContext);
			if (maps == null) {
				maps = new HashMap<Long, Long>();
			}
			maps.put(SettingPreference_.getHuiboRowId(mContext),(long) 0);
			
			SettingPreference_.setHuiboRowIds(mContext,maps);
		}
	}

	@Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists contact");
		db.execSQL(createContactTable);
		db.execSQL("drop table if exists version");
		db.execSQL(createVersionTable);
	}

	
	/**
	 * Passing null for id lets autoincrement assign it. rowid and version are written as quoted
	 * digit strings.
	 */
	public void insertVersion(SQLiteDatabase db,int rowid,int version){
		db.execSQL("insert into version values(null,'"+rowid+"','"+version+"')");
	}

	/**
	 * Returns the mobiles joined with a trailing comma, one per rowid because of group by, with
	 * higher priority first. A number is left out when its formatNum form is a key in maps, but
	 * the raw stored value is the one appended. Example: mobiles A and B, with B in maps, gives
	 * "A,". The database is closed at the end.
	 */
	public String getUserInfo(Map<String, Object> maps){
		SQLiteDatabase db = getReadableDatabase() ;
		Cursor mCursor = db.rawQuery("select mobile from contact where 1=1 group by rowid order by  priority desc ", null);
		StringBuffer mStringBuffer = new StringBuffer();
		while (mCursor.moveToNext()) {
			if (!maps
					.containsKey(AndroidUtils
							.formatNum(mCursor.getString(0)))) {
				mStringBuffer.append(mCursor.getString(0));
				mStringBuffer.append(",");
			}
		}
		AndroidUtils.closeCursor(mCursor);
		db.close();
		return mStringBuffer.toString();
	}
	
	/**
	 * Removes every row of the contact, because one contact can span several rows.
	 */
	public void deleteByRowId(SQLiteDatabase db,int rowid){
		db.execSQL("delete from contact where rowid='"+rowid+"'");
	}
	
	/**
	 * Reads from the contact table and keys each entry by the rowid as a string. When a contact
	 * has several rows, later puts overwrite earlier ones with the same key. The result is null
	 * only when the cursor is null.
	 */
	public Map<String,Integer> getVersionInfos_New(SQLiteDatabase db){
		Map<String, Integer> maps = null;
		Cursor mCursor = db.rawQuery("select rowid,version from contact", null);
		if (mCursor != null) {
			maps = new HashMap<String, Integer>();
			while (mCursor.moveToNext()) {
				maps.put(""+mCursor.getInt(0), mCursor.getInt(1));
			}
			AndroidUtils.closeCursor(mCursor);
			return maps;
		}
		return maps;	
	}
	
	/**
	 * Reads columns 1 and 2 of select *, which are rowid and version by the create statement's
	 * column order. Reordering that table's columns would break this method.
	 */
	public Map<String,Integer> getVersionInfos(SQLiteDatabase db){
		Map<String, Integer> maps = null;
		Cursor mCursor = db.rawQuery("select * from version", null);
		if (mCursor != null) {
			maps = new HashMap<String, Integer>();
			while (mCursor.moveToNext()) {
				maps.put(""+mCursor.getInt(1), mCursor.getInt(2));
			}
			AndroidUtils.closeCursor(mCursor);
			return maps;
		}
		return maps;
	}
	
	public void updateVersionById(SQLiteDatabase db,int rowid,int version){
		db.execSQL("update version set version='"+version+"' where rowid ='"+rowid+"'");
	}
	
	/**
	 * Adds one to priority on every row whose mobile equals num exactly. Inserts store mobile as
	 * formatNum output, so num must match that form to hit any row.
	 */
	public void moditifyContactTimes(String num){
		getWritableDatabase().execSQL("update contact set priority=priority+1 where mobile = ?", new Object[]{num});
	}
	
	/**
	 * Maps uppercase letters to telephone keypad digits. Only uppercase keys exist, so lowercase
	 * letters are not converted by lookups that skip toUpperCase. Example: ZHANG becomes 94264.
	 */
	public static Map<String, String> mapCharNum = new HashMap<String, String>();
	static{ 
	    mapCharNum.put("A", "2" );
	    mapCharNum.put("B", "2" );
	    mapCharNum.put("C", "2" );
	    mapCharNum.put("D", "3" );
	    mapCharNum.put("E", "3" );
	    mapCharNum.put("F", "3" );
	    mapCharNum.put("G", "4" );
	    mapCharNum.put("H", "4" );
	    mapCharNum.put("I", "4" );
	    mapCharNum.put("J", "5" );
	    mapCharNum.put("K", "5" );
	    mapCharNum.put("L", "5" );
	    mapCharNum.put("M", "6" );
	    mapCharNum.put("N", "6" );
	    mapCharNum.put("O", "6" );
	    mapCharNum.put("P", "7" );
	    mapCharNum.put("Q", "7" );
	    mapCharNum.put("R", "7" );
	    mapCharNum.put("S", "7" );
	    mapCharNum.put("T", "8" );
	    mapCharNum.put("U", "8" );
	    mapCharNum.put("V", "8" );
	    mapCharNum.put("W", "9" );
	    mapCharNum.put("X", "9" );
	    mapCharNum.put("Y", "9" );
	    mapCharNum.put("Z", "9" );
	}
	/**
	 * The delete runs before the transaction begins, so it is committed on its own. If an insert
	 * then throws, the transaction ends without success: the inserts roll back, the table stays
	 * empty, and the initcontact flag is not set. Elapsed time is logged either way.
	 */
	public void init(Context mContext,Map<String, String>mapspinyin,List<Contact> lists,Map<Long, Long> maps,String deleteNums){
		long time = System.currentTimeMillis() ;
		SQLiteDatabase db = getWritableDatabase();
		db.delete("contact", null, null);
		db.beginTransaction();
		try {
			// The contact whose id equals this value is skipped by the map-driven insertContact.
			int delete_rowId = (int) SettingPreference_
					.getHuiboRowId(mContext);
			insertContact(mContext,mapspinyin,db, lists, delete_rowId,maps,deleteNums);
			db.setTransactionSuccessful();
			db.endTransaction();
			
			db.close();
			System.gc();
			// The flag is stored in a preferences file named after the package plus initcontact,
			// and it is written only after a successful commit.
			SharedPreferences mSharedPreferences =  mContext.getSharedPreferences(mContext.getPackageName()+"initcontact", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mSharedPreferences.edit() ;
			editor.putBoolean("initcontact", true);
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
			if (db.isOpen()) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		} finally {
			ErrorLogic.getInstance().writeDebug(mContext, "[init time :]"+(System.currentTimeMillis()-time)) ;
			LogUtils.print("[init time :]", ""+(System.currentTimeMillis()-time));
		}
	}

	
	/**
	 * Replaces each character found in mapCharNum with its digit and copies every other character
	 * unchanged. Example: LI becomes 54, while a lowercase li stays li.
	 */
	private  String getNum(String str) {
		String result = "";
		for (int i = 0; i < str.length(); i++) {
			if (mapCharNum.containsKey(""+str.charAt(i))) {
				result += mapCharNum.get(""+str.charAt(i));
			} else {
				result += str.charAt(i);
			}
		}
		return result;
	}
	
	/**
	 * Token path, used when no reading map is given. It writes exactly one row per contact that
	 * has a phone and yields at least one token. An empty name falls back to the phone number, and
	 * spaces are removed before conversion.
	 */
	public void insertContact(Context mContext,SQLiteDatabase db,List<Contact> lists){
		String quanpin = "", jianpin = "", quanpin_num = "", jianpin_num = "", name;
		String quanpinold="",quanpinnumold ="" ;
		List<HanziToPinyin.Token> lsTk = null;
		for (Contact mContact : lists) {
			if(TextUtils.isEmpty(mContact.getPhone()))continue ;
			name = mContact.name;
			if (TextUtils.isEmpty(name)) {
				name = mContact.getPhone() ;
			}
			LogUtils.print("[insertContact_]", name);
			name = name.replace(" ", "");
			try {
				// An empty or null token list writes no row for this contact.
				lsTk = HanziToPinyin.getInstance().get(name);
				if (lsTk != null && lsTk.size() != 0) {
					
					for (HanziToPinyin.Token mToken : lsTk) {
						// type 2 marks a pinyin token
						if (mToken.type == 2) {
							// Example with uppercase targets ZHANG and SAN: quanpin ZHANGSAN,
							// jianpin ZS, quanpin_num 94264726, jianpin_num 97, quanpin_old "ZHANG
							// SAN " with a trailing space.
							quanpin += mToken.target;
							jianpin += mToken.target.charAt(0);
							quanpin_num += getNum(mToken.target);
							jianpin_num += getNum(mToken.target).charAt(0);
							quanpinold += mToken.target+" " ;
							quanpinnumold+=getNum(mToken.target)+" ";
						} else {
							// Other tokens are copied verbatim into all six accumulators, so
							// digits and latin text stay searchable as they are.
							quanpin += mToken.target;
							jianpin += mToken.target;
							quanpin_num += mToken.target;
							jianpin_num += mToken.target;
							quanpinold +=mToken.target+" " ;
							quanpinnumold+=mToken.target+" ";
						}
					}
					
					// orderby is the first jianpin character when its code is below '[', which
					// covers digits, uppercase letters and lower punctuation. Anything else
					// becomes "0". Example: Z stays Z, while lowercase a, code 97, becomes 0.
					char b = jianpin.charAt(0);
					String temp = "" ;
					if(b >= '\0' && b < '[') {
						temp = b+"" ;
					}else{
						temp= "0" ;
					}
					
					// name is stored in its toHtml form. mobile and number both hold formatNum of
					// the phone, priority takes frequency, and rowid takes the contact id.
					db.execSQL("insert into contact(name,mobile,lookup,jianpin,quanpin,number,version,quanpin_num,jianpin_num,priority,rowid,quanpin_old,quanpin_numold,orderby,photoid,photothumb,photouri) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
							new Object[]{"" + AndroidUtils.toHtml(name), "" + AndroidUtils.formatNum(mContact.phone), "" + mContact.lookupkey, jianpin, quanpin,
									"" + AndroidUtils.formatNum(mContact.phone), "" + mContact.version, quanpin_num, jianpin_num, "" + mContact.frequency, "" + mContact.id,
									quanpinold, quanpinnumold, temp, "" + mContact.photoId, "" + mContact.photothumb, "" + mContact.photourl});
					// Clears the accumulators only after an insert, so the next contact starts
					// from empty strings.
					quanpin_num = jianpin_num = quanpin = jianpin = quanpinold = quanpinnumold ="" ;
				}
				
			} catch (Exception e) {
				// A failure affects only this contact. It is logged under its name, or its phone
				// when the name is empty, and the loop continues.
				e.printStackTrace();
				if (TextUtils.isEmpty(name)) {
					ErrorLogic.getInstance().writeError(mContext, new Exception(mContact.getPhone()));
				}else{
					ErrorLogic.getInstance().writeError(mContext, new Exception(name));
				}
			}finally{
				if (lsTk != null) {
					lsTk.clear();
					lsTk = null ;
				}
			}
		}
		
	}
	
	/**
	 * Map path: a null mapspinyin delegates to the token path. Otherwise a contact is skipped when
	 * its id is a key in maps, its phone is empty, its phone occurs anywhere in deleteNumss as a
	 * substring, or its id equals delete_rowId. Each character's comma-separated readings are
	 * crossed with those of the characters before it, and each combination becomes one row.
	 */
	public void insertContact(Context mContext,Map<String, String>mapspinyin,SQLiteDatabase db,List<Contact> lists,int delete_rowId,Map<Long, Long> maps,String deleteNumss) {
		String name_temp ="", quanpin = "", jianpin = "", quanpin_num = "", jianpin_num = "", name ,strs_pin,strs_num;
		String strs_pinold = "", strs_numold = "";
		if (lists != null) {
			String[] oper_quanpin, oper_jianpin, oper_quanpin_num, oper_jianpin_num, oper_quanpinold, oper_quanpin_numold;
			String[] oper_cquanpin, oper_cnum;
			StringBuffer mStringBuffer = new StringBuffer();
			if (mapspinyin == null) {
				insertContact(mContext,db,lists);
			}else{
			if (deleteNumss == null) {
				deleteNumss="" ;
			}
			for (Contact mContact : lists) {
				if (maps != null) {
					if (maps.containsKey((long) mContact.id)) {
						LogUtils.debug(TAG, "[delete contactid ] "+mContact.id);
						continue ;
					}
				}
				
				quanpin = "";
				jianpin = "";
				quanpin_num = "";
				jianpin_num = "";
				strs_pinold = "";
				strs_numold = "";
				name = mContact.name;
				// The trimmed name is checked only after these skips, so skipped contacts are
				// never converted.
				if (TextUtils.isEmpty(mContact.getPhone()) || deleteNumss.contains(mContact.getPhone()) || mContact.getId() == delete_rowId) continue ;
				if (name != null) name = name.replace(" ", "");
				if (TextUtils.isEmpty(name)) {
					name = mContact.getPhone() ;
				}
				try {
					name_temp = "" ;
					name = name.replace(" ", "");
					if(!TextUtils.isEmpty(name)){
						for (int i = 0; i < name.length(); i++) {
							// The buffer holds the digit form of one character's readings, so it
							// is reset for each character.
							mStringBuffer.setLength(0) ;
							// For a mapped character, every letter of its readings is converted
							// through mapCharNum. Commas pass through, so strs_num keeps the same
							// comma layout as strs_pin: le,yue becomes 53,983.
							if (mapspinyin.containsKey(name.charAt(i) + "")) {
								name_temp += name.charAt(i);
								strs_pin = mapspinyin.get(name.charAt(i)+"");
								for (int p = 0; p < strs_pin.length(); p++) {
									if (mapCharNum.containsKey((""+strs_pin.charAt(p)).toUpperCase())) {
										mStringBuffer.append(mapCharNum.get((""+strs_pin.charAt(p)).toUpperCase()));
									}else{
										mStringBuffer.append((strs_pin.charAt(p) +"").toUpperCase());
									}
								}
								strs_num = mStringBuffer.toString() ;
							} else {
								// An unmapped character gives a single reading: its toHtml form in
								// uppercase, plus its keypad digit when that is a single letter.
								int c = name.charAt(i) ;
								// a single quote is doubled so it stays valid inside the SQL literal
								if (c == '\'') {
									strs_pin = "''" ;
									name_temp += "''" ;
									strs_num = "''" ;
								}else{
									name_temp += name.charAt(i) ;
									strs_pin = (AndroidUtils.toHtml(name.charAt(i) +"")).toUpperCase() ;
									if (mapCharNum.containsKey(strs_pin)) {
										strs_num = mapCharNum.get(strs_pin) ;
									}else{
										strs_num = strs_pin ;	
									}
								}
								
							}
							// A character whose reading is empty adds nothing to any accumulator.
							if (!TextUtils.isEmpty(strs_pin)) {
								// The first contributing character seeds all six accumulators
								// directly.
								if (quanpin.equals("")) {
									quanpin += strs_pin;
									quanpin_num += strs_num;
									strs_pinold += strs_pin;
									strs_numold += strs_num;
									// When there are several readings, jianpin and jianpin_num get
									// one comma-terminated entry per reading. Example: le,yue
									// gives l,y, and 5,9,.
									if (quanpin.contains(",")) {
										oper_quanpin = quanpin.split(",");
										oper_quanpin_num = quanpin_num.split(",");
										for (int j = 0; j < oper_quanpin.length; j++) {
											if (oper_quanpin[j].charAt(0) == '\'') {
												jianpin += "'',";	
											}else{
												jianpin += oper_quanpin[j].charAt(0)+ ",";
											}
											if (oper_quanpin_num[j].charAt(0) == '\'') {
												jianpin_num += "'',";
											}else{
												jianpin_num += oper_quanpin_num[j].charAt(0) + ",";
											}
											
										}
									} else {
										// With a single reading no comma is added, so later
										// characters take the index-0 branch below.
										if (strs_pin.charAt(0) == '\'') {
											jianpin += "''";	
										}else{
											jianpin += strs_pin.charAt(0);
										}
										if (strs_num.charAt(0) == '\'') {
											jianpin_num += "''";
										}else{
											jianpin_num += strs_num.charAt(0);
										}
									}
								} else {
									// A comma means several combinations already exist. Each one
									// is split out and extended, and all accumulators are rebuilt
									// from empty.
									if (quanpin.contains(",")) {
										oper_quanpin = quanpin.split(",");
										oper_quanpinold = strs_pinold.split(",");
										oper_jianpin = jianpin.split(",");
										oper_quanpin_num = quanpin_num.split(",");
										oper_quanpin_numold = strs_numold
												.split(",");
										oper_jianpin_num = jianpin_num
												.split(",");

										quanpin = "";
										jianpin = "";
										strs_pinold = "";
										strs_numold = "";
										quanpin_num = "";
										jianpin_num = "";

										// This is a cross product: existing combinations times new
										// readings. For example, 2 readings followed by 3 gives 6
										// rows. The old strings join readings with a space, and
										// the jianpin entries take each new reading's first
										// character.
										if (strs_pin.contains(",")) {
											oper_cquanpin = strs_pin.split(",");
											oper_cnum = strs_num.split(",");
											for (int j = 0; j < oper_quanpin.length; j++) {
												// Entries left empty by the split are skipped, so
												// they never become rows.
												if (TextUtils.isEmpty(oper_quanpin[j])) continue ;
												for (int m = 0; m < oper_cquanpin.length; m++) {
													if (TextUtils.isEmpty(oper_cquanpin[m]))continue ;
													quanpin += oper_quanpin[j]
															+ oper_cquanpin[m] + ",";
													strs_pinold += oper_quanpinold[j]
															+ " " + oper_cquanpin[m]
															+ ",";
													if (oper_cquanpin[m].charAt(0) == '\'') {
														jianpin += oper_jianpin[j] + "'',";
													}else{
														jianpin += oper_jianpin[j]
																+ oper_cquanpin[m].charAt(0) + ",";
													}
													
													quanpin_num += oper_quanpin_num[j]
															+ oper_cnum[m] + ",";
													strs_numold += oper_quanpin_numold[j]
															+ " " + oper_cnum[m] + ",";
													if (oper_cnum[m].charAt(0) == '\'') {
														jianpin_num += oper_jianpin_num[j] + "'',";
													}else{
														jianpin_num += oper_jianpin_num[j]
																+ oper_cnum[m].charAt(0) + ",";
													}
												}
											}
										} else {
											// With a single new reading, it is appended to every
											// existing combination. Example: le,yue then li gives
											// leli,yueli, and numbers 5354,98354,.
											for (int j = 0; j < oper_quanpin.length; j++) {
												if (oper_quanpin != null && !TextUtils.isEmpty(oper_quanpin[j])) {
													quanpin += oper_quanpin[j]
															+ strs_pin + ",";
													strs_pinold += oper_quanpinold[j]
															+ " " + strs_pin + ",";
													if (strs_pin.charAt(0) == '\'') {
														jianpin += oper_jianpin[j]
																+ "'',";
													}else{
														jianpin += oper_jianpin[j]
																+ strs_pin.charAt(0) + ",";	
													}
													quanpin_num += oper_quanpin_num[j]
															+ strs_num + ",";
													strs_numold += oper_quanpin_numold[j] + " " + strs_num + ",";
													if (strs_num.charAt(0) == '\'') {
														jianpin_num += oper_jianpin_num[j]
																+ "'',";
													}else{
														jianpin_num += oper_jianpin_num[j]
																+ strs_num.charAt(0) + ",";
													}
												}
											}
										}
									} else {
										// Only one combination exists so far, so index 0 holds the
										// whole prefix.
										oper_quanpin = quanpin.split(",");
										oper_quanpinold = strs_pinold.split(",");
										oper_jianpin = jianpin.split(",");
										oper_quanpin_num = quanpin_num
												.split(",");
										oper_quanpin_numold = strs_numold
												.split(",");
										oper_jianpin_num = jianpin_num
												.split(",");
										quanpin = "";
										jianpin = "";
										strs_pinold = "";
										strs_numold = "";
										quanpin_num = "";
										jianpin_num = "";
										if (strs_pin.contains(",")) {
											oper_cquanpin = strs_pin.split(",");
											oper_cnum = strs_num.split(",");
											for (int m = 0; m < oper_cquanpin.length; m++) {
												if (TextUtils.isEmpty(oper_cquanpin[m])) continue ; 
												// A reading without a digit form at the same index
												// is dropped, which keeps the six accumulators
												// aligned.
												if (m >= oper_cnum.length || TextUtils.isEmpty(oper_cnum[m])) continue ;
												
												quanpin += oper_quanpin[0]
														+ oper_cquanpin[m] + ",";
												strs_pinold += oper_quanpinold[0]
														+ " " + oper_cquanpin[m]
														+ ",";
												if (oper_cquanpin[m].charAt(0) == '\'') {
													jianpin += oper_jianpin[0] + "'',";	
												}else{
													jianpin += oper_jianpin[0]
															+ oper_cquanpin[m].charAt(0) + ",";
												}
												
												quanpin_num += oper_quanpin_num[0]
														+ oper_cnum[m] + ",";
												strs_numold += oper_quanpin_numold[0]
														+ " " + oper_cnum[m] + ",";
												if (oper_cnum[m].charAt(0) == '\'') {
													jianpin_num += oper_jianpin_num[0] + "'',";
												}else{
													jianpin_num += oper_jianpin_num[0]
															+ oper_cnum[m].charAt(0) + ",";	
												}
											}
										} else {
											// Neither the prefix nor the new reading has a comma,
											// so the result stays one comma-free combination.
											quanpin += oper_quanpin[0]
													+ strs_pin;
											strs_pinold += oper_quanpinold[0]
													+ " " + strs_pin;
											if (strs_pin.charAt(0) == '\'') {
												jianpin += oper_jianpin[0] + "''";	
											}else{
												jianpin += oper_jianpin[0]
														+ strs_pin.charAt(0);
											}
											
											quanpin_num += oper_quanpin_num[0]
													+ strs_num;
											strs_numold += oper_quanpin_numold[0]
													+ " " + strs_num;
											if (strs_num.charAt(0) == '\'') {
												jianpin_num += oper_jianpin_num[0] + "''";
											}else{
												jianpin_num += oper_jianpin_num[0]
														+ strs_num.charAt(0);
											}
										}
									}
								}
							}
						}
						// Each index across these six arrays describes one row. split drops
						// trailing empty strings, so a final comma does not create an extra row.
						String[] strquanpin = quanpin.split(",");
						String[] strjianpin = jianpin.split(",");
						String[] strquanpin_num = quanpin_num.split(",");
						String[] strjianpin_num = jianpin_num.split(",");
						String[] strquanpinold = strs_pinold.split(",");
						String[] strquanpin_numold = strs_numold.split(",");
						for (int i = 0; i < strquanpin.length; i++) {
							if (TextUtils.isEmpty(strquanpin[i])) {
								continue ;
							}
							
							// The test uses the first jianpin character, but the stored letter is
							// quanpin's first character in uppercase. Both come from the same
							// reading, so they normally agree.
							char b = strjianpin[i].toUpperCase().charAt(0) ;
							String temp = "" ;
							if(b >= '\0' && b < '[') {
								temp = strquanpin[i].toUpperCase().charAt(0)+"" ;
							}else{
								temp= "0" ;
							}
							
							// The name column gets name_temp rather than the toHtml form used by
							// the token path. jianpin and quanpin are stored in uppercase, and the
							// other fields are written as their string forms.
							db.execSQL("insert into contact(name,mobile,lookup,jianpin,quanpin,number,version,quanpin_num,jianpin_num,priority,rowid,quanpin_old,quanpin_numold,orderby,photoid,photothumb,photouri) values('"
									+ name_temp
									+ "','"
									+ AndroidUtils
											.formatNum(mContact.phone)
									+ "','"
									+ mContact.lookupkey
									+ "','"
									+ strjianpin[i].toUpperCase()
									+ "','"
									+ strquanpin[i].toUpperCase()
									+ "','"
									+ AndroidUtils
											.formatNum(mContact.phone)
									+ "','"
									+ mContact.version
									+ "','"
									+ strquanpin_num[i]
									+ "','"
									+ strjianpin_num[i]
									+ "','"
									+ mContact.frequency
									+ "','"
									+ mContact.id
									+ "','"
									+ strquanpinold[i]
									+ "','"
									+ strquanpin_numold[i] + "','" + temp +"','" + mContact.photoId  +"','" + mContact.photothumb  +"','" + mContact.photourl  +"'" + ");");

						}
					}
				} catch (Exception e) {
					// Rows already written for this contact stay inside the open transaction. The
					// loop continues with the next contact.
					e.printStackTrace();
					if (TextUtils.isEmpty(name)) {
						ErrorLogic.getInstance().writeDebug(mContext, mContact.getPhone()+":"+e.getMessage()) ;
					}else{
						LogUtils.debug(TAG, "name "+name);
						ErrorLogic.getInstance().writeDebug(mContext, name+":"+e.getMessage()) ;	
					}
				}
			}
			}
		}
	}
	
	
	/**
	 * The subquery self-joins contact on _id, so each row meets only itself, and count(b.rowid)
	 * per rowid equals the number of rows the contact owns. Contacts with 10 or more combinations
	 * are excluded entirely. What remains is grouped to one row per mobile and ordered by orderby.
	 * The database is left open.
	 */
	public List<Contact> queryAllContacts(Context mContext)
			throws Exception {
		SQLiteDatabase db = null;
		Cursor mCursor = null;
		List<Contact> lists = null;
		String sql_pinyin = "select * from contact where rowid in (select a.rowid from contact as a left join contact as b on a._id =b._id group by a.rowid having(count(b.rowid)<10)) group by mobile order by orderby asc";
		Contact mContact = null;
		try {
			db = getReadableDatabase();
			mCursor = db.rawQuery(sql_pinyin, null);
			if (mCursor != null) {
				lists = new ArrayList<Contact>();
				Map<String, String> maps = new HashMap<String, String>();
				while (mCursor.moveToNext()) {
					mContact = new Contact();
					try {
						// The position is 1-based, taken from the cursor row.
						mContact.position = mCursor.getPosition() + 1 ;
						mContact.setId(mCursor
								.getInt(mCursor.getColumnIndex("rowid")));
						mContact.setName(mCursor.getString(mCursor
								.getColumnIndex("name")));
						// match is the first jianpin character, and it drives letter grouping
						// below.
						String tempPY = mCursor.getString(mCursor.getColumnIndex("jianpin"));
						if (!TextUtils.isEmpty(tempPY)) {
							mContact.setMatch("" + tempPY.charAt(0));	
						}
						mContact.setPhone(mCursor.getString(mCursor
								.getColumnIndex("mobile")));
						mContact.lookupkey = mCursor.getString(mCursor
								.getColumnIndex("lookup"));
						mContact.version = mCursor.getInt(mCursor
								.getColumnIndex("version"));
						mContact.frequency = mCursor.getInt(mCursor
								.getColumnIndex("priority"));
						
						mContact.photoId = mCursor.getString(mCursor
								.getColumnIndex("photoid"));
						
						mContact.photothumb = mCursor.getString(mCursor
								.getColumnIndex("photothumb"));
						
						mContact.photourl = mCursor.getString(mCursor
								.getColumnIndex("photouri"));
						
						// Anything that is not an ASCII letter is grouped under '#'.
						char b = '#';
						if (!TextUtils.isEmpty(mContact.getMatch())) {
							b = mContact.getMatch().charAt(0) ;	
						}
						
						if ((b <= 'Z' && b >= 'A') || (b <= 'z' && b >= 'a')) {
					
						}else{
							b = '#' ;
						}
						
						// only the first contact of each letter group carries the letter
						if (!maps.containsKey((""+b).toUpperCase())) {
							maps.put((""+b).toUpperCase(), (""+b).toUpperCase());
							mContact.letter = (""+b).toUpperCase() ;
						}
						
						// A contact is flagged as changed when the static map has no version for
						// its id or holds a different one. The map is then updated, so an
						// immediate second call reports it as unchanged.
						if (OringinalDBOperator.mapContacts.get(mContact.id) == null || OringinalDBOperator.mapContacts.get(mContact.id) != mCursor.getInt(mCursor.getColumnIndex("version"))) {
							mContact.isChange = true ;
						}else{
							mContact.isChange = false ;
						}
						
						OringinalDBOperator.mapContacts.put((int)mContact.id, mCursor.getInt(mCursor.getColumnIndex("version")));
						
						lists.add(mContact);
					} catch (Exception e) {
						// A row that fails to read is logged and left out of the list; the loop
						// continues.
						ErrorLogic.getInstance().writeError(mContext, new Exception("search contact fail contact"+mContact.toString())) ;
					}
				}
			}
		} catch (Exception e) {
			// Rethrows after the finally block closes the cursor; the database is not closed here.
			throw e;
		} finally {
			AndroidUtils.closeCursor(mCursor);
		}

		return lists;
	}
	
	/**
	 * mobile and name match anywhere in the text, while quanpin_num and jianpin_num must start
	 * with the input. Example: input 94 matches quanpin_num 94264 but not jianpin_num 97. Names
	 * are returned through unHtml.
	 */
	public List<Contact> queryAllContactsDial(Context mContext,String input) throws Exception {
		SQLiteDatabase db = null;
		Cursor mCursor = null;
		List<Contact> lists = null;
		input = AndroidUtils.toHtml(input) ;
		StringBuilder mStringBuilder = new StringBuilder();
		mStringBuilder
				.append("select * from contact where rowid in (select a.rowid from contact as a left join contact as b on a._id =b._id group by a.rowid having(count(b.rowid)<10)) and (mobile like ? or name like ? or quanpin_num like ? or jianpin_num like ?)  group by mobile order by orderby asc");
		String sql_pinyin = mStringBuilder.toString();
		String[] args = new String[]{"%" + input + "%", "%" + input + "%", input + "%", input + "%"};
		Contact mContact = null;

		try {
			db = getReadableDatabase();
			mCursor = db.rawQuery(sql_pinyin, args);
			if (mCursor != null) {
				lists = new ArrayList<Contact>();
				Map<String, String> maps = new HashMap<String, String>();
				while (mCursor.moveToNext()) {
					mContact = new Contact();
					mContact.name = AndroidUtils.unHtml(mCursor
							.getString(mCursor.getColumnIndex("name")));
					mContact.setId(mCursor
							.getInt(mCursor.getColumnIndex("rowid")));
					mContact.phone = mCursor.getString(mCursor
							.getColumnIndex("mobile"));
					mContact.lookupkey = mCursor.getString(mCursor
							.getColumnIndex("lookup"));
					mContact.quanPin = mCursor.getString(mCursor
							.getColumnIndex("quanpin"));
					mContact.jianPin = mCursor.getString(mCursor
							.getColumnIndex("jianpin"));
					mContact.quanPinold = mCursor.getString(mCursor
							.getColumnIndex("quanpin_old"));
					mContact.quanPinnum = mCursor.getString(mCursor
							.getColumnIndex("quanpin_numold"));
					mContact.quanPinnum_search = mCursor.getString(mCursor
							.getColumnIndex("quanpin_num"));
					mContact.jianpinnum_search = mCursor.getString(mCursor
							.getColumnIndex("jianpin_num"));
					lists.add(mContact);
				}
				
				maps.clear();
			}
		} catch (Exception e) {
			throw e;
		} finally {
			AndroidUtils.closeCursor(mCursor);
		}

		return lists;
	}
	
	/**
	 * Same filter as the dial query, but on the letter columns quanpin and jianpin. SQLite LIKE
	 * ignores ASCII case by default, so lowercase input still matches the uppercase stored keys.
	 */
	public List<Contact> queryAllContactsContact(Context mContext,String input) throws Exception {
		SQLiteDatabase db = null;
		Cursor mCursor = null;
		List<Contact> lists = null;
		input = AndroidUtils.toHtml(input) ;
		StringBuilder mStringBuilder = new StringBuilder();
		mStringBuilder
				.append("select * from contact where rowid in (select a.rowid from contact as a left join contact as b on a._id =b._id group by a.rowid having(count(b.rowid)<10)) and (mobile like ? or name like ? or quanpin like ? or jianpin like ?)  group by mobile order by  orderby asc");
		String sql_pinyin = mStringBuilder.toString();
		String[] args = new String[]{"%" + input + "%", "%" + input + "%", input + "%", input + "%"};
		Contact mContact = null;

		try {
			db = getReadableDatabase();
			mCursor = db.rawQuery(sql_pinyin, args);
			if (mCursor != null) {
				lists = new ArrayList<Contact>();
				while (mCursor.moveToNext()) {
					mContact = new Contact();
					mContact.name = AndroidUtils.unHtml(mCursor
							.getString(mCursor.getColumnIndex("name")));
					mContact.setId(mCursor
							.getInt(mCursor.getColumnIndex("rowid")));
					mContact.phone = mCursor.getString(mCursor
							.getColumnIndex("mobile"));
					mContact.lookupkey = mCursor.getString(mCursor
							.getColumnIndex("lookup"));
					mContact.quanPin = mCursor.getString(mCursor
							.getColumnIndex("quanpin"));
					mContact.jianPin = mCursor.getString(mCursor
							.getColumnIndex("jianpin"));
					mContact.quanPinold = mCursor.getString(mCursor
							.getColumnIndex("quanpin_old"));
					mContact.quanPinnum = mCursor.getString(mCursor
							.getColumnIndex("quanpin_numold"));
					mContact.quanPinnum_search = mCursor.getString(mCursor
							.getColumnIndex("quanpin_num"));
					mContact.jianpinnum_search = mCursor.getString(mCursor
							.getColumnIndex("jianpin_num"));
					lists.add(mContact);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			AndroidUtils.closeCursor(mCursor);
		}

		return lists;
	}
	
	
	/**
	 * Returns the open cursor without reading it, so the caller must close it.
	 */
	public Cursor queryAllContactsDialCursor(Context mContext,String input) throws Exception {
		SQLiteDatabase db = null;

		input = AndroidUtils.toHtml(input) ;
		StringBuilder mStringBuilder = new StringBuilder();
		mStringBuilder
				.append("select * from contact where rowid in (select a.rowid from contact as a left join contact as b on a._id =b._id group by a.rowid having(count(b.rowid)<10)) and (mobile like ? or name like ? or quanpin_num like ? or jianpin_num like ?)  group by mobile order by orderby asc");
		String sql_pinyin = mStringBuilder.toString();
		String[] args = new String[]{"%" + input + "%", "%" + input + "%", input + "%", input + "%"};
		Cursor mCursor = null ;
		try {
			db = getReadableDatabase();
			mCursor = db.rawQuery(sql_pinyin, args);
		} catch (Exception e) {
			throw e;
		}

		return mCursor;
	}
	
	
	/**
	 * Has no 10-combination limit. It groups by rowid, one row per contact, and orders by priority
	 * descending rather than orderby. The caller closes the cursor.
	 */
	public Cursor queryAllContactsDialCursor_(Context mContext,String input) throws Exception {
		SQLiteDatabase db = null;

		input = AndroidUtils.toHtml(input) ;
		StringBuilder mStringBuilder = new StringBuilder();
		mStringBuilder.append("1=1");
		mStringBuilder
						.append(" and (mobile like ? or name like ? or quanpin_num like ? or jianpin_num like ?)");
		String sql_pinyin = mStringBuilder.toString();
		String[] args = new String[]{"%" + input + "%", "%" + input + "%", input + "%", input + "%"};
		Cursor mCursor = null ;
		try {
			db = getReadableDatabase();
			mCursor = db.query("contact", null, sql_pinyin, args,
					"rowid", null, "priority desc");
		} catch (Exception e) {
			throw e;
		}

		return mCursor;
	}
	
	/**
	 * The input is placed inside the SQL text rather than bound. Any % or _ it contains still act
	 * as LIKE wildcards. The caller closes the returned cursor.
	 */
	public Cursor queryAllContactsContactCursor(Context mContext,String input) throws Exception {
		SQLiteDatabase db = null;
		input = AndroidUtils.toHtml(input) ;
		StringBuilder mStringBuilder = new StringBuilder();
		// escape single quotes for the SQL literal
		for (int i = 0; i < input.length(); i++) {
			if (input.charAt(i) == '\'') {
				mStringBuilder.append("''");
			}else{
				mStringBuilder.append(input.charAt(i));
			}
			
		}
		input = mStringBuilder.toString() ;
		mStringBuilder = new StringBuilder();
		mStringBuilder
				.append("select * from contact where rowid in (select a.rowid from contact as a left join contact as b on a._id =b._id group by a.rowid having(count(b.rowid)<10)) and (mobile like '%"
						+ input
						+ "%' or name like '%"
						+ input
						+ "%' or quanpin like '"
						+ input
						+ "%' or jianpin like '"
						+ input
						+ "%')  group by mobile order by  orderby asc");
		String sql_pinyin = mStringBuilder.toString();
		Cursor mCursor = null ;
		try {
			db = getReadableDatabase();
			mCursor = db.rawQuery(sql_pinyin, null);
			if (mCursor != null) {
				mStringBuilder.setLength(0) ;
				mStringBuilder = null ;
				input = null ;
			}
		} catch (Exception e) {
			throw e;
		}

		return mCursor;
	}
	
	
	/**
	 * If the local table is empty and native contacts exist, the table is rebuilt through sync. If
	 * both have rows, they are compared in one transaction. If there are no native contacts, the
	 * table is cleared. If the cursor is null, the table is also cleared.
	 */
	public void syncContact(Context mContext) {
		SQLiteDatabase db = null;
		Cursor mCursor = null;
		Map<Integer, Contact> mapContacts = null;
		Map<String, String> maps = null;
		mCursor = getReadableDatabase().query("contact", null, null, null, null,
				null, null);
		Han2CodeManager mHan2CodeManager = new Han2CodeManager(mContext);
		maps = (Map) mHan2CodeManager.loadFile();
		try {
			mapContacts = OringinalDBOperator.queryNativeContactMaps1(mContext);
			if (mCursor != null) {
				// sync expects an empty table, so the delete must come first.
				if (mCursor.getCount()==0&&mapContacts.size()>0) {
					getWritableDatabase().delete("contact", null, null);
					sync(mContext,mapContacts,maps) ;
				}else if (mapContacts.size()!=0) {
					db = getWritableDatabase();
					db.beginTransaction();
					// keep unchanged rows, drop renamed or removed ones
					while (mCursor.moveToNext()) {
						int _id = mCursor.getInt(mCursor.getColumnIndex("rowid"));
						// Once a rowid is removed from the map, later rows with that rowid reach
						// the else branch and are deleted. Only the first row of each kept contact
						// survives.
						if (mapContacts.containsKey(mCursor.getInt(mCursor.getColumnIndex("rowid")))) {
							Contact mContact = mapContacts.get(_id);
							if (mContact.name.equals(mCursor.getString(mCursor.getColumnIndex("name")))) {
								mapContacts.remove(_id) ;
							}else{
								db.delete("contact", "rowid = ?", new String[]{_id+""});
							}
							
						}else{
							db.delete("contact", "rowid = ?", new String[]{_id+""});
						}
					}
					// Native contacts still in the map are new or renamed, and are inserted below.
					Iterator iter = mapContacts.keySet().iterator();
					ContentValues mContentValues = new ContentValues();
					while (iter.hasNext()) {
						mContentValues.clear();
						int key = (Integer) iter.next();
						Contact mContact = mapContacts.get(key);
						String name = mContact.name;
						String quanpin = "";
						String jianpin = "";
						for (int i = 0; i < name.length(); i++) {
							String strs = "";
							 if (maps.containsKey(name.charAt(i)+"")) {
									strs = maps.get(name.charAt(i)+"");	
							  } else {
									strs = name.charAt(i)+"";	
							 }
							 // Only the part before the first comma of each character's readings
							 // is used. jianpin adds that part's first character, so each contact
							 // gets exactly one row.
							 quanpin += strs.split(",")[0] ;
							 jianpin += strs.split(",")[0].charAt(0);	
						}
						
						mContentValues.put("name", name);
						mContentValues.put("jianpin", jianpin);
						mContentValues.put("quanpin", quanpin);
						mContentValues.put("rowid",mContact.id);
						// Only name, mobile, jianpin, quanpin and rowid are written, and mobile is
						// null when the phone is empty. The digit columns stay null, so dial
						// searches reach these rows only through mobile or name.
						db.execSQL("insert into contact(name,mobile,jianpin,quanpin,rowid)   values(?,?,?,?,?);", new Object[]{name, TextUtils.isEmpty(mContact.getPhone()) ? null : AndroidUtils.formatNum(mContact.getPhone()), jianpin, quanpin, "" + mContact.id});
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}else{
					getWritableDatabase().delete("contact", null, null);
					sync(mContext,mapContacts,maps) ;
				}
			} else {
				getWritableDatabase().delete("contact", null, null);
			}
		} catch (Exception e) {
			// Ending the transaction without marking success rolls back this pass's deletes and
			// inserts.
			e.printStackTrace();
			if (db != null && db.isOpen()) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		} finally {
			AndroidUtils.closeCursor(mCursor);
			if (mapContacts != null) {
				mapContacts.clear();	
			}
			maps.clear() ;
		}
	}
	
	/**
	 * Inserts every contact in the map within one transaction, using the same first-reading rule
	 * as syncContact, then closes the database. Callers clear the table beforehand.
	 */
	private void sync(Context mContext,Map<Integer, Contact> mapContacts,Map<String, String> maps){
		ContentValues mContentValues = new ContentValues();
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		Iterator iter = mapContacts.keySet().iterator();
		while (iter.hasNext()) {
			mContentValues.clear();
			int key = (Integer) iter.next();
			Contact mContact = mapContacts.get(key);
			String name = mContact.name;
			String quanpin = "";
			String jianpin = "";
			for (int i = 0; i < name.length(); i++) {
				String strs = "";
				 if (maps.containsKey(name.charAt(i)+"")) {
						strs = maps.get(name.charAt(i)+"");	
				  } else {
						strs = name.charAt(i)+"";	
				 }
				 quanpin += strs.split(",")[0] ;
				 jianpin += strs.split(",")[0].charAt(0);	
			}
			
			mContentValues.put("name", name);
			mContentValues.put("jianpin", jianpin);
			mContentValues.put("quanpin", quanpin);
			mContentValues.put("rowid",mContact.id);
			db.execSQL("insert into contact(name,mobile,jianpin,quanpin,rowid)   values(?,?,?,?,?);", new Object[]{name, TextUtils.isEmpty(mContact.getPhone()) ? null : AndroidUtils.formatNum(mContact.getPhone()), jianpin, quanpin, "" + mContact.id});
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		mContentValues.clear() ;
	}
	
	
	/**
	 * Returns true only when every character is an ASCII digit. Example: 123 gives true and 12a
	 * gives false. The pattern is compiled on each call.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
}
