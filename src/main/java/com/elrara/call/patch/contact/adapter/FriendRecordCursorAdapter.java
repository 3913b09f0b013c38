/*
 * Binds each cursor row to a FriendRecordItemView. The view is handed the cursor, positioned at
 * that row, and fills itself from it.
 */
package com.elrara.call.patch.contact.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.elrara.call.patch.contact.widget.FriendRecordItemView;

/**
 * 好友申请记录: the rows of record_friend (requests received and sent), newest first.
 */
public class FriendRecordCursorAdapter extends CursorAdapter {
	private Context mContext;

	public FriendRecordCursorAdapter(Context context, Cursor c) {
		// autoRequery is false, so data changes are not requeried here. New data must come as a
		// new cursor, through changeCursor or swapCursor.
		super(context, c, false);
		mContext = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((FriendRecordItemView) view).setValue(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new FriendRecordItemView(mContext);
	}
}
