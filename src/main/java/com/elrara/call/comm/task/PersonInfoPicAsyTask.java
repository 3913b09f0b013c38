/*
 * Loads a contact head picture in the background and shows it in an ImageView with rounded
 * corners. doInBackground first looks in the shared BootApp.maps, using picName parsed as a number
 * as the key. If that misses and both url and picName are non-empty, it reads the file picName
 * under the storage directory, or downloads the image and writes it there as PNG, or, with no
 * external storage mounted, decodes it straight from the network. onPostExecute swaps a null
 * result for the default head drawable and rounds a real one. It sets the image only if the view's
 * tag still equals picName, then stores the result in BootApp.maps under picName parsed as an int.
 */
package com.elrara.call.comm.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.Consts_File;
import com.elrara.call.comm.utils.DisplayMetricsUtils;
import com.elrara.call.comm.utils.ImageUtils;
import com.elrara.call.ui.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class PersonInfoPicAsyTask extends AsyncTask<Object, Object, Bitmap> {
    /**
     * Directory for downloaded heads, read once when the class loads.
     */
    private static final String IMAGE_PIC_PATH = Consts_File.getDomicallLocation();
    private Context mContext;
    /**
     * picName serves as the file name, the numeric cache key and the value the view's tag must
     * match.
     */
    private String picName = "";
    private String url;
    private ImageView mImageView;

    /**
     * The view's tag should equal picName by the time the task finishes, or the result is not
     * shown.
     */
    public PersonInfoPicAsyTask(Context mContext, ImageView mImageView, String picName, String url) {
        this.picName = picName;
        this.url = url;
        this.mContext = mContext;
        this.mImageView = mImageView;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Object... arg0) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        // An empty or non-numeric picName skips the map lookup and goes on to the checks below.
        Long mapKey = null;
        try {
            // Long.parseLong throws NumberFormatException for null as well as for empty or
            // non-numeric text, so all of these fall through to the null key.
            mapKey = Long.parseLong(picName);
        } catch (NumberFormatException e) {
            mapKey = null;
        }
        // A hit returns the cached bitmap and skips both the disk and the network.
        if (mapKey != null && BootApp.maps.containsKey(mapKey)) {
            bitmap =  BootApp.maps.get(mapKey);
        } else {
            // Without a url or a picName there is nothing to fetch, so null is returned and
            // onPostExecute shows the default head.
            if (TextUtils.isEmpty(url)) {
                bitmap = null;
            } else {
                if (TextUtils.isEmpty(picName)) {
                    bitmap = null;
                } else {
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // 无外部存储时直接从网络解码，不写缓存文件
                        try {
                            myFileUrl = new URL(url);
                            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                            // Ten-second connect and read timeouts here, longer than the 5 s
                            // connect and 3 s read used when caching to disk.
                            conn.setConnectTimeout(10 * 1000);
                            conn.setReadTimeout(10 * 1000);
                            // 设置禁用缓存
                            conn.setUseCaches(false);
                            conn.setDoOutput(false);
                            conn.setDoInput(true);
                            conn.setRequestMethod("GET");
                            // 设置请求的数据类型
                            conn.setRequestProperty("Content-Type", "UTF-8");
                            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 60; Windows.NT)");
                            // 联网
                            int code = conn.getResponseCode();
                            // HTTP_OK is 200, so codes 200, 201 and 202 count as success; any
                            // other code returns null.
                            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_OK + 1 || code == HttpURLConnection.HTTP_OK + 2) {
                                try {
                                    InputStream is = conn.getInputStream();
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // inMutable exists from API 11 on, hence the SDK check.
                                    if(Build.VERSION.SDK_INT>10) {
                                        options.inMutable = true;
                                    }
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    bitmap = BitmapFactory.decodeStream(is);
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    bitmap = null;
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    bitmap = null;
                                }
                            } else {
                                bitmap = null;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                            bitmap = null;
                        } catch (ProtocolException e) {
                            e.printStackTrace();
                            bitmap = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            bitmap = null;
                        }
                    } else {
                        // Create the directory on first use so the file below can be created in
                        // it.
                        File filePath = new File(IMAGE_PIC_PATH);
                        if (!filePath.exists()) {
                            filePath.mkdirs();
                        }
                        System.out.println("[picName]" + picName);
                        File file = new File(IMAGE_PIC_PATH + "/" + picName);
                        // An existing file acts as the disk cache and is decoded directly instead
                        // of downloading.
                        if (!file.exists()) {
                            try {
                                myFileUrl = new URL(url);
                                HttpURLConnection con = (HttpURLConnection) myFileUrl.openConnection();
                                con.setConnectTimeout(5000);
                                con.setReadTimeout(3000);
                                con.setUseCaches(false);
                                con.setDoOutput(false);
                                con.setDoInput(true);
                                con.setRequestMethod("GET");
                                con.setRequestProperty("Content-Type", "UTF-8");
                                con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 60; Windows.NT)");

                                int code = con.getResponseCode();
                                if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_OK + 1 || code == HttpURLConnection.HTTP_OK + 2) {
                                    FileOutputStream fos = null;
                                    ByteArrayOutputStream bos = null;
                                    InputStream is = null;
                                    try {
                                        // The empty file is created before reading, so every
                                        // failure must remove it; the finally block does that
                                        // whenever bitmap is null.
                                        file.createNewFile();
                                        is = con.getInputStream();
                                        fos = new FileOutputStream(file);
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        if(Build.VERSION.SDK_INT>10) {
                                            options.inMutable = true;
                                        }
                                        options.inPurgeable = true;
                                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                        // The image is decoded from the network stream first and
                                        // then re-encoded into the file, so the file holds a PNG
                                        // copy rather than the downloaded bytes.
                                        bitmap = BitmapFactory.decodeStream(is, null, options);
                                        if (bitmap != null) {
                                            if (fos != null) {
                                                // PNG is lossless, so the quality value 80 does not
                                                // change the output.
                                                bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
                                            }
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        bitmap = null;
                                    } finally {
                                        if (bos != null) {
                                            bos.close();
                                        }
                                        if (fos != null) {
                                            fos.close();
                                        }
                                        // Deleting a file that produced no bitmap keeps a broken
                                        // or empty file from being taken as cached on the next
                                        // call.
                                        if (bitmap == null) {
                                            file.delete();
                                        }
                                        if (is != null) {
                                            is.close();
                                        }
                                        // disconnect runs after the streams close, both on success
                                        // and after an IOException.
                                        con.disconnect();
                                    }

                                } else {
                                    bitmap = null;
                                }
                            } catch (MalformedURLException e1) {
                                e1.printStackTrace();
                                bitmap = null;
                            } catch (ProtocolException e) {
                                e.printStackTrace();
                                bitmap = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                                bitmap = null;
                            }

                        } else {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            if(Build.VERSION.SDK_INT>10) {
                                opts.inMutable = true;
                            }
                            // decodeFile returns null for an unreadable file, and onPostExecute
                            // then shows the default head.
                            bitmap = BitmapFactory.decodeFile(IMAGE_PIC_PATH + "/" + picName, opts);
                        }
                    }
                }
            }
        }
        // Each caught network or I/O failure above leaves bitmap null rather than propagating.
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // A null result falls back to the bundled head drawable.
        if (result == null) {
            result = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.contact_detail_head);
        } else {
            Bitmap temp = result;
            // The corner radius is 72 dp converted to pixels: at density 2.0 that is 144 px.
            result = ImageUtils.toRoundCorner(result, (int) (72 * DisplayMetricsUtils.getDisplayMetrics().density));
            // The bitmap from before rounding is recycled once rounding has run, so only the
            // rounded result is kept.
            temp.recycle();
        }
        System.out.println(mImageView.getTag().toString() + ":" + picName);
        // The tag check keeps a late result off a view that has been given a different picName
        // since the task started.
        if (mImageView.getTag().toString().equals(picName)) {
            mImageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
            mImageView.setImageBitmap(result);
        }
        // The fallback head is also non-null, so it gets cached under this name too. A picName
        // that does not fit in an int is not cached.
        try {
            if (result != null && !BootApp.maps.containsKey(Integer.parseInt(picName))) {
                BootApp.maps.put(Integer.parseInt(picName), result);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
