/*
 * Fills BaseCacheManager's three hooks with empty results: no file name, no Uri, and a query that
 * does nothing.
 */
package com.elrara.call.comm;

import android.net.Uri;

import com.elrara.call.comm.manager.BaseCacheManager;

public class HuiboCacheManager extends BaseCacheManager {

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public Uri getUri() {
        return null;
    }

    @Override
    public void queryQuickly() {
        
    }

}
