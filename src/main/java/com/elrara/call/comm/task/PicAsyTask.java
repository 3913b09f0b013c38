/*
 * Downloads an image to a file named picName under a storage directory and shows it in an
 * ImageView. doInBackground uses the existing file if there is one. Otherwise it streams the
 * response into picName + "_tmp", renames that to the final name, reports 1 to the DownLoadStatus
 * listener and decodes the final file. onPostExecute sets a non-null result only on a view whose
 * tag equals picName, then reports 0. The setters change fields that doInBackground and
 * onPostExecute read, so they should be called before execute; isPicExist checks the same
 * directory without running a task.
 */
package com.elrara.call.comm.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.elrara.call.comm.Consts_File;
import com.elrara.call.comm.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class PicAsyTask extends AsyncTask<Object, Object, Bitmap> {
    private static final String TAG = "PicAsyTask";
    /**
     * Static and not final: doInBackground switches it to the app cache directory when external
     * storage is not mounted, and because it is shared, later tasks and isPicExist keep using that
     * directory.
     */
    private static String IMAGE_PIC_PATH = Consts_File.getDomicallLocation();
    private String picName = "";
    private String url;
    private ImageView mImageView;
    private boolean isRecycle = true;                      /*!< 是否回收图片资源，默认为true */
    /**
     * Optional listener; null means no callbacks are made.
     */
    private DownLoadStatus mDownLoadStatus;

    /**
     * 下载状态的监听
     */
    public interface DownLoadStatus{
        /**
         *
         * @param picName 图片名称
         * @param isSuccess 状态 1：下载并保存成功 0：图片已加载
         */
        void downloadStatus(String picName, int isSuccess);
    }

    public PicAsyTask(ImageView mImageView, String picName, String url) {
        this.picName = picName;
        this.url = url;
        this.mImageView = mImageView;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Object... arg0) throws NullPointerException {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        // mImageView must be non-null here, since its context supplies the cache directory.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            IMAGE_PIC_PATH = mImageView.getContext().getCacheDir().getAbsolutePath();
        }
        File filePath = new File(IMAGE_PIC_PATH);
        if (!filePath.exists()) {//判断文件路径是否存在，如果不存在则创建文件路径
            filePath.mkdirs();
        }
        File file = new File(IMAGE_PIC_PATH + "/" + picName);//文件名称
        // Writing under a temporary name first means the final name only appears once the whole
        // body is on disk.
        File file_tmp = new File(IMAGE_PIC_PATH + "/" + picName + "_tmp");//临时文件名称
        // Only an existing final file skips the download; a leftover "_tmp" file is overwritten.
        if (!file.exists()) {//如果文件名不存在，则下载
            try {
                myFileUrl = new URL(url);
                LogUtils.debug(TAG, "pic download url " + myFileUrl);

                HttpURLConnection con = (HttpURLConnection) myFileUrl.openConnection();
                con.setConnectTimeout(5000);
                con.setReadTimeout(3000);
                con.setUseCaches(false);
                con.setDoOutput(false);
                con.setDoInput(true);
                con.setRequestMethod("GET");//请求方式
                con.setRequestProperty("Content-Type", "UTF-8");
                con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 60; Windows.NT)");

                int len = 0;
                int code = con.getResponseCode();//获取网络链接的返回码
                // HTTP_OK is 200, so codes 200 to 202 are accepted; anything else returns null and
                // leaves no file.
                if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_OK + 1 || code == HttpURLConnection.HTTP_OK + 2) {
                    FileOutputStream fos = null;
                    ByteArrayOutputStream bos = null;
                    InputStream is = null;
                    try {
                        byte[] buffer = new byte[1024 * 4];//每次解析的字节数
                        file_tmp.createNewFile();

                        is = con.getInputStream();
                        fos = new FileOutputStream(file_tmp);
                        while ((len = is.read(buffer)) != -1) {//如果有数据，则将数据全部写入
                            fos.write(buffer, 0, len);
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPurgeable = true;

                        // The 1 callback is made here on the background thread, and only when the
                        // rename succeeds; a fresh download then also gets the 0 callback from
                        // onPostExecute.
                        if (file_tmp.renameTo(file)) {//如果重命名成功，则删除file_tmp文件
                            file_tmp.delete();
                            if (mDownLoadStatus != null) {
                                mDownLoadStatus.downloadStatus(picName, 1);
                            }
                        }
                        is.close();
                        // Decoding reads back the final file; if the rename failed, no file exists
                        // at that path and bitmap comes out null.
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    } catch (IOException e) {
                        // Both files are removed on failure, so a partly written image is never
                        // found later as the finished file, which would skip the download.
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        if (file_tmp != null && file_tmp.exists()) {
                            file_tmp.delete();
                        }
                        e.printStackTrace();
                        bitmap = null;
                    } catch (NullPointerException e) {
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        if (file_tmp != null && file_tmp.exists()) {
                            file_tmp.delete();
                        }
                        e.printStackTrace();
                        bitmap = null;
                    } finally {
                        if (bos != null) {
                            bos.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    }
                } else {
                    bitmap = null;
                }
            } catch (MalformedURLException e1) {
                if (file != null && file.exists()) {
                    file.delete();
                }
                if (file_tmp != null && file_tmp.exists()) {
                    file_tmp.delete();
                }
                e1.printStackTrace();
                bitmap = null;
            } catch (ProtocolException e) {
                if (file != null && file.exists()) {
                    file.delete();
                }
                if (file_tmp != null && file_tmp.exists()) {
                    file_tmp.delete();
                }
                e.printStackTrace();
                bitmap = null;
            } catch (IOException e) {
                if (file != null && file.exists()) {
                    file.delete();
                }
                if (file_tmp != null && file_tmp.exists()) {
                    file_tmp.delete();
                }
                e.printStackTrace();
                bitmap = null;
            }
        } else {
            System.out.println("[file exists]");
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;

            // OutOfMemoryError is caught too, so a file too large to decode yields null instead of
            // ending the task.
            try {
                bitmap = BitmapFactory.decodeFile(IMAGE_PIC_PATH + "/" + picName, opts);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // A null result does nothing: the view keeps its image and no listener call is made.
        if (result != null) {
            if (mImageView != null && mImageView.getTag() != null && mImageView.getTag().toString().equals(picName)) {
                System.out.println(picName + ":" + mImageView.getTag() + ":" + mImageView.getTag().equals(picName) + ":" + (result == null));
                Bitmap bitmap = null;
                // With isRecycle on, the view's drawing cache is taken before the new image is set
                // and recycled after it.
                if (isRecycle) {
                    mImageView.setDrawingCacheEnabled(true);
                    bitmap =  mImageView.getDrawingCache();
                    mImageView.setDrawingCacheEnabled(false);
                }
                mImageView.setImageBitmap(result);
                System.out.println("onPostExecute:"+mImageView.getWidth()+":"+mImageView.getHeight());
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            } else {
                System.out.println("cannot show image");
                // A result that no view will show is recycled when isRecycle is on.
                if(isRecycle && result != null && !result.isRecycled()) {
                    result.recycle();
                }
            }
            // 0 is reported for every non-null result, whether or not the view showed it.
            if(mDownLoadStatus != null){
                mDownLoadStatus.downloadStatus(picName, 0);
            }
        }
    }

    /**
     * Checks the directory held at the time of the call, which is the cache directory once any
     * task has switched it.
     */
    public static boolean isPicExist(String picName) {
        File file = new File(IMAGE_PIC_PATH + "/" + picName);//文件名称
        return file.exists();
    }

    public void setDownLoadStatus(DownLoadStatus downLoadStatus){
        this.mDownLoadStatus = downLoadStatus;
    }

    /**
     * Replaces the target view; doInBackground and onPostExecute read the field when they run.
     */
    public void setImageView(ImageView mImageView){
        this.mImageView = mImageView;
    }

    /**
     * false keeps both the old drawing cache and an unshown result from being recycled.
     */
    public void setRecycle(boolean isSet){
        this.isRecycle = isSet;
    }
}
