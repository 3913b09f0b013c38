/*
 * Stores account settings in the private SharedPreferences file account_profile, one key per
 * setting, behind a process-wide instance created lazily. Each getter returns the stored value or
 * a built-in default, and each setter writes one key and commits. The num, new, passwd and
 * uploadurl methods take a Context on every call. url and port use a Context held in the instance,
 * so setmContext or setUploadurl must run before them.
 */
package com.elrara.sip;

import android.content.Context;
import android.content.SharedPreferences;

public class Account {
	public static Account mAccount;
	private static final String NAME = "account_profile";
	private String num;//用户名
	private String paswd;//密码
	private boolean isNew;
	private String url;
	private int port;
	private String uploadurl = "";
	private Context mContext;
	
	private Account(){
		url = "203.0.113.10";
		port = 6060;
	}
	/**
	 * The instance is created lazily under the class lock. The field is public, so code can also
	 * read or replace it directly.
	 */
	public static Account getInstance(){
		synchronized (Account.class) {
			if(mAccount == null){
				mAccount = new Account();
			}

		}
		return mAccount;
	}
	
	public String getNum(Context mContext) {
		// Mode 0 is Context.MODE_PRIVATE. Returns an empty string when nothing is stored.
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, 0);
		String _nun = mSharedPreferences.getString("num", "");
		return _nun;
	}
	public void setNum(Context mContext,String num) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, 0);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("num", num);
		// commit writes synchronously on the calling thread, and its result is ignored.
		mEditor.commit();
	}
	public boolean getNew(Context mContext) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, 0);
		// Returns false when the key has never been written.
		boolean _isNew = mSharedPreferences.getBoolean("new", false);
		return _isNew;
	}
	public void setNew(Context mContext,boolean isNew) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, 0);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putBoolean("new", isNew);
		mEditor.commit();
	}
	public String getPaswd(Context mContext) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, 0);
		// Stored under the key passwd, with an empty default.
		String _passwd = mSharedPreferences.getString("passwd", "");
		return _passwd;
	}
	public void setPaswd(Context mContext,String paswd) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, 0);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("passwd", paswd);
		mEditor.commit();
	}
	public String getUrl() {
		// mContext stays null until setmContext or setUploadurl runs, and calling this before then
		// throws a NullPointerException.
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, 0);
		String _url = mSharedPreferences.getString("url", "10.0.0.1");
		return _url;
	}
	public void setUrl(String url) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, 0);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("url", url);
		mEditor.commit();
	}
	public int getPort() {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, 0);
		// Returns 5060 when absent, not the 6060 assigned in the constructor.
		int _port = mSharedPreferences.getInt("port", 5060);
		return _port;
	}
	public void setPort(int port) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, 0);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt("port", port);
		mEditor.commit();
	}
	public String getUploadurl(Context mContext) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, 0);
		// Returns this upload address until setUploadurl stores another one.
		String uploadurl = mSharedPreferences.getString("uploadurl","http://203.0.113.20:8080");
		return uploadurl;
	}
	public void setUploadurl(Context mContext,String uploadurl) {
		// Also keeps the Context, as setmContext does, which makes the url and port methods
		// usable.
		this.mContext = mContext;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, 0);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("uploadurl", uploadurl);
		mEditor.commit();
	}
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
	

}
