/*
 * A RelativeLayout counterpart of the linear head item with the same behaviour. Its ServerPicOper
 * receives the avatar bitmap through getHeadInterface, and the avatar view leaves the download
 * queue when the layout is detached.
 */
package com.elrara.call.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.task.ServerPicInterface;

public class BaseServerHeadRelativeItem extends RelativeLayout
{
    private static final String TAG = "BaseServerHeadLinearItem";
    private ImageView mHead;
    private ServerPicOper mServerPicHead;

    public BaseServerHeadRelativeItem(Context context)
    {
        super(context);
        mServerPicHead = new ServerPicOper(context);
    }

    public BaseServerHeadRelativeItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mServerPicHead = new ServerPicOper(context);
    }

    public BaseServerHeadRelativeItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mServerPicHead = new ServerPicOper(context);
    }

    /**
     * The view must be set before a result is delivered, or the operator only logs that the head
     * is null. Its tag should carry the picture name that results are matched against.
     */
    public void setHead(ImageView mHead)
    {
        this.mHead = mHead;

        if (mServerPicHead == null)
        {
            throw new IllegalArgumentException("server pic head is null ...");
        }

        mServerPicHead.setHead(mHead);
    }

    public ServerPicInterface getHeadInterface()
    {
        return mServerPicHead;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        LogUtils.debug(TAG, "[onDetachedFromWindow]");

        // The String tag serves as the key under which the view waits in the shared queue.
        // Removing the view there stops a later setBitmap for that key from touching it.
        if (mHead != null && mHead.getTag() instanceof String)
        {
            DownLoadPicQuene.getInstance().removeKey(((String)mHead.getTag()).toString(),
                    mHead);
        }
    }

}
