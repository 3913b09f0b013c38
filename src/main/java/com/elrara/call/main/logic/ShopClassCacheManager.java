/*
 * Subclass of BaseCacheManager that supplies the context and the cache file name "shopClass".
 */
package com.elrara.call.main.logic;

import android.content.Context;
import android.net.Uri;

import com.elrara.call.comm.manager.BaseCacheManager;

public class ShopClassCacheManager  extends BaseCacheManager {

    public ShopClassCacheManager(Context mContext) {
        this.mContext=mContext;
    }

    public Uri getUri() {
        return null;
    }

    public String getFileName() {
        return "shopClass";
    }

    public void queryQuickly() {

    }
}
