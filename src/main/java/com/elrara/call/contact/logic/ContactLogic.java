/*
 * Lazily created singleton that gathers contact tasks: reading local contacts, search lists,
 * friends and messages from the database helpers, and launching the system contacts and SMS
 * screens through intents. Failures are handled per method: some rethrow as
 * IllegalArgumentException, others print the stack trace and return null. It also keeps a weakly
 * cached default contact head bitmap.
 */
package com.elrara.call.contact.logic;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.db.ContactDBControll;
import com.elrara.call.db.FriendDBImpl;
import com.elrara.call.db.MsgDBImpl;
import com.elrara.call.db.OringinalDBOperator;
import com.elrara.call.db.SearchFriendDBImpl;
import com.elrara.call.db.model.Contact;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.ui.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class ContactLogic {

	private WeakReference<Bitmap> mWeakReference;
	
	private static ContactLogic mContactLogic = null;
	
	public static ContactLogic getInstance(){
		synchronized (ContactLogic.class) {
			if(mContactLogic == null){
				mContactLogic = new ContactLogic();
			}
		}
		return mContactLogic;
	}
	
	/**
	 * 获取所有的本地联系人
	 * 
	 * @return
	 */
	public List<Contact> getAllLocalContacts(Context mContext) {
		OringinalDBOperator.getInstance();
		return OringinalDBOperator.queryNativeContactList(mContext);
	}

	
	/**
	 * 查询搜索好友列表
	 * 
	 * @return
	 */
	public Cursor querySearchFriendList(Context mContext) {
		try {
			
			return SearchFriendDBImpl.getInstance(mContext).getSearchList();
			
		} catch (Exception e) {
			// Any failure from the search table is rethrown unchecked, with the original exception
			// as the cause.
			throw new IllegalArgumentException(e);
		}
	}
	
	
	/**
	 * 根据value值查询联系人列表
	 * 
	 * @return
	 */
	public List<Contact> queryContactByValue(Context mContext,String para) {
		List<Contact> list = null;
		try {
			// The search value is lower-cased before the query; on any exception the method
			// returns null.
			return ContactDBControll.getInstance().queryContactByValue(mContext,para.toLowerCase());
		}catch (Exception e) {
			e.printStackTrace();
			return list;
		}
	}
	
	public Cursor queryContactByValueCursor(Context mContext,String para) {
		// Unlike queryContactByValue, exceptions here are not caught.
		return ContactDBControll.getInstance().queryContactByValueCursor(mContext,para.toLowerCase());
	}
	
	
	public void addContact(Context mContext){
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType("vnd.android.cursor.dir/person");
		intent.setType("vnd.android.cursor.dir/contact");
		intent.setType("vnd.android.cursor.dir/raw_contact");
		mContext.startActivity(intent);
	}
	
	/**
	 * Opens the contacts app's show-or-create screen for a phone number given as a tel: URI.
	 */
	public void addContact(Context mContext,String num){
		Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT");
		Uri uri = Uri.parse("tel:" + num);
		intent.setData(uri);
		mContext.startActivity(intent);
	}
	
	public void editContact(Context mContext,String lookupkey,int contactId){
		// The lookup URI combines the contact id and lookup key; the new-task flag allows starting
		// from a non-activity context.
		Uri personUri = ContactsContract.Contacts.getLookupUri(contactId, lookupkey);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_EDIT);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("vnd.android.cursor.item/person");
		intent.setType("vnd.android.cursor.item/contact");
		intent.setType("vnd.android.cursor.item/raw_contact");
		intent.setData(personUri);
		mContext.startActivity(intent);
	}
	
	/**
	 * 邀请短信
	 */
	public void inviteMsg(Context mContext,String phone){
		Uri smsToUri = Uri.parse("smsto:"+phone);  
        Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        // When no share URL is stored, one is built from the ip string resource, e.g. ip +
        // "/portal/share.action?agent=" + agent + "&account=" + number.
        StringBuffer url = new StringBuffer(DomicallPreference.getShareUrl(mContext.getApplicationContext()));
        if(TextUtils.isEmpty(url.toString())){
        	url.append(mContext.getResources().getString(R.string.ip));
        	url.append("/portal/share.action?agent=");
        	url.append(DomicallPreference.getAgent(mContext.getApplicationContext()));
        	url.append("&account="+DomicallPreference.getNum(mContext.getApplicationContext()));
        }
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The message body is the stored share text, a space, then the URL.
        mIntent.putExtra("sms_body", DomicallPreference.getShare(mContext.getApplicationContext())+" "+url.toString());
        mContext.startActivity(mIntent);
	}
	
	/**
	 * 获取默认头像
	 */
	public Bitmap getDefaultContactHead(Context mContext){
		// The bitmap is held weakly, so it is decoded again after the garbage collector frees it.
		if(mWeakReference == null || mWeakReference.get()==null) mWeakReference = new WeakReference<Bitmap>(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.contact_detail_head,AndroidUtils.mOptions));
		return mWeakReference.get();
	}

	
	/**
	 * 获取所有好友信息
	 * @param mContext
	 * @return
	 */
	public List<FriendInfoModel> getFriendInfos(Context mContext){
		try {
			// Returns null on any failure, so callers must handle a missing list.
			return FriendDBImpl.getInstance(mContext).getFriendList_();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获取某个人的消息
	 * @param mContext
	 * @param account
	 * @return
	 */
	public Cursor getMsgOne(Context mContext,String account){
		try {
			return MsgDBImpl.getInstance(mContext).getMsgOne(account);
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown unchecked with the method name prefixed to the message.
			throw new IllegalArgumentException("[getMsgOne]"+e.getMessage());
		}
	}

}
