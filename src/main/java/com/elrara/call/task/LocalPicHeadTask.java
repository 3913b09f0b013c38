/*
 * Thread-pool job that builds a contact's head bitmap from the photo bytes stored under phoneid,
 * rounded with a fixed 72 px radius. If there are no bytes, or any exception is thrown, it decodes
 * defaultResId instead. Every result is put into BitmapCache and then posted to mHandler as
 * message what 0 with the bitmap as obj. run simply delegates to runTask.
 */
package com.elrara.call.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.ImageUtils;
import com.elrara.call.db.OringinalDBOperator;
import com.elrara.call.db.model.Contact;
import com.elrara.call.imagecache.BitmapCache;
import com.daltarix.ThreadPool;

public class LocalPicHeadTask implements ThreadPool.Job<Bitmap> {

    private Context mContext;
    private int defaultResId;
    private String phoneid;
    private Handler mHandler;
    private Contact mPerson;

    public LocalPicHeadTask(Context mContext, Handler mHandler, String phoneid,
            Contact person, int defaultResId) {
        this.mHandler = mHandler;
        this.phoneid = phoneid;
        this.mPerson = person;
        this.mContext = mContext;
        this.defaultResId = defaultResId;
    }

    public Bitmap runTask() {
        Bitmap mBitmap;
        try {
            byte[] mBytes = OringinalDBOperator.queryContactHeaderImageById(
                    mContext, phoneid + "");
            if (mBytes != null) {
                // Decoded at full stored size; no sampling options are passed.
                mBitmap = BitmapFactory.decodeByteArray(mBytes, 0, mBytes.length);
                mBitmap = ImageUtils.toRoundCorner(mBitmap, 72);
            } else {
                mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        defaultResId, AndroidUtils.mOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    defaultResId, AndroidUtils.mOptions);
        }
        // The key is the decimal hash of phoneid, so "123" gives hashCode 48690 and key "48690";
        // ids with equal hashes share an entry.
        BitmapCache.getInstance().putBitmap("" + phoneid.hashCode(), mBitmap);
        // The cache is filled before the message is sent, so code handling the message can already
        // find the bitmap in BitmapCache.
        mHandler.sendMessage(mHandler.obtainMessage(0, mBitmap));
        return mBitmap;
    }

    @Override
    public Bitmap run(ThreadPool.JobContext jc) {
        return runTask();
    }
}
