/*
 * Cache manager for advertisement data that only supplies a file name to BaseCacheManager; it
 * gives no content Uri and its quick query does nothing.
 */
package com.elrara.call.login.ui;

import android.content.Context;
import android.net.Uri;

import com.elrara.call.comm.manager.BaseCacheManager;

public class AdverCacheManager extends BaseCacheManager  {
    public AdverCacheManager(Context context) {
      mContext=context;
    }

    @Override
    public Uri getUri() {
        return null;
    }
    @Override
    public String getFileName() {
        return "AdvertiseInfo";
    }

    @Override
    public void queryQuickly() {
    }
}
