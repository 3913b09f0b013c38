/*
 * Cache manager stored under the file name "outlink"; it keeps the given context, does nothing on
 * a quick query and supplies no Uri.
 */
package com.elrara.call.member.logic;

import android.content.Context;
import android.net.Uri;

import com.elrara.call.comm.manager.BaseCacheManager;

public class OutLinkCacheManager extends BaseCacheManager {
    public OutLinkCacheManager(Context context) {
    	mContext = context;
	}

	@Override
    public void queryQuickly() {
    }

	@Override
	public Uri getUri() {
		return null;
	}

	@Override
	public String getFileName() {
		return "outlink";
	}
}
