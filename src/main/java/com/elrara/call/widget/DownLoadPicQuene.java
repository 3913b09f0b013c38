/*
 * Keeps, for each picture name, the ImageViews waiting for that picture, so one downloaded bitmap
 * can be given to every view that asked for it. Views join through addQueue, or through isDownload
 * when an entry exists. removeKey withdraws a detached view, and setBitmap takes out the whole
 * entry. One instance from getInstance serves all callers, and every map access locks mObject.
 */
package com.elrara.call.widget;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elrara.call.comm.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadPicQuene
{
    private static final String TAG = "DownLoadPicQuene";

    private static DownLoadPicQuene mDownLoadPicQuene;
    private Object mObject = new Object();
    /**
     * Maps a picture name to its waiting views. The map stays null until the first addQueue, and
     * the readers treat null as empty.
     */
    private Map<String, List<ImageView>> maps;

    public static DownLoadPicQuene getInstance()
    {
        synchronized (DownLoadPicQuene.class)
        {
            if (mDownLoadPicQuene == null)
            {
                mDownLoadPicQuene = new DownLoadPicQuene();
            }
        }

        return mDownLoadPicQuene;
    }

    /**
     * Empty or null names are ignored. A view already listed is not added again, so each list
     * holds a view at most once.
     */
    public void addQueue(String picName, ImageView mImageView)
    {
        if (TextUtils.isEmpty(picName))
        {
            return;
        }

        synchronized (mObject)
        {
            if (maps == null)
            {
                maps = new HashMap<>();
            }

            LogUtils.debug(TAG, "[addQueue]");
            List<ImageView> mList;

            if (maps.containsKey(picName))
            {
                mList = maps.get(picName);
            }
            else
            {
                mList = new ArrayList<>();
            }

            if (!mList.contains(mImageView))
            {
                mList.add(mImageView);
            }

            maps.put(picName, mList);
        }
    }

    /**
     * Reports whether an entry for the name exists. As a side step it adds the view to that entry,
     * so a caller that finds a download under way is still served by setBitmap. With no entry, the
     * view is not added.
     */
    public boolean isDownload(String picName, ImageView mImageView)
    {
        synchronized (mObject)
        {
            if (maps == null)
            {
                return false;
            }

            List<ImageView> mList = null;

            if (maps.containsKey(picName))
            {
                mList = maps.get(picName);
            }

            if (mList != null && !mList.contains(mImageView))
            {
                mList.add(mImageView);
            }

            return maps.containsKey(picName);
        }

    }

    public void removeKey(String key, ImageView mImageView)
    {
        synchronized (mObject)
        {
            // The entry stays in the map even when its list becomes empty, so isDownload still
            // reports it.
            if (maps != null && maps.containsKey(key))
            {
                List<ImageView> lists = maps.get(key);

                if (lists != null && lists.contains(mImageView))
                {
                    lists.remove(mImageView);
                }
            }
        }
    }

    /**
     * Returns true only if the given view was in the list. Example: entry "a" holds v1 and v2, and
     * v2's tag has become "b". Then v1 gets the bitmap, v2 is skipped, the entry is removed, and
     * the result is true for v1 or v2.
     */
    public boolean setBitmap(String key, Bitmap mBitmap, ImageView mImageView)
    {
        synchronized (mObject)
        {
            if (maps == null)
            {
                return false;
            }

            boolean rs = false;

            if (maps.containsKey(key))
            {
                // Hand the bitmap to every view still waiting on this key
                List<ImageView> lists = maps.remove(key);

                if (lists != null && lists.size() > 0)
                {
                    while (lists.size() > 0)
                    {
                        ImageView imagview = lists.remove(0);

                        if (imagview == mImageView)
                        {
                            rs = true;
                        }

                        LogUtils.debug(TAG, "[setBitmap]");
                        if (imagview.getTag().toString().equals(key))
                        {
                            imagview.setImageBitmap(mBitmap);
                        }
                    }
                }
            }

            return rs;
        }
    }
}
