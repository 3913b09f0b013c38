/*
 * Receives a downloaded bitmap for one avatar ImageView and shows it on the UI thread of the
 * Activity it was built with. It first lets DownLoadPicQuene fill every view waiting on the
 * picture name. If this view was not among them, it sets the bitmap directly while the view's tag
 * still names the picture. setHead and the posting step share mObject.
 */
package com.elrara.call.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.task.ServerPicInterface;

public class ServerPicOper implements ServerPicInterface
{
    private final static String TAG = "ServerPicHead";
    private Context mContext;
    private ImageView mHead;
    private Object mObject = new Object();

    public ServerPicOper(Context mContext)
    {
        this.mContext = mContext;
    }

    @Override
    public void handleResult(final Bitmap mBitmap, final String picName)
    {
        if (mHead == null)
        {
            LogUtils.error(TAG, "head is null");
        }
        else if (mHead.getTag() == null)
        {
            LogUtils.error(TAG, "head tag is null");
        }
        else
        {
            synchronized (mObject)
            {
                if (!isFinish())
                {
                    LogUtils.debug(TAG, "set user head 1");

                    // Only an Activity can post to the UI thread. With any other context the
                    // bitmap is dropped and only a log line is written.
                    if (mContext instanceof Activity)
                    {
                        ((Activity) mContext).runOnUiThread(new Runnable()
                        {
                            // This runs later on the UI thread and reads mHead at that time, not
                            // when it was posted. The tag comparison skips a view that now shows
                            // another picture.
                            @Override
                            public void run()
                            {
                                if (DownLoadPicQuene.getInstance().setBitmap(picName,
                                        mBitmap, mHead))
                                {
                                    LogUtils.debug(TAG, "set user head exist");
                                }
                                else if (mHead.getTag().toString().equals(picName))
                                {
                                    LogUtils.debug(TAG, "set user head 11");
                                    mHead.setImageBitmap(mBitmap);
                                }

                            }
                        });
                    }
                    else
                    {
                        LogUtils.debug(TAG, "set user head 3");
                    }
                }
                else
                {
                    LogUtils.debug(TAG, "set user head 2");
                }

            }
        }
    }

    public void setHead(ImageView mHead)
    {
        synchronized (mObject)
        {
            this.mHead = mHead;
        }
    }

    /**
     * True only for an Activity that is finishing. Any other context, or null, gives false.
     */
    public boolean isFinish()
    {
        return mContext != null && mContext instanceof Activity ? ((Activity) mContext).isFinishing() : false;
    }
}
