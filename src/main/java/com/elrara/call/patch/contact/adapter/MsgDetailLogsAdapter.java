/*
 * Shows message log rows from a cursor, creating one ChatItemView per row and filling it from the
 * cursor's current position.
 */
package com.elrara.call.patch.contact.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elrara.call.patch.contact.widget.ChatItemView;

public class MsgDetailLogsAdapter extends CursorAdapter{

	private Context mContext;
	
	public MsgDetailLogsAdapter(Context context, Cursor c) {
		// autoRequery defaults to true, so the cursor is requeried when its content changes.
		this(context, c, true);
		mContext = context;
	}
	
	public MsgDetailLogsAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mContext = context;
	}

	@Override
	public void bindView(View view, Context arg1, Cursor cursor) {
		((ChatItemView) view).setValue(cursor);
	}

	@Override
	public View newView(Context context, Cursor arg1, ViewGroup arg2) {
		return new ChatItemView(mContext);
	}

}
