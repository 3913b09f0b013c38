/*
 * setHead reads the stored image path and names the cached file after the path's hashCode. It
 * builds the download URL from the base URL, the download action and the path, then starts
 * NotificationPicAsyTask with this view.
 */
package com.elrara.call.main.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.task.NotificationPicAsyTask;
import com.elrara.call.server.task.Constants;

public class HeadRemoteViews extends RemoteViews {

    public HeadRemoteViews(String packageName, int layoutId) {
        super(packageName, layoutId);

    }

    public void setHead(Context mContext) {
        String picUrl = DomicallPreference.getImage(mContext);
        // The stored path must be non-null. hashCode can be negative, so the name may start with
        // "-".
        String picName = "" + picUrl.hashCode();
        String downLoad_pic = Constants.getBaseUrl(mContext) + Constants.DOWN_PIC_ACTION + picUrl;
        new NotificationPicAsyTask(this, picName, downLoad_pic).execute();
    }

}
