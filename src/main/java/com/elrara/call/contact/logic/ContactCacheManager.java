/*
 * Singleton cache manager for raw contacts: it gives the base cache manager the raw-contacts URI
 * and the file name "contactLists". Its quick query only notifies the registered listeners,
 * synchronised on the instance, without querying anything.
 */
package com.elrara.call.contact.logic;

import android.net.Uri;
import android.provider.ContactsContract;

import com.elrara.call.comm.manager.BaseCacheManager;

public class ContactCacheManager extends BaseCacheManager{
	private static ContactCacheManager	mCacheManager 	= null;
	
	private static final Uri CONTACT_URI= ContactsContract.RawContacts.CONTENT_URI;
	private static final String fileName = "contactLists";
	
	public static ContactCacheManager getInstance(){
		synchronized (ContactCacheManager.class) {
			if(mCacheManager == null){
				mCacheManager = new ContactCacheManager();
			}
		}
		return mCacheManager;
	}
	
	private ContactCacheManager(){
		
	}
	
	@Override
	public Uri getUri() {
		return CONTACT_URI;
	}

	@Override
	public String getFileName() {
		return fileName;
	}


	@Override
	public synchronized void queryQuickly() {
		if (mCacheManagerListeners != null){
			// Null entries in the listener collection are skipped.
			for(CacheManagerListener mCacheManagerListener:mCacheManagerListeners){
				if (mCacheManagerListener != null){
					mCacheManagerListener.onCacheNotify();
				}
			}
		}
	}

}
