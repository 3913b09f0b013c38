/*
 * Gives a list view the rows of one member log: each row is a BaseLogItemView made by the
 * subclass's newItemView and filled through setValue with the item at its position. setLists swaps
 * the list and redraws, and a null list counts as zero rows.
 */
package com.elrara.call.member.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrara.call.member.widget.BaseLogItemView;

import java.util.List;

/**
 * The rows of one member log; setLists(null) empties it.
 */
public abstract class BaseLogsAdapter<T> extends BaseAdapter {
	protected Context mContext;
	private List<T> lists;

	public BaseLogsAdapter(Context context) {
		mContext = context;
	}

	public void setLists(List<T> lists) {
		this.lists = lists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists == null ? 0 : lists.size();
	}

	@Override
	public T getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseLogItemView<T> itemView;
		if (convertView == null) {
			itemView = newItemView();
		} else {
			// A recycled row is reused and refilled, which relies on every row of this adapter
			// coming from newItemView.
			itemView = (BaseLogItemView<T>) convertView;
		}
		itemView.setValue(getItem(position));
		return itemView;
	}

	/** A new row of this log. */
	protected abstract BaseLogItemView<T> newItemView();
}
