package com.elrara.call.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.server.model.NewInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯本地存储: the news entries of a channel (name, "all" for every channel), newest first, with
 * their read state.
 */
public class NewDbHelper_IM extends SQLiteOpenHelper {
	private static final String DB_NAME = "news_im.db";
	private static final int DB_VERSION = 1;
	private static final String CREATE_TABLE_NEWS = "create table if not exists news"
			+ "(_id integer primary key autoincrement, name text, title text, content text,"
			+ " image text, time text, isread integer default 0)";

	private NewDbHelper_IM(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static NewDbHelper_IM getInstance(Context context) {
		return new NewDbHelper_IM(context.getApplicationContext());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_NEWS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists news");
		onCreate(db);
	}

	public List<NewInfoModel.NewList> getNewLists(String name) {
		NewInfoModel mNewInfoModel = new NewInfoModel();
		List<NewInfoModel.NewList> lists = new ArrayList<NewInfoModel.NewList>();
		Cursor mCursor = "all".equals(name)
				? getReadableDatabase().rawQuery("select * from news order by time desc", null)
				: getReadableDatabase().rawQuery("select * from news where name=? order by time desc",
						new String[] { name });
		while (mCursor.moveToNext()) {
			NewInfoModel.NewList mNewList = mNewInfoModel.new NewList();
			mNewList.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
			mNewList.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
			mNewList.setImage(mCursor.getString(mCursor.getColumnIndex("image")));
			mNewList.setTime(mCursor.getString(mCursor.getColumnIndex("time")));
			lists.add(mNewList);
		}
		AndroidUtils.closeCursor(mCursor);
		return lists;
	}

	/**
	 * Stores an entry under the channel name, unread; false if the store holds it already (the
	 * same title and time).
	 */
	public boolean addNewList(String name, NewInfoModel.NewList newList) {
		Cursor mCursor = getReadableDatabase().rawQuery("select _id from news where title=? and time=?",
				new String[] { newList.getTitle(), newList.getTime() });
		boolean held = mCursor.moveToFirst();
		AndroidUtils.closeCursor(mCursor);
		if (held) {
			return false;
		}
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("title", newList.getTitle());
		cv.put("content", newList.getContent());
		cv.put("image", newList.getImage());
		cv.put("time", newList.getTime());
		cv.put("isread", 0);
		getWritableDatabase().insert("news", null, cv);
		return true;
	}

	/** The entries of every channel not read yet. */
	public int getUnreadCount() {
		Cursor mCursor = getReadableDatabase().rawQuery("select count(*) from news where isread=0", null);
		int count = mCursor.moveToFirst() ? mCursor.getInt(0) : 0;
		AndroidUtils.closeCursor(mCursor);
		return count;
	}

	public void updateToRead(String name) {
		ContentValues cv = new ContentValues();
		cv.put("isread", 1);
		if ("all".equals(name)) {
			getWritableDatabase().update("news", cv, null, null);
		} else {
			getWritableDatabase().update("news", cv, "name=?", new String[] { name });
		}
	}

	public void deleteNews() {
		getWritableDatabase().delete("news", null, null);
	}
}
