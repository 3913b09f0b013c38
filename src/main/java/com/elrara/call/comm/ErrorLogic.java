/*
 * Writes crash and debug reports as text files under ERROR_PATH/logs on external storage, and can
 * mirror debug messages to a registered dialog callback. getInstance lazily creates one shared
 * instance. writeError dumps a throwable with up to two levels of cause, while writeDebug first
 * feeds the dialog buffer and writes a file only when DEBUG is set. Both writers return without
 * output when storage isn't mounted, when getSDFreeSize reports under 1 MB, or when the directory
 * or file can't be created. The static flags are read on every call, so changing them at runtime
 * takes effect on the next call.
 */
package com.elrara.call.comm;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.sip.Account;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrorLogic {
    
    /**
     * When false, writeDebug only forwards the message to LogUtils and writes no file.
     */
    public static boolean DEBUG = false;
    
    /**
     * Gates both the in-memory debug buffer in writeDebug and the callback registration in
     * setShowDebugDialog.
     */
    public static boolean SHOW_DEBUG_DIALOG = false;
    
    public static final String SHOW_DIALOG_ACTION = "show_dialog_action";
    
    /**
     * Receiver for the accumulated debug text; each call gets the whole buffer so far, not just
     * the newest message.
     */
    public interface ShowDebugDialog {
        public void showDebugDialog(String error);
    }
    
    private static final String TAG = "ErrorLogic";
    
    /**
     * Root for report files; it is public, mutable and read at each write, so a change applies to
     * the next report.
     */
    public static String ERROR_PATH = Environment.getExternalStorageDirectory() + "/error";
    
    private static ErrorLogic errorLogic = null;
    
    /**
     * Set only while SHOW_DEBUG_DIALOG is true; while it is null, messages just accumulate in the
     * buffer.
     */
    private ShowDebugDialog mShowDebugDialog;
    
    /**
     * Collects every non-empty debug message, each followed by '|', for the life of the instance;
     * nothing here clears it.
     */
    private StringBuffer mStringBuffer = new StringBuffer();
    
    /**
     * The null check and the creation both run under the class lock, so two threads can't create
     * separate instances, and every later call returns the same object.
     */
    public static ErrorLogic getInstance() {
        synchronized (ErrorLogic.class) {
            if (errorLogic == null) {
                errorLogic = new ErrorLogic();
            }
        }
        return errorLogic;
    }
    
    /**
     * Report layout: a time line, the message, the localized message if non-empty, each stack
     * frame, the account number if any, SDK level with manufacturer and product, the version name,
     * and network info, then the same message and frame block for the cause and for the cause's
     * cause.
     */
    public void writeError(Context mContext, Throwable ex) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        FileOutputStream ostream = null;
        if (sdCardExist) { // sd卡存在
            // getSDFreeSize rounds down to whole megabytes, so any amount below 1 MB gives 0 and
            // skips the report.
            if (getSDFreeSize() < 1) { // 判断空间是否大于1m
                return;
            }
            File file = new File(ERROR_PATH +"/logs");
            boolean isCreated = true;
            // isCreated stays true when the directory already exists; the method returns early
            // only when mkdirs fails.
            if (!file.exists()) {
                isCreated = file.mkdirs();
            }
            if (!isCreated) {
                return;
            }
            String pageName = mContext.getPackageName();
            // The name is <account number>_<package>_<time to the second>.txt; a null account
            // number becomes the text "null" through StringBuffer.append.
            StringBuffer sbBuffer = new StringBuffer();
            sbBuffer.append(ERROR_PATH);
            sbBuffer.append("/logs/");
            sbBuffer.append(Account.getInstance().getNum(mContext));
            sbBuffer.append("_");
            sbBuffer.append(pageName);
            sbBuffer.append("_");
            sbBuffer.append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            sbBuffer.append(".txt");
            File realfile = new File(sbBuffer.toString());
            try {
                // A file with the same name, for example from a second error within the same
                // second, is reopened without append, so its content is replaced.
                if (!realfile.exists()) {
                    isCreated = realfile.createNewFile();
                }
                if (!isCreated) {
                    return;
                }
                
                StackTraceElement[] stacks = ex.getStackTrace();
                ostream = new FileOutputStream(realfile);
                ostream.write(("time:" + new SimpleDateFormat("yyyyMMddHHmmss")
                        .format(new Date()) + "\n").getBytes());
                ostream.write((ex.getMessage() + "\n").getBytes());
                // Throwable's default localized message equals the message, so the text may appear
                // twice; it is skipped only when it is empty.
                if (!TextUtils.isEmpty(ex.getLocalizedMessage())) {
                    ostream.write((ex.getLocalizedMessage() + "\n").getBytes());
                }
                for (StackTraceElement stackTraceElement : stacks) {
                    if (stackTraceElement != null) {
                        if (!TextUtils.isEmpty(stackTraceElement.toString())) {
                            ostream.write((stackTraceElement.toString() + "\n").getBytes());
                        }
                    }
                }
                
                if (!TextUtils.isEmpty(Account.getInstance().getNum(mContext))) {
                    ostream.write(("account=" + Account.getInstance().getNum(mContext) + "\n").getBytes());
                }
                ostream.write(
                        ("version=" + Build.VERSION.SDK_INT + " " + Build.MANUFACTURER + " "
                                + Build.PRODUCT + "\n").getBytes());
                // The version name is written as returned, with no newline added here, so the
                // network line follows it directly.
                ostream.write(AndroidUtils.getVersionName(mContext).getBytes());
                ostream.write(("NetworkInfo:" + AndroidUtils.getConnectedInfo(mContext) + "\n")
                        .getBytes());
                // The cause chain is unrolled by hand for exactly two levels; any deeper causes
                // are not written.
                Throwable throwable = ex.getCause();
                if (throwable != null) {
                    stacks = throwable.getStackTrace();
                    ostream.write((throwable.getMessage() + "\n").getBytes());
                    if (!TextUtils.isEmpty(throwable.getLocalizedMessage())) {
                        ostream.write((throwable.getLocalizedMessage() + "\n").getBytes());
                    }
                    for (StackTraceElement stackTraceElement : stacks) {
                        if (stackTraceElement != null) {
                            if (!TextUtils.isEmpty(stackTraceElement.toString())) {
                                ostream.write((stackTraceElement.toString() + "\n").getBytes());
                            }
                        }
                    }
                    throwable = throwable.getCause();
                    if (throwable != null) {
                        stacks = throwable.getStackTrace();
                        ostream.write((throwable.getMessage() + "\n").getBytes());
                        if (!TextUtils.isEmpty(throwable.getLocalizedMessage())) {
                            ostream.write((throwable.getLocalizedMessage() + "\n").getBytes());
                        }
                        for (StackTraceElement stackTraceElement : stacks) {
                            if (stackTraceElement != null) {
                                if (!TextUtils.isEmpty(stackTraceElement.toString())) {
                                    ostream.write((stackTraceElement.toString() + "\n").getBytes());
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ie) {
                ie.printStackTrace();
            } finally {
                // Flush and close run in finally, so a report that fails partway still gets the
                // lines written before the failure.
                try {
                    if (ostream != null) {
                        ostream.flush();
                        ostream.close();
                    }
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Synchronized on the instance, so concurrent callers append to the shared buffer and create
     * files one at a time.
     */
    public synchronized void writeDebug(Context mContext, String error) {
        // The dialog path runs before the DEBUG check, so the callback sees messages even when no
        // file is written.
        if (SHOW_DEBUG_DIALOG) {
            if (!TextUtils.isEmpty(error)) {
                mStringBuffer.append(error);
                mStringBuffer.append("|");
                if (mShowDebugDialog != null) {
                    mShowDebugDialog.showDebugDialog(mStringBuffer.toString());
                }
            }
        }
        // With DEBUG off, even empty messages are logged; the emptiness check below guards only
        // file output.
        if (!DEBUG) {
            LogUtils.debug(TAG, "[writeDebug] " + error);
            return;
        }
        if (TextUtils.isEmpty(error)) {
            return;
        }
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        FileOutputStream ostream = null;
        if (sdCardExist) { // sd卡存在
            if (getSDFreeSize() < 1) { // 判断空间是否大于1m
                return;
            }
            File file = new File(ERROR_PATH + "/logs");
            boolean isCreated = true;
            if (!file.exists()) {
                isCreated = file.mkdirs();
            }
            if (!isCreated) {
                return;
            }
            String pageName = mContext.getPackageName();
            StringBuffer sbBuffer = new StringBuffer();
            sbBuffer.append(ERROR_PATH);
            sbBuffer.append("/logs/");
            sbBuffer.append(Account.getInstance().getNum(mContext));
            sbBuffer.append("_");
            sbBuffer.append(pageName);
            sbBuffer.append("_");
            sbBuffer.append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            // The _debug suffix keeps these files apart from writeError reports in the same
            // directory, with the same time-to-the-second naming.
            sbBuffer.append("_debug.txt");
            File realfile = new File(sbBuffer.toString());
            try {
                if (!realfile.exists()) {
                    isCreated = realfile.createNewFile();
                }
                if (!isCreated) {
                    return;
                }
                
                ostream = new FileOutputStream(realfile);
                ostream.write(error.getBytes());
                if (!TextUtils.isEmpty(Account.getInstance().getNum(mContext))) {
                    ostream.write(("account=" + Account.getInstance().getNum(mContext) + "\n")
                            .getBytes());
                }
                ostream.write(
                        ("version=" + Build.VERSION.SDK_INT + " " + Build.MANUFACTURER + " "
                                + Build.PRODUCT + "\n").getBytes());
                ostream.write(AndroidUtils.getVersionName(mContext).getBytes());
                ostream.write(("NetworkInfo:" + AndroidUtils.getConnectedInfo(mContext) + "\n")
                        .getBytes());
                
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ie) {
                ie.printStackTrace();
            } finally {
                try {
                    if (ostream != null) {
                        ostream.flush();
                        ostream.close();
                    }
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Example: 4096-byte blocks with 200 available give 819200 bytes, which is 800 after the first
     * division and 0 after the second, so the writers treat it as under 1 MB. Both values are held
     * as long before the multiplication, so large cards don't overflow int.
     */
    public long getSDFreeSize() {
        // 取得sdcard文件路径  
        File path = Environment.getExternalStorageDirectory();  
        StatFs sf = new StatFs(path.getPath());
        // 获取单个数据块的大小(Byte)  
        long blockSize = sf.getBlockSize();
        // 空闲的数据块的数量  
        long freeBlocks = sf.getAvailableBlocks();
        // 返回SD卡空闲大小  
        return (freeBlocks * blockSize)/1024 /1024; //单位MB
    }

    /**
     * Stores the callback only while SHOW_DEBUG_DIALOG is on, then replays everything buffered so
     * far, so a listener registered late still sees earlier messages; passing null clears the
     * callback without a replay.
     */
    public void setShowDebugDialog(ShowDebugDialog mShowDebugDialog) {
        if (SHOW_DEBUG_DIALOG) {
            this.mShowDebugDialog = mShowDebugDialog;
            
            if (mStringBuffer == null) {
                return;
            }
            
            if (mShowDebugDialog == null) {
                return;
            }
            if (SHOW_DEBUG_DIALOG) {
                mShowDebugDialog.showDebugDialog(mStringBuffer.toString());
            }
        }
    }
}
