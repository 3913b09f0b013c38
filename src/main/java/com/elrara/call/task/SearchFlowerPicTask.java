/*
 * Thread-pool job that produces a picture for picName, either from its local file or by
 * downloading url with GET. With isSmall it uses the thumbnail path, reduces the image to
 * Const_Search.IMAGE_WIDTH_TWO and centre-crops it to a square RGB_565 bitmap. Otherwise it uses
 * the full path and reduces the image to a width derived from the screen. run replaces a null
 * result with defaultResId, caches only small results under picName, and hands the bitmap to
 * ServerPicInterface.handleResult. cancel, called from another thread, sets a flag that the job
 * checks at several points, drops the callback and disconnects any open connection.
 */
package com.elrara.call.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.elrara.call.IMConst;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.ImageUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.db.model.Contact;
import com.elrara.call.imagecache.BitmapCache;
import com.elrara.call.search.Const_Search;
import com.daltarix.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class SearchFlowerPicTask implements ThreadPool.Job<Bitmap> {

    private static final String TAG = "SearchFlowerPicTask";
    private Context mContext;
    private int defaultResId;
    private String picName;
    private ServerPicInterface mServerPicHeadInterface;
    private String url;
    private boolean isSmall;
    /**
     * Checked before starting, after the response code, before a disk read, and again before the
     * callback is invoked.
     */
    private boolean isCancel = false;
    /**
     * Kept as a field, not a local, so cancel can disconnect it from another thread.
     */
    private HttpURLConnection httpURLConnection = null;

    public SearchFlowerPicTask(Context mContext, String picName, // 图片ID
            String url, // 下载图片地址
            ServerPicInterface mServerPicHeadInterface, Contact person, int defaultResId, boolean isSmall) {
        this.mServerPicHeadInterface = mServerPicHeadInterface;
        this.picName = picName; // 图片ID
        this.mContext = mContext;
        this.url = url; // 下载图片地址
        this.defaultResId = defaultResId;
        // isSmall selects the thumbnail path, buffer size, target size and square crop, and it
        // also decides whether run caches the result.
        this.isSmall = isSmall ;
    }

    public Bitmap runTask() {

        Bitmap mBitmap = null;

        // An empty url returns null even when a local file for picName exists, so run shows the
        // default picture.
        if (TextUtils.isEmpty(url)) {
            return null;
        } else if (TextUtils.isEmpty(picName)) {
            return null;
        }
        if (isCancel) return null ;
        LogUtils.debug(TAG, "[runTask] picName " + picName) ;
        // The download is written to a "_tmp" file beside the final path and renamed when
        // complete. A half-written download is therefore never found under the final name.
        File file = new File((isSmall ? IMConst.getPicFile_thumb(mContext, picName)
                : IMConst.getPicFile(mContext, picName)) + "_tmp");
        File mFile;
        if (isSmall) {
            mFile = new File(IMConst.getPicFile_thumb(mContext, picName));
        } else {
            mFile = new File(IMConst.getPicFile(mContext, picName));
        }
        if (mFile.exists()) {
            //文件为空的情况，删除后重新下载
            if (mFile.length() == 0) {
                mFile.delete();
            }
        }
        // The download happens only when the final file does not exist; a leftover temp file is
        // overwritten. Otherwise the disk branch reads mFile as it is.
        if (!mFile.exists()) {
        	URL mURL = null;

            try {
                mURL = new URL(url);
                LogUtils.debug(TAG, "[runTask] url " + url) ;
                httpURLConnection = (HttpURLConnection) mURL.openConnection();
                // Connecting may take up to 5 s, and each read up to 3 s; a timeout reaches the
                // outer IOException catch.
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setReadTimeout(3000);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setDoOutput(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setRequestProperty("Content-Type", "UTF-8");
                httpURLConnection.setRequestProperty("User-Agent",
                        "Mozilla/4.0 (compatible; MSIE 60; Windows.NT)");
                int reponseCode = httpURLConnection.getResponseCode();
                if (reponseCode == HttpURLConnection.HTTP_OK
                        || reponseCode == HttpURLConnection.HTTP_CREATED
                        || reponseCode == HttpURLConnection.HTTP_ACCEPTED) {
                    // Returning here still passes through the outer finally, which disconnects.
                    if (isCancel) {
                        return null;
                    }
                    ByteArrayOutputStream bos = null;
                    FileOutputStream out = null;
                    InputStream in = null;
                    int len = 0;
                    byte[] buffer;
                    // Buffer size only sets the copy chunk: 16 KB for thumbnails and 32 KB for
                    // full pictures.
                    if (isSmall) {
                        buffer = new byte[16 * 1024];
                    } else {
                        buffer = new byte[32 * 1024];
                    }
                    try {
                        file.createNewFile();
                        in = httpURLConnection.getInputStream();
                        out = new FileOutputStream(file);

                        // The raw bytes are copied unchanged, so the final file holds exactly what
                        // the server sent.
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        // Decoding below reads mFile, so the move from the temp name must come
                        // first; after a successful rename the temp path no longer exists and
                        // delete does nothing.
                        if (file.renameTo(mFile)) file.delete();
                        if (isSmall) {
                            mBitmap = ImageUtils.reduceImage(mFile.getAbsolutePath(),
                                            Const_Search.IMAGE_WIDTH_TWO);
                            // A file that cannot be decoded yields null, and run then uses
                            // defaultResId.
                            if (mBitmap == null) return null ;
                            // The target aspect ratio is 1.0, a square. For 200x300, bitmap_scale
                            // is about 0.667, so a 200x200 bitmap is drawn with y offset
                            // -(300-200)/2 = -50 and keeps the middle rows. For 300x200 the
                            // else-if crops columns with x offset -50. A square input is returned
                            // unchanged.
                            float imag_scale = 1.00f ;
                            int bitmap_width = mBitmap.getWidth();
                            int bitmap_height = mBitmap.getHeight();
                            float bitmap_scale = bitmap_width * 1.00f / bitmap_height ;
                            Bitmap mBitmap_ = mBitmap ;
                            if (imag_scale > bitmap_scale) {
                                int bitmap_height_ = (int) (bitmap_width / imag_scale);
                                mBitmap = Bitmap.createBitmap(bitmap_width,
                                        bitmap_height_, Bitmap.Config.RGB_565);
                                Canvas mCanvas = new Canvas(mBitmap);
                                LogUtils.debug(TAG, "bitmap_height_ "
                                                + bitmap_height_ + " : "
                                                + bitmap_height);
                                mCanvas.drawBitmap(mBitmap_, 0, -(bitmap_height - bitmap_height_) / 2.0f,
                                        null);
                                // The reduced source is no longer needed once it has been drawn
                                // into the crop.
                                if (mBitmap_ != null && !mBitmap_.isRecycled()) {
                                    mBitmap_.recycle();
                                }
                            } else if (imag_scale < bitmap_scale) {
                                int bitmap_width_ = (int) (bitmap_height * imag_scale);
                                mBitmap = Bitmap.createBitmap(bitmap_width_,
                                        bitmap_height, Bitmap.Config.RGB_565);
                                Canvas mCanvas = new Canvas(mBitmap);
                                mCanvas.drawBitmap(mBitmap_, -(bitmap_width - bitmap_width_) / 2.0f, 0,
                                        null);
                                if (mBitmap_ != null && !mBitmap_.isRecycled()) {
                                    mBitmap_.recycle();
                                }
                            }
                        } else {
                            // The screen width in pixels is passed through dip2px to get the
                            // target size.
                            mBitmap = ImageUtils.reduceImage(mFile.getAbsolutePath(),
                                    AndroidUtils.dip2px(mContext,
                                            mContext.getResources().getDisplayMetrics().widthPixels));
                        }
                        // The finally block closes these again; the second close is harmless.
                        out.close();
                        in.close();
                    } catch (IOException e) {
                        // Both the final and the temp file are removed so that the next run
                        // downloads again.
                        e.printStackTrace();
                        if (mFile != null && mFile.exists()) {
                            mFile.delete();
                        }
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        mBitmap = null;
                    } finally {
                        // An IOException from these closes is caught by the outer IOException
                        // handler below.
                        if (bos != null) {
                            bos.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                if (mFile != null && mFile.exists()) {
                    mFile.delete();
                }
                if (file != null && file.exists()) {
                    file.delete();
                }
                mBitmap = null;
            } catch (ProtocolException e) {
                e.printStackTrace();
                if (mFile != null && mFile.exists()) {
                    mFile.delete();
                }
                if (file != null && file.exists()) {
                    file.delete();
                }
                mBitmap = null;
            } catch (IOException e) {
                e.printStackTrace();
                if (mFile != null && mFile.exists()) {
                    mFile.delete();
                }
                if (file != null && file.exists()) {
                    file.delete();
                }
                mBitmap = null;
            } finally {
                // Runs on every download path, including the early return on cancel.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        } else {
            // The disk branch checks cancel only before reading.
            if (isCancel) return null ;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            // Same square centre crop as the download branch; the two copies must be changed
            // together.
            if (isSmall) {
                mBitmap = ImageUtils.reduceImage(mFile.getAbsolutePath(), Const_Search.IMAGE_WIDTH_TWO);
                if (mBitmap == null) return null ;
                float imag_scale = 1.00f ;
                int bitmap_width = mBitmap.getWidth();
                int bitmap_height = mBitmap.getHeight();
                float bitmap_scale = bitmap_width * 1.00f / bitmap_height ;
                Bitmap mBitmap_ = mBitmap ;
                if (imag_scale > bitmap_scale) {
                    int bitmap_height_ = (int) (bitmap_width / imag_scale);
                    mBitmap = Bitmap.createBitmap(bitmap_width,
                            bitmap_height_, Bitmap.Config.RGB_565);
                    Canvas mCanvas = new Canvas(mBitmap);
                    LogUtils.debug(TAG, "bitmap_height_ "
                                    + bitmap_height_ + " : "
                                    + bitmap_height);
                    mCanvas.drawBitmap(mBitmap_, 0, -(bitmap_height - bitmap_height_) / 2.0f,
                            null);
                    if (mBitmap_ != null && !mBitmap_.isRecycled()) {
                        mBitmap_.recycle();
                    }
                } else if (imag_scale < bitmap_scale) {
                    int bitmap_width_ = (int) (bitmap_height * imag_scale);
                    mBitmap = Bitmap.createBitmap(bitmap_width_,
                            bitmap_height, Bitmap.Config.RGB_565);
                    Canvas mCanvas = new Canvas(mBitmap);
                    mCanvas.drawBitmap(mBitmap_, -(bitmap_width - bitmap_width_) / 2.0f, 0,
                            null);
                    if (mBitmap_ != null && !mBitmap_.isRecycled()) {
                        mBitmap_.recycle();
                    }
                }
            } else {
                mBitmap = ImageUtils.reduceImage(mFile.getAbsolutePath(),
                        AndroidUtils.dip2px(mContext,
                                mContext.getResources().getDisplayMetrics().widthPixels));
            }
        }
        return mBitmap;
    }

    @Override
    public Bitmap run(ThreadPool.JobContext jc) {
        // Returns null before any work when already cancelled.
        if (isCancel) {
            return null;
        }
        Bitmap tempBitmap;
        Bitmap mBitmap = runTask();
        // A failed or empty result becomes the default resource, so callers always receive a
        // bitmap unless the job was cancelled.
        if (mBitmap == null) {
            tempBitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), defaultResId);
        } else {
            tempBitmap = mBitmap;
        }

        // Only thumbnails are cached, keyed by picName; full-size pictures are not.
        if (isSmall) {
            BitmapCache.getInstance()
                    .putBitmap(picName + "", tempBitmap);
        }
        // A cancel during runTask suppresses the callback and the return value, but a thumbnail
        // has already been cached.
        if (isCancel) {
            return null;
        }
        if (mServerPicHeadInterface != null) {
            // Called on the thread that runs this job, not on the UI thread.
            mServerPicHeadInterface.handleResult(tempBitmap, picName);
        }
        return tempBitmap;
    }

    /**
     * Dropping the callback prevents delivery even if the flag is read late; disconnecting can
     * make a pending connect or read in runTask throw IOException, whose handler deletes the
     * partial files.
     */
    public void cancel() {
        isCancel = true;
        mServerPicHeadInterface = null;
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
    }
}
