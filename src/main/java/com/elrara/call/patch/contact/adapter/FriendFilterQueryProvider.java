/*
 * Answers filter requests by passing the constraint text to MessageLogic, which returns the
 * matching friend cursor.
 */
package com.elrara.call.patch.contact.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.FilterQueryProvider;

import com.elrara.call.contact.logic.MessageLogic;

/**
 * 好友搜索
 */
public class FriendFilterQueryProvider implements FilterQueryProvider {

	private Context mContext;

	public FriendFilterQueryProvider(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	public Cursor runQuery(CharSequence arg0) {
		// The constraint must be non-null because it is converted with toString.
		return MessageLogic.getInstance().getFriendCursor(mContext,
				arg0.toString());
	}

}
