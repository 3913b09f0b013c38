package com.elrara.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A call-log cursor shown one row per run of calls: consecutive rows of the same number (the
 * cursor's "number" column, newest first as the call log sorts) fold into one row. bindView gets
 * the cursor on the run's first row and the number of rows in the run.
 */
public abstract class CallLogAdapter extends BaseAdapter {

	private Context mContext;
	private Cursor mCursor;
	/** first cursor position of each run, and its length */
	private List<int[]> groups = new ArrayList<int[]>();

	public CallLogAdapter(Context context) {
		mContext = context;
	}

	public Cursor getCursor() {
		return mCursor;
	}

	/**
	 * Shows the new cursor; the old one is closed.
	 */
	public void changeCursor(Cursor cursor) {
		if (cursor == mCursor) {
			return;
		}
		Cursor old = mCursor;
		mCursor = cursor;
		groups.clear();
		if (cursor != null && cursor.moveToFirst()) {
			int numIndex = cursor.getColumnIndex("number");
			String last = null;
			int[] group = null;
			do {
				String num = cursor.getString(numIndex);
				if (group != null && TextUtils.equals(last, num)) {
					group[1]++;
				} else {
					group = new int[] { cursor.getPosition(), 1 };
					groups.add(group);
				}
				last = num;
			} while (cursor.moveToNext());
		}
		if (old != null && !old.isClosed()) {
			old.close();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	/**
	 * The cursor on the first row of the run.
	 */
	@Override
	public Object getItem(int position) {
		mCursor.moveToPosition(groups.get(position)[0]);
		return mCursor;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : newChildView(mContext, parent);
		int[] group = groups.get(position);
		mCursor.moveToPosition(group[0]);
		bindView(v, mCursor, group[1]);
		return v;
	}

	protected abstract View newChildView(Context context, ViewGroup parent);

	public abstract void bindView(View view, Cursor cursor, int count);
}
