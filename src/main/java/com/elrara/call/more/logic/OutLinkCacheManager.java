/*
 * Cache manager that names its cache file "OutLinkInfo", supplies no content Uri, and does nothing
 * on a quick query. The constructor sets the context field inherited from the base class.
 */
package com.elrara.call.more.logic;

import android.content.Context;
import android.net.Uri;

import com.elrara.call.comm.manager.BaseCacheManager;

public class OutLinkCacheManager extends BaseCacheManager {

	
	public OutLinkCacheManager(Context context){
		mContext = context;
	}
	
	@Override
	public Uri getUri() {
		return null;
	}

	@Override
	public void queryQuickly() {

		
	}

	@Override
	public String getFileName() {
		return "OutLinkInfo";
	}
}
