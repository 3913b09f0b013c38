/*
 * Loads a contact's head picture off the UI thread and shows it, rounded, in an ImageView.
 * doInBackground treats the file at IMConst.getHeadFile(picName) as a cache: if the file exists it
 * is decoded directly; otherwise the URL is requested, the response is decoded and saved, then
 * read back reduced to 30 dp and saved again, so the file ends up holding the reduced picture.
 * onPostExecute runs on the UI thread and applies the result only while the view's tag still
 * matches picName, and recycles it otherwise.
 */
package com.elrara.call.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.elrara.call.IMConst;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 获取联系人头像图片异步加载类，保存图片到本地， 
 *
 */
public class HeadPicAsyTask extends AsyncTask<Object, Object, Bitmap> {

    /**
     * Target view; its tag is compared with picName when the result arrives, so the caller must
     * set a non-null tag before executing.
     */
    private ImageView mImageView;
    private String url;
    private String picName = "";
    private Context mContext;
    public HeadPicAsyTask(ImageView imageView,String picName,String url,Context context) {
    	this.picName = picName;
        this.url = url;
        this.mImageView = imageView;
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Object... params) {

        Bitmap mBitmap = null;
        // Whether this file exists decides between the download branch and the disk branch.
        File mFile = new File(IMConst.getHeadFile(mContext.getApplicationContext(), picName));
        if (!mFile.exists()) {
        	URL mURL = null;
        	HttpURLConnection httpURLConnection = null;
            try {
                mURL = new URL(url);
                httpURLConnection = (HttpURLConnection) mURL.openConnection();
                // Connecting may take up to 5 s, and each read up to 3 s, before an IOException
                // reaches the outer catch.
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setReadTimeout(3000);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                // Sent as POST, but no request body is written; getResponseCode performs the
                // request.
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "UTF-8");
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 60; Windows.NT)");
                int reponseCode = httpURLConnection.getResponseCode();
                // Only 200, 201 and 202 are accepted; any other code skips saving and returns
                // null.
                if (reponseCode == HttpURLConnection.HTTP_OK || reponseCode == HttpURLConnection.HTTP_CREATED
                        || reponseCode == HttpURLConnection.HTTP_ACCEPTED) {
                    ByteArrayOutputStream bos = null;
                    FileOutputStream out = null;
                    InputStream in = null;
                    try {
                        mFile.createNewFile();
                        in = httpURLConnection.getInputStream();
                        out = new FileOutputStream(mFile);
                        // inMutable is set only above API 10 because that field exists from API 11
                        // on.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPurgeable = true;
                        if (Build.VERSION.SDK_INT > 10) {
                            options.inMutable = true;
                        }
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap mBitmap_ = BitmapFactory.decodeStream(in, null, options);
                        if (null != mBitmap_) {
                            // The full-size decode is written first because reduceImage works from
                            // a file path; PNG is lossless, so the quality value 100 has no
                            // effect.
                            mBitmap_.compress(Bitmap.CompressFormat.PNG, 100, out);
                            // Closed before reading back, so reduceImage sees the complete file.
                            out.close();
                            // The target size is 30 dp converted to pixels for the current screen.
                            mBitmap = ImageUtils.reduceImage(mFile.getAbsolutePath(), AndroidUtils.dip2px(mContext.getApplicationContext(),30));
                            // Replaces the full-size PNG with the reduced one; even if delete
                            // fails, the new FileOutputStream truncates the file.
                            if (mFile.delete()) {
                                mFile.createNewFile();
                            }
                            out = new FileOutputStream(mFile);
                            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            // Only the reduced bitmap is returned, so the full-size decode is
                            // freed here.
                            if (mBitmap_ != null && !mBitmap_.isRecycled()) {
                                mBitmap_.recycle();
                            }
                        } else {
                            // The server sent something that is not an image: the empty file is
                            // removed so the next call downloads again instead of decoding an
                            // empty file.
                            if (mFile != null && mFile.exists()) {
                                mFile.delete();
                            }
                            in.close();
                            return null;
                        }
                        in.close();
                    } catch (IOException e) {
                        // Deleting a partly written file keeps the existence check from treating
                        // it as a valid cache.
                        if (mFile != null && mFile.exists()) {
                            mFile.delete();
                        }
                        e.printStackTrace();
                        mBitmap = null;
                    } finally {
                        // A close that throws here goes to the outer IOException catch, which also
                        // deletes the file.
                        httpURLConnection.disconnect();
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
                if (mFile != null && mFile.exists()) {
                    mFile.delete();
                }
                e.printStackTrace();
                mBitmap = null;
            } catch (ProtocolException e) {
                if (mFile != null && mFile.exists()) {
                    mFile.delete();
                }
                e.printStackTrace();
                mBitmap = null;
            } catch (IOException e) {
                if (mFile != null && mFile.exists()) {
                    mFile.delete();
                }
                e.printStackTrace();
                mBitmap = null;
            }
        } else {
        	// The cached file already holds the reduced picture, so it is decoded without further
        	// scaling.
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inPurgeable = true;
            if (Build.VERSION.SDK_INT > 10) {
                options.inMutable = true;
            }
            mBitmap = BitmapFactory.decodeFile(
                    IMConst.getHeadFile(mContext, picName), options);
        }
        return mBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // A view whose tag has changed now shows another picture, so this result must not replace
        // it.
        if (mImageView.getTag().toString().equals(picName)) {
            mImageView.setDrawingCacheEnabled(true);
            // Captures what the view currently draws so it can be recycled once the new bitmap is
            // set.
            Bitmap tempBitmap = mImageView.getDrawingCache();
            mImageView.setDrawingCacheEnabled(false);
            // A null result leaves the view as it is.
            if (result == null) {
            } else {
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The corner radius is 90 dp in pixels; at density 1.5 it is (int)(90 * 1.5) =
                // 135.
                mImageView.setImageBitmap(ImageUtils.toRoundCorner(result,
                        (int)(90 * mContext.getResources().getDisplayMetrics().density)));
                if (tempBitmap != null && !tempBitmap.isRecycled()) {
                    tempBitmap.recycle();
                }
            }
        } else {
            // Nothing else holds the unused result, so it is recycled at once.
            if (result != null && !result.isRecycled()) {
                result.recycle();
            }
        }
    }
}
