/*
 * Adapts a list of NewList entries to a list view. Each row is a SearchInfoItem that is both the
 * view and its own binder; it is created once and refilled with setValue when recycled.
 */
package com.elrara.call.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrara.call.search.widget.SearchInfoItem;
import com.elrara.call.server.model.NewInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * News rows of SearchInfoActivity, one SearchInfoItem per NewList entry.
 */
public class SearchInfoAdapter extends BaseAdapter {

	private Context mContext;

	private List<NewInfoModel.NewList> lists = new ArrayList<NewInfoModel.NewList>();

	public SearchInfoAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setLists(List<NewInfoModel.NewList> lists) {
		// A null list becomes an empty one, so getCount never fails. A non-null list from the
		// caller is kept as it is, not copied.
		this.lists = lists == null ? new ArrayList<NewInfoModel.NewList>() : lists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// This getView returns only SearchInfoItem views, so a recycled row can be cast back
			// and refilled below.
			convertView = new SearchInfoItem(mContext);
		}
		((SearchInfoItem) convertView).setValue(lists.get(position));
		return convertView;
	}
}
