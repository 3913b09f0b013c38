/*
 * Cursor adapter for the message log list: newView creates a bare MsgLogItemView for each row, and
 * bindView hands it the cursor, positioned on that row, so the view fills itself.
 */
package com.elrara.call.patch.dial.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elrara.call.patch.dial.widget.MsgLogItemView;

public class MsgLogsAdapter extends CursorAdapter{
	public MsgLogsAdapter(Context context, Cursor c) {
		super(context, c);
	}
	
	
	public MsgLogsAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}


	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		if (v != null) {
			((MsgLogItemView) v).setValue(cursor);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new MsgLogItemView(context);
	}
}
