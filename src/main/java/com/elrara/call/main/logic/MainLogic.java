/*
 * A process-wide singleton that holds an optional Handler. stopOrstartSip posts that handler a
 * message with what 0 carrying the boolean. showWebInfo opens WebReadActivity with a title and a
 * URL. cancelNotification delegates to AndroidUtils.
 */
package com.elrara.call.main.logic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.main.widget.HeadRemoteViews;
import com.elrara.call.more.ui.WebReadActivity;

public class MainLogic {

    private static MainLogic mMainLogic = null;

    private Context mContext;

    private Bitmap mHeadBitmap;

    /**
     * Created lazily under the class lock and never replaced afterwards.
     */
    public static MainLogic getInstance() {
        synchronized (MainLogic.class) {
            if (mMainLogic == null) {
                mMainLogic = new MainLogic();
            }
        }
        return mMainLogic;
    }

    private Handler mHandler;

    /**
     * Must be called before stopOrstartSip, which does nothing while the handler is null.
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public boolean isLogin(Context mContext) {
        return true;
    }

    private HeadRemoteViews mRemoteViews = null;

    public void showNotification(Context mContext) {
    }

    public void cancelNotification(Context mContext) {
        AndroidUtils.cancelNotification(mContext);
    }

    public void setNotificitionHeadPic(Bitmap mBitmap) {
    }

    public void stopOrstartSip(boolean isStop) {
        if (mHandler != null) {
            // Removing pending what-0 messages first merges rapid calls into one. Calling with
            // true and then false within a second delivers only false, one second after the last
            // call.
            mHandler.removeMessages(0);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(0, isStop), 1000);
        }
    }

    public void showWebInfo(Context mContext, String title, String url) {
        // Skips a null or empty URL. The URL is passed under the "content" extra key.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(mContext, WebReadActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("content", url);
            mContext.startActivity(intent);
        }
    }

}
