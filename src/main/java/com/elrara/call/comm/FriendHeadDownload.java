/*
 * Shows a friend's avatar in an ImageView and starts a download when needed. getHeadPicTask first
 * tries the shared BitmapCache by number. With no image name it falls back to a default drawable;
 * otherwise it queues a small-picture download unless DownLoadPicQuene already has one for that
 * number and view. A task is returned only when a new download was started, and every other path
 * returns null.
 */
package com.elrara.call.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.imagecache.BitmapCache;
import com.elrara.call.server.task.Constants;
import com.elrara.call.server.task.Constants_Im;
import com.elrara.call.task.ServerPicHeadTask;
import com.elrara.call.task.ServerPicInterface;
import com.elrara.call.widget.DownLoadPicQuene;
import com.daltarix.AsyTaskLogic;

public class FriendHeadDownload {
    

    private static final String TAG = "FriendHeadDownload";

    public static ServerPicHeadTask getHeadPicTask(
            Context mContext, ImageView imgHead,
            ServerPicInterface mServerPicHeadInterface, String num,
            String image, int defDrawable) {
        
        ServerPicHeadTask mServerPicHeadTask = null;
        
        // Tagged on every path, so a download still running for the picture shown before is not
        // applied to this view.
        imgHead.setTag(num);
        
        // A cache hit wins even when a different image name is passed now.
        if (BitmapCache.getInstance().getBitmap(num) != null) {
            imgHead.setImageBitmap(BitmapCache.getInstance().getBitmap(num));
        } else {
            
            // The text "null" is handled like an empty name. The default bitmap is cached under
            // num, so later calls for this number take the cache branch above.
            if (TextUtils.isEmpty(image) || image.equals("null")) {
                Bitmap mBitmap = BitmapFactory.decodeResource(mContext.getResources(), defDrawable);
                imgHead.setImageBitmap(mBitmap);
                BitmapCache.getInstance().putBitmap(num, mBitmap);
                return null;
            }
            
            
            StringBuilder mStringBuilder = new StringBuilder(1024);
            // The URL is the base URL, then the small-picture action, then the image name, joined
            // with no separator added here.
            mStringBuilder.append(Constants_Im.getBaseUrl(mContext))
                .append(Constants.DOWN_PIC_ACTION_SMALL).append(image);
            
            String download_pic = mStringBuilder.toString();
            LogUtils.debug(TAG, "download_pic " + download_pic);
            
            if (DownLoadPicQuene.getInstance().isDownload(num, imgHead)) {
                return null;
            } else {
                
                DownLoadPicQuene.getInstance().addQueue(num, imgHead);
                // The task gets the application context, so a running download doesn't keep the
                // caller's screen context referenced.
                mServerPicHeadTask = new ServerPicHeadTask(mContext.getApplicationContext(), num, download_pic, mServerPicHeadInterface, null, defDrawable);
                AsyTaskLogic.getInstance().addTask(mServerPicHeadTask, null);
                
            }
        }

        return mServerPicHeadTask;
    }

}
