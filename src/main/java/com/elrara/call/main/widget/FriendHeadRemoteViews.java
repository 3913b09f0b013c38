package com.elrara.call.main.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.task.NotificationPicAsyTask;
import com.elrara.call.server.task.Constants;

public class FriendHeadRemoteViews extends RemoteViews {

    public FriendHeadRemoteViews(String packageName, int layoutId) {
        super(packageName, layoutId);

    }

    /**
     * The picture URL comes from the image argument. It must be non-null, because hashCode is
     * called on it.
     */
    public void setHead(Context mContext, String image, String account) {
        String picUrl = image;
        // The local file name is the URL's hashCode in decimal, so the same URL always maps to the
        // same name; it may start with a minus sign.
        String picName = "" + picUrl.hashCode();
        String downLoad_pic = Constants.getBaseUrl(mContext) + Constants.DOWN_PIC_ACTION + picUrl;
        new NotificationPicAsyTask(this, picName, downLoad_pic).execute();
    }

}
