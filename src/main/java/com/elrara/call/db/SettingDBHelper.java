/*
 * Creates and upgrades a SQLite table of key/value rows and seeds it with four named timestamp
 * keys, each set to 852048000000. Any version change drops the table and rebuilds it, so every
 * stored value goes back to that seed.
 */
package com.elrara.call.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrara.call.IMConst;

public class SettingDBHelper extends SQLiteOpenHelper {

    protected static final String SETTING_TABLE_NAME = "setting";
    private static final String DB_NAME = "settings.db";
    public static final int DB_VERSION = 11;

    public static final String TIME_MSG = "time_msg";
    public static final String TIME_ADD_FRIEND = "time_add_friend";
    public static final String TIME_GET_FRIEND = "time_get_friend";
    public static final String TIME_GET_NEWS = "time_get_news";

    /**
     * The value column has a default, so a row inserted without a value gets 852048000000; key has
     * no unique constraint, so duplicates are possible if rows are inserted outside onCreate.
     */
    private static final String CREATE_TABLE_SETTING = "create table if not exists "
            + SETTING_TABLE_NAME
            + "(_id integer primary key autoincrement,key text,"
            + "value long default '852048000000')";

    /**
     * The database file name comes from IMConst.getDBName_Setting for this context, with the
     * default cursor factory and DB_VERSION as the schema version.
     */
    public SettingDBHelper(Context mContext) {
        this(mContext, IMConst.getDBName_Setting(mContext), null, DB_VERSION);
    }

    public SettingDBHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SETTING);
        // Each insert passes null for _id so autoincrement assigns it; the four seed rows are
        // written only here, on a freshly created table.
        db.execSQL("insert into " + SETTING_TABLE_NAME
                + " values(null,'" + TIME_MSG + "',"
                + "852048000000)");
        db.execSQL("insert into " + SETTING_TABLE_NAME
                + " values(null,'" + TIME_ADD_FRIEND + "',"
                + "852048000000)");
        db.execSQL("insert into " + SETTING_TABLE_NAME
                + " values(null,'" + TIME_GET_FRIEND + "',"
                + "852048000000)");
        db.execSQL("insert into " + SETTING_TABLE_NAME
                + " values(null,'" + TIME_GET_NEWS + "',"
                + "852048000000)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion is ignored: any upgrade discards all saved timestamps, then onCreate
        // recreates and reseeds the table.
        db.execSQL("drop table if exists " + SETTING_TABLE_NAME);
        onCreate(db);
    }

}
