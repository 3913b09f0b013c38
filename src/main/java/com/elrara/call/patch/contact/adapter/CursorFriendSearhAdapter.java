/*
 * Binds a friend search cursor to FriendItemView rows and passes each row the lower-cased search
 * text. Each time a cursor is swapped in, its row count goes to an optional handler.
 */
package com.elrara.call.patch.contact.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.elrara.call.patch.contact.widget.FriendItemView;

/**
 * 好友搜索
 */
public class CursorFriendSearhAdapter extends CursorAdapter {
	
	private String input;
	private Context mContext;
	private String type;
	private Handler mResultHandler;
	/**
	 * This is the what code of the message sent to mResultHandler, whose obj carries the result
	 * count as an Integer.
	 */
	public static final int SHOW_SEARCH_RESULT = 5;
	
	public CursorFriendSearhAdapter(Context context, Cursor c) {
		super(context, c);
		mContext = context;
	}

	@Override
	public void bindView(View view, Context arg1, Cursor cursor) {
		if(view!=null){
			FriendItemView itemView = (FriendItemView)view;
			((FriendItemView)itemView).setValue(cursor, "", input);
		}
	}

	@Override
	public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
		return new FriendItemView(mContext);
	}
	
	public void changeCursor(Cursor cu, String inputs) {
		// The text is stored before the swap so that rows rebound after changeCursor see the new
		// input.
		input = inputs;
		if (!TextUtils.isEmpty(input))
			input = input.toLowerCase();
		changeCursor(cu);
	}
	
	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		if(mResultHandler != null)
			mResultHandler.sendMessage(mResultHandler.obtainMessage(SHOW_SEARCH_RESULT, cursor==null?0:cursor.getCount()));
	}
	
	/**
	 * This changes the text rows receive without swapping the cursor or notifying, so the change
	 * appears only at the next bind.
	 */
	public void changeString(String str){
		input = str;
		if (!TextUtils.isEmpty(input))
			input = input.toLowerCase();
	}
	
	public void setResultHandler(Handler handler){
		mResultHandler = handler;
	}
}
