/*
 * Process-wide singleton that wraps a SettingDB and exposes a get/set pair for each of four
 * timestamps: msg, add-friend, get-friend and get-news. Every accessor and closeDB holds the same
 * mObject lock, so calls made through one instance run one at a time. Exceptions are logged and
 * swallowed: setters then do nothing, and getters return 852048000000L, the same value
 * SettingDBHelper seeds. closeDB clears the singleton, so the next getInstance builds a fresh
 * wrapper.
 */
package com.elrara.call.db;

import android.content.Context;

import com.elrara.call.comm.utils.LogUtils;

public class SettingDBImpl {
    /**
     * Shared instance; closeDB sets it back to null.
     */
    private static SettingDBImpl mSettingDBImpl;
    private SettingDB mSettingDB;

    /**
     * Lock shared by all accessors and closeDB.
     */
    private Object mObject = new Object();
    private static final String TAG = "SettingDBImpl";

    private SettingDBImpl(Context mContext) {
        mSettingDB = new SettingDB(mContext);
    }

    /**
     * Only the context from the call that creates the instance is used; contexts passed on later
     * calls are ignored until closeDB resets the singleton.
     */
    public static SettingDBImpl getInstance(Context mContext) {
        synchronized (SettingDBImpl.class) {
            if (mSettingDBImpl == null) {
                mSettingDBImpl = new SettingDBImpl(mContext);
            }
        }
        return mSettingDBImpl;
    }

    /**
     * A failed write only logs, and the caller gets no signal that it failed.
     */
    public void setTimeStamp_addfriend(Context mContext, long timestamp) {
        synchronized (mObject) {
            try {
                mSettingDB.setTimeStamp_addfriend(mContext, timestamp);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug(TAG, "[setTimeStamp_addfriend]", e, true);
            }
        }
    }

    public long getTimeStamp_addfriend(Context mContext) {
        synchronized (mObject) {
            try {
                return mSettingDB.getTimeStamp_addfriend(mContext);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug(TAG, "[getTimeStamp_addfriend]", e, true);
                // This fallback matches the seed value in SettingDBHelper, so a failed read looks
                // the same as a never-updated key.
                return 852048000000L;
            }
        }
    }

    public void setTimeStamp_getfriend(Context mContext, long timestamp) {
        synchronized (mObject) {
            try {
                mSettingDB.setTimeStamp_getfriend(mContext, timestamp);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug(TAG, "[setTimeStamp_getfriend]", e, true);
            }
        }
    }

    public long getTimeStamp_getnews(Context mContext) {
        synchronized (mObject) {
            try {
                return mSettingDB.getTimeStamp_getnews(mContext);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug(TAG, "[getTimeStamp_addnews]", e, true);
                return 852048000000L;
            }
        }
    }

    public void setTimeStamp_getnews(Context mContext, long timestamp) {
        synchronized (mObject) {
            try {
                mSettingDB.setTimeStamp_getnews(mContext, timestamp);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug(TAG, "[setTimeStamp_getnews]", e, true);
            }
        }
    }

    public long getTimeStamp_getfriend(Context mContext) {
        synchronized (mObject) {
            try {
                return mSettingDB.getTimeStamp_getfriend(mContext);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug(TAG, "[getTimeStamp_getfriend]", e, true);
                return 852048000000L;
            }
        }
    }

    public void setTimeStamp_msg(Context mContext, long timestamp) {
        synchronized (mObject) {
            try {
                mSettingDB.setTimeStamp_msg(mContext, timestamp);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug(TAG, "[setTimeStamp_msg]", e, true);
            }
        }
    }

    public long getTimeStamp_msg(Context mContext) {
        synchronized (mObject) {
            try {
                return mSettingDB.getTimeStamp_msg(mContext);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug(TAG, "[getTimeStamp_msg]", e, true);
                return 852048000000L;
            }
        }
    }

    /**
     * A caller still holding this instance after closeDB reaches the catch blocks through the null
     * mSettingDB: getters return the default and setters only log.
     */
    public void closeDB() {
        synchronized (mObject) {
            // The null check makes a second closeDB call a no-op.
            if (mSettingDB != null) {
                mSettingDB.close();
                mSettingDB = null;
                mSettingDBImpl = null;
            }
        }
    }

}
