/*
 * Stores friend request records in the record_friend table and reads them back, matched either by
 * account or by relationId. Name, message content and signature pass through encodeValue when
 * written and decodeValue when read, so values round-trip through these methods; the other columns
 * are stored as given. The invite column carries request state: getUnCount and isAddFriendNotify
 * treat 0 as pending, and addPullMsgData keeps 2 and 3 but resets any other value to 0. Each
 * method closes its own cursor, except getSearchList, whose cursor the caller must close.
 */
package com.elrara.call.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.server.model.FriendInfoModel;

import java.util.HashMap;
import java.util.Map;

/**
 * SearchFriendDBImpl wraps each of these methods in a lock and turns their checked exceptions into
 * unchecked ones.
 */
class SearchFriendDB extends IMDBHelper
{
    private static final String TAG = "IMDBHelperSearchFriendDB";

    SearchFriendDB(Context mContext)
    {
        super(mContext);
    }

    // 按时间倒序获取好友申请记录
    Cursor getSearchList() throws Exception
    {
        LogUtils.debug(TAG, "[getSearchList]");
        SQLiteDatabase mSqLiteDatabase = getReadableDatabase();
        // Rows come back newest first by the date column. The cursor stays open and the caller
        // owns closing it, as addPullMsgData does in its finally block.
        Cursor mCursor = mSqLiteDatabase.rawQuery("select * from record_friend order by date desc",
                null);
        return mCursor;
    }

    /*
     * 根据账户更新状态
     */
    void updateStatus(String id, int status) throws Exception
    {
        LogUtils.debug(TAG, "[updateStatus]");
        SQLiteDatabase mSqLiteDatabase = getWritableDatabase();
        // status is bound as its decimal string, so 5 is written as "5". Every row with the given
        // account changes, and no row is added when none matches.
        mSqLiteDatabase.execSQL("update record_friend set status=? where account=?",
                new Object[]{String.valueOf(status), id});
    }

    /**
     * Sets invite on the rows whose relationId equals id. Both numbers are written into the SQL
     * text inside quotes, so id 12 and invite 2 give relationId='12' and invite='2'.
     */
    void updateInvite(int id, int invite)
            throws Exception
    {
        LogUtils.debug(TAG, "[updateInvite]");
        SQLiteDatabase mSqLiteDatabase = getWritableDatabase();
        mSqLiteDatabase.execSQL("update record_friend set invite='" + invite
                + "' where relationId='" + id + "'");
    }

    /**
     * Makes the same change as updateInvite but matches on account with bound arguments. The log
     * tag reuses updateInvite's name.
     */
    void updateInviteByAccount(String id, int invite)
            throws Exception
    {
        LogUtils.debug(TAG, "[updateInvite]");
        SQLiteDatabase mSqLiteDatabase = getWritableDatabase();
        mSqLiteDatabase.execSQL("update record_friend set invite=? where account=?",
                new Object[]{String.valueOf(invite), id});
    }

    /**
     * Counts the rows whose invite is 0. Returns 0 when the cursor is null or has no first row.
     */
    int getUnCount() throws Exception
    {
        int count = 0;
        LogUtils.debug(TAG, "[getUnCount] start");
        SQLiteDatabase mSqLiteDatabase = getReadableDatabase();
        Cursor mCursor = mSqLiteDatabase.rawQuery("select count(*) from record_friend where invite='0'", null);
        if (mCursor != null && mCursor.moveToFirst())
        {
            count = mCursor.getInt(0);
        }
        AndroidUtils.closeCursor(mCursor);
        LogUtils.debug(TAG, "[getUnCount] end");
        return count;
    }

    //获取添加好友信息 根据account
    AddFriendInfoModel getSearchFriendInfoByAccount(String id) throws Exception
    {
        AddFriendInfoModel mAddFriendInfoMode = null;
        LogUtils.debug(TAG, "[getSearchFriendInfoByAccount] start");
        SQLiteDatabase mDatabase = getReadableDatabase();
        // Only the first matching row is mapped, and any further rows with the same account are
        // ignored. Returns null when nothing matches.
        Cursor mCursor = mDatabase.rawQuery("select * from record_friend where account=?",
                new String[]{String.valueOf(id)});
        if (mCursor != null && mCursor.moveToFirst())
        {
            // nickename, content and sign are decoded to mirror the encodeValue calls in
            // addFreindNotify and updateFreindNotify; the other columns are read raw.
            mAddFriendInfoMode = new AddFriendInfoModel();
            mAddFriendInfoMode.setAccount(mCursor.getString(mCursor.getColumnIndex("account")));
            mAddFriendInfoMode.setName(decodeValue(mCursor.getString(mCursor.getColumnIndex("nickename"))));
            mAddFriendInfoMode.setMsg(decodeValue(mCursor.getString(mCursor.getColumnIndex("content"))));
            mAddFriendInfoMode.setImage(mCursor.getString(mCursor.getColumnIndex("head")));
            mAddFriendInfoMode.setRelationId(mCursor.getInt(mCursor.getColumnIndex("relationId")));
            mAddFriendInfoMode.setTimestamp(mCursor.getString(mCursor.getColumnIndex("date")));
            mAddFriendInfoMode.setInvite(mCursor.getInt(mCursor.getColumnIndex("invite")));
            mAddFriendInfoMode.setSex(mCursor.getInt(mCursor.getColumnIndex("sex")));
            mAddFriendInfoMode.setAge(mCursor.getInt(mCursor.getColumnIndex("age")));
            mAddFriendInfoMode.setProvince(mCursor.getString(mCursor.getColumnIndex("province")));
            mAddFriendInfoMode.setCity(mCursor.getString(mCursor.getColumnIndex("city")));
            mAddFriendInfoMode.setSign(decodeValue(mCursor.getString(mCursor.getColumnIndex("sign"))));
        }
        AndroidUtils.closeCursor(mCursor);
        LogUtils.debug(TAG, "[getSearchFriendInfoByAccount] end");
        return mAddFriendInfoMode;
    }

    /**
     * Refreshes only nickename, sign, head and sex on the rows matching the model's account, and
     * leaves content, relationId, invite and date as they were. No row is created when the account
     * is absent.
     */
    void updateMsgInfo(FriendInfoModel mFriendInfoModel) throws Exception
    {
        LogUtils.debug(TAG, "[updateMsgInfo] start");
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("nickename", encodeValue(mFriendInfoModel.getName()));
        mContentValues.put("sign", encodeValue(mFriendInfoModel.getSign()));
        mContentValues.put("head", mFriendInfoModel.getImage());
        mContentValues.put("sex", mFriendInfoModel.getSex());
        getWritableDatabase().update("record_friend", mContentValues,
                "account=?", new String[]{mFriendInfoModel.getAccount()});
        LogUtils.debug(TAG, "[updateMsgInfo] end");
    }

    //根据relationid获取账户
    String getAccountByRelationId(String id) throws Exception
    {
        LogUtils.debug(TAG, "[getAccountByRelationId] start");
        String account = "";
        SQLiteDatabase mDatabase = getReadableDatabase();
        // Returns the account of the first row with this relationId. When nothing matches, the
        // empty string it started with is returned.
        Cursor mCursor = mDatabase.rawQuery("select * from record_friend where relationId=?",
                new String[]{String.valueOf(id)});
        if (mCursor != null && mCursor.moveToFirst())
        {
            account = mCursor.getString(mCursor.getColumnIndex("account"));
        }
        AndroidUtils.closeCursor(mCursor);
        LogUtils.debug(TAG, "[getAccountByRelationId] end");
        return account;
    }

    //获取添加好友信息 根据relationid
    AddFriendInfoModel getSearchFriendInfo(int id) throws Exception
    {
        AddFriendInfoModel mAddFriendInfoModel = null;
        LogUtils.debug(TAG, "[getSearchFriendInfo] start");
        SQLiteDatabase mDatabase = getReadableDatabase();
        // Maps a row the same way as getSearchFriendInfoByAccount, but the int id is placed in the
        // SQL text in quotes instead of being bound. Returns null when nothing matches.
        Cursor mCursor = mDatabase.rawQuery("select * from record_friend where relationId='" + id + "'", null);
        if (mCursor != null && mCursor.moveToFirst())
        {
            mAddFriendInfoModel = new AddFriendInfoModel();
            mAddFriendInfoModel.setAccount(mCursor.getString(mCursor.getColumnIndex("account")));
            mAddFriendInfoModel.setName(decodeValue(mCursor.getString(mCursor.getColumnIndex("nickename"))));
            mAddFriendInfoModel.setMsg(decodeValue(mCursor.getString(mCursor.getColumnIndex("content"))));
            mAddFriendInfoModel.setImage(mCursor.getString(mCursor.getColumnIndex("head")));
            mAddFriendInfoModel.setRelationId(mCursor.getInt(mCursor.getColumnIndex("relationId")));
            mAddFriendInfoModel.setTimestamp(mCursor.getString(mCursor.getColumnIndex("date")));
            mAddFriendInfoModel.setInvite(mCursor.getInt(mCursor.getColumnIndex("invite")));
            mAddFriendInfoModel.setSex(mCursor.getInt(mCursor.getColumnIndex("sex")));
            mAddFriendInfoModel.setAge(mCursor.getInt(mCursor.getColumnIndex("age")));
            mAddFriendInfoModel.setProvince(mCursor.getString(mCursor.getColumnIndex("province")));
            mAddFriendInfoModel.setCity(mCursor.getString(mCursor.getColumnIndex("city")));
            mAddFriendInfoModel.setSign(decodeValue(mCursor.getString(mCursor.getColumnIndex("sign"))));
            LogUtils.debug(TAG, "sign" + mAddFriendInfoModel.getSign());
        }
        AndroidUtils.closeCursor(mCursor);
        LogUtils.debug(TAG, "[getSearchFriendInfo] end");
        return mAddFriendInfoModel;
    }

    /**
     * Returns true only when the first row for the account has invite 0. A null cursor, no row, or
     * any other invite value gives false.
     */
    boolean isAddFriendNotify(String id) throws Exception
    {
        LogUtils.debug(TAG, "[isAddFriendNotify] start");
        SQLiteDatabase mSqLiteDatabase = getReadableDatabase();
        Cursor mCursor = mSqLiteDatabase.rawQuery("select * from record_friend where account = ?",
                new String[]{String.valueOf(id)});
        if (mCursor == null)
        {
            return false;
        }
        int count = mCursor.getCount();
        // 无记录时视为非待处理邀请
        int invite = 1;
        if (count > 0)
        {
            if (mCursor.moveToFirst())
            {
                invite = mCursor.getInt(mCursor.getColumnIndex("invite"));
            }
        }
        AndroidUtils.closeCursor(mCursor);
        LogUtils.debug(TAG, "[isAddFriendNotify] end");
        return invite == 0;
    }

    //先按account删除旧记录，再插入新记录
    boolean addFreindNotify(AddFriendInfoModel model) throws Exception
    {
        LogUtils.debug(TAG, "[addFreindNotify] start");
        ContentValues values = new ContentValues();
        values.put("account", model.getAccount());//账户
        values.put("nickename", encodeValue(model.getName()));//姓名
        values.put("content", encodeValue(model.getMsg()));//内容
        values.put("head", model.getImage());//头像
        values.put("relationId", model.getRelationId());//相系id
        values.put("date", model.getTimestamp()); // 时间格式
        values.put("invite", model.getInvite()); // 邀请状态
        values.put("sex", model.getSex()); // 性别
        values.put("age", model.getAge()); // 年龄
        values.put("province", model.getProvince()); // 省份格式
        values.put("city", model.getCity()); // 城市格式
        values.put("sign", encodeValue(model.getSign())); // 个性签名
        LogUtils.debug(TAG, "sign" + model.getSign());
        // The old row for this account is removed before the insert, so this path leaves at most
        // one row per account. If the insert then fails, the method returns false and the old row
        // is already gone.
        getWritableDatabase().delete("record_friend", "account = ?", new String[]{model.getAccount()});
        LogUtils.debug(TAG, "[addFreindNotify] end");
        // insert returns the new row id, or -1 on failure. Any value of 0 or less is reported as
        // false.
        if (getWritableDatabase().insert("record_friend", null, values) <= 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Overwrites every column of the rows matching the model's account and reports whether any row
     * matched. Unlike addFreindNotify it never inserts, so an account with no row returns false.
     */
    boolean updateFreindNotify(AddFriendInfoModel model) throws Exception
    {
        LogUtils.debug(TAG, "[updateFreindNotify] start");
        ContentValues values = new ContentValues();
        values.put("account", model.getAccount());//账户
        values.put("nickename", encodeValue(model.getName()));//姓名
        values.put("content", encodeValue(model.getMsg()));//内容
        values.put("head", model.getImage());//头像
        values.put("relationId", model.getRelationId());//相系id
        values.put("invite", model.getInvite());//邀请状态
        values.put("date", model.getTimestamp()); // 时间格式
        values.put("sex", model.getSex()); // 性别
        values.put("age", model.getAge()); // 年龄
        values.put("province", model.getProvince()); // 省份格式
        values.put("city", model.getCity()); // 城市格式
        values.put("sign", encodeValue(model.getSign())); // 个性签名
        LogUtils.debug(TAG, "[updateFreindNotify] end");
        return getWritableDatabase().update("record_friend", values, "account=?", new String[]{model.getAccount()}) > 0;
    }


    /**
     * @注释: 删除好友申请记录
     * @param account
     * @return
     * @throws Exception
     */
    boolean deleteFriendRecordByAccount(String account) throws Exception
    {
        LogUtils.debug(TAG, "[deleteFriendRecordByAccount]");
        SQLiteDatabase mSqLiteDatabase = getWritableDatabase();
        String where = "account = ? ";
        // Returns true when at least one row was deleted; an account with no rows gives false.
        return mSqLiteDatabase.delete("record_friend", where, new String[]
                {
                        account
                }) > 0;
    }

    /*
     * 处理拉取联系消息
     */
    void addPullMsgData(Map<String, AddFriendInfoModel> listAddFriends)
            throws Exception
    {
        LogUtils.debug(TAG, "[addPullMsgData] start");
        // A null or empty map returns early, before any cursor or transaction is opened.
        if (listAddFriends == null || listAddFriends.size() == 0)
        {
            LogUtils.debug(TAG, "[addPullMsgData] end");
            return;
        }
        // The cursor is opened before the transaction begins and is closed in the finally block,
        // after endTransaction.
        Cursor mCursor = getSearchList();
        SQLiteDatabase mSqLiteDatabase = getWritableDatabase();
        // All updates and inserts below commit together. An exception skips
        // setTransactionSuccessful, so endTransaction rolls them all back.
        mSqLiteDatabase.beginTransaction();
        // Collects the accounts already present in the table, so that the second loop inserts only
        // the new ones.
        Map<String, String> mRemovAccounts = new HashMap<String, String>();
        try
        {
        while (mCursor.moveToNext())
        {
            String account = mCursor.getString(mCursor.getColumnIndex("account"));
            int invite = mCursor.getInt(mCursor.getColumnIndex("invite"));
            // Example: the map holds A and B, and the table holds A with invite 2. A is updated
            // with invite kept at 2 and recorded here, and B is then inserted by the loop below.
            if (listAddFriends.containsKey(account))
            {
                mRemovAccounts.put(account, account);
                AddFriendInfoModel mAddFriendInfoModel = listAddFriends.get(account);
                // 已处理(2、3)的记录保留邀请状态，其余重置为待处理
                if (invite == 2 ||
                        invite == 3)
                {
                    String updateQuery = "update record_friend"
                            + " set relationId =?,head=?,content=?,nickename=?"
                            + " where account=?;";
                    mSqLiteDatabase.execSQL(updateQuery, new Object[]{
                            String.valueOf(mAddFriendInfoModel.getRelationId()),
                            mAddFriendInfoModel.getImage(),
                            encodeValue(mAddFriendInfoModel.getMsg()),
                            encodeValue(mAddFriendInfoModel.getName()),
                            account});
                }
                else
                {
                    // Runs the same update as above and also resets invite to 0, which makes the
                    // row count in getUnCount.
                    String updateQuery = "update record_friend"
                            + " set relationId =?,head=?,content=?,nickename=?,invite='0'"
                            + " where account=?;";
                    mSqLiteDatabase.execSQL(updateQuery, new Object[]{
                            String.valueOf(mAddFriendInfoModel.getRelationId()),
                            mAddFriendInfoModel.getImage(),
                            encodeValue(mAddFriendInfoModel.getMsg()),
                            encodeValue(mAddFriendInfoModel.getName()),
                            account});
                }
            }
        }
        if (listAddFriends.size() > 0)
        {
            // New accounts get only account, head, content, nickename and relationId. _id is
            // passed as null and every other column is left unset, so those values come from the
            // table definition.
            for (String key : listAddFriends.keySet())
            {
                if (!mRemovAccounts.containsKey(key))
                {
                    AddFriendInfoModel mAddFriendInfoModel = listAddFriends.get(key);
                    String insertQuery = "insert into record_friend"
                            + "(_id,account,head,content,nickename,relationId"
                            + ") values(null,?,?,?,?,?);";
                    mSqLiteDatabase.execSQL(insertQuery, new Object[]{
                            mAddFriendInfoModel.getAccount(),
                            mAddFriendInfoModel.getImage(),
                            encodeValue(mAddFriendInfoModel.getMsg()),
                            encodeValue(mAddFriendInfoModel.getName()),
                            String.valueOf(mAddFriendInfoModel.getRelationId())});
                }
            }
        }
        LogUtils.debug(TAG, "[addPullMsgData] end");
        mSqLiteDatabase.setTransactionSuccessful();
        }
        finally
        {
            mSqLiteDatabase.endTransaction();
            AndroidUtils.closeCursor(mCursor);
        }
        // The caller's map is emptied only after a successful run. If an exception escapes, the
        // finally block still runs but these clears are skipped, so the map keeps its entries.
        listAddFriends.clear();
        mRemovAccounts.clear();
        LogUtils.debug(TAG, "[addPullMsgData] end");
    }

    /**
     * Runs one caller-supplied SQL string inside a transaction, so it is either committed or
     * rolled back when execSQL throws.
     */
    void syncSearchFriend(String sqlCommond) throws Exception
    {
        LogUtils.debug(TAG, "[syncSearchFriend] start");
        SQLiteDatabase mSqLiteDatabase = getWritableDatabase();
        mSqLiteDatabase.beginTransaction();
        try
        {
            mSqLiteDatabase.execSQL(sqlCommond);
            mSqLiteDatabase.setTransactionSuccessful();
        }
        finally
        {
            mSqLiteDatabase.endTransaction();
        }
        LogUtils.debug(TAG, "[syncSearchFriend] end");
    }
}
