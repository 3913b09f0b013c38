/*
 * Cursor adapter for search results that binds each row into a contact item view, using the dial
 * binding when the type is "dial" and the generic one otherwise. The two-argument changeCursor
 * stores the lower-cased input used for matching and then swaps the cursor, and every swap reports
 * the new row count to an optional handler. While search is switched off, cursor swaps are
 * ignored.
 */
package com.elrara.call.contact.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.contact.widget.PriGroupPersonItemView;
import com.elrara.call.ui.R;

/**
 * 应距搜索Cursor适配器
 * 
 * 
 */
public class CursorSearhAdapter extends CursorAdapter {

	private Context mContext;
	private String type;
	private Handler mResultHandler;
	private String input;

	public static final int SHOW_SEARCH_RESULT = 5;
	private boolean isSearch=true;
	private Bitmap defaultBitmap;
	public CursorSearhAdapter(Context context, Cursor c, String type) {
		super(context, c);
		this.mContext = context;

		this.type = type;
		// Decoded once here and shared by every row view this adapter creates.
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contact_detail_head, AndroidUtils.mOptions);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		if (view != null) {
			
			if (type.equals("dial")) 
				//根据游标里的报名显示界面
				((PriGroupPersonItemView) view).setDialValue(cursor, input);
			else ((PriGroupPersonItemView) view).setValue(cursor, type, input);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return (PriGroupPersonItemView) new PriGroupPersonItemView(mContext,defaultBitmap);

	}

	/**
	 * 改变数据
	 * 
	 * @param mCursor
	 */
	public void changeCursor(Cursor mCursor, String input) {
		this.input= input;
		if(!TextUtils.isEmpty(this.input)) this.input = this.input.toLowerCase();
		changeCursor(mCursor);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// When search is off, the given cursor is neither installed nor reported.
		if(isSearch)
		{
			super.changeCursor(cursor);
			//发送改变消息
			if (mResultHandler != null) {
				// Dropping pending messages first leaves only the latest count queued; a null
				// cursor is reported as 0.
				mResultHandler.removeMessages(SHOW_SEARCH_RESULT);
				mResultHandler.sendMessage(mResultHandler.obtainMessage(SHOW_SEARCH_RESULT, cursor==null?0:cursor.getCount()));
			}
		}
	}

	/**
	 * Updates the match text without swapping the cursor or redrawing rows.
	 */
	public void changeString(String input) {
		this.input= input;
		if(!TextUtils.isEmpty(this.input)) this.input = this.input.toLowerCase();
	}
	
	public void setResultHandler(Handler mResultHandler) {
		this.mResultHandler = mResultHandler;
	}

	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}

}
