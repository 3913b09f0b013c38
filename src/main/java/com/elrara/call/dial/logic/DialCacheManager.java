package com.elrara.call.dial.logic;

import android.net.Uri;
import android.provider.CallLog;

import com.elrara.call.comm.manager.BaseCacheManager;

/**
 * Tells its listeners when the phone's call log changed (once per burst of changes), so the
 * screens that show call records load them again.
 */
public class DialCacheManager extends BaseCacheManager {

	private static DialCacheManager mCacheManager = null;

	private static final Uri CALLLOG_URI = CallLog.Calls.CONTENT_URI;
	private static final String fileName = "callLogs";

	public static DialCacheManager getInstance() {
		synchronized (DialCacheManager.class) {
			if (mCacheManager == null) {
				mCacheManager = new DialCacheManager();
			}
		}
		return mCacheManager;
	}

	private DialCacheManager() {

	}

	@Override
	public Uri getUri() {
		return CALLLOG_URI;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public synchronized void queryQuickly() {
		if (mCacheManagerListeners != null) {
			for (CacheManagerListener mCacheManagerListener : mCacheManagerListeners) {
				if (mCacheManagerListener != null) {
					mCacheManagerListener.onCacheNotify();
				}
			}
		}
	}

}
