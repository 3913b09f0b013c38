/*
 * Shows a list of FriendInfoModel users in a list view, one SearchLocationItemView per entry. Each
 * view is created for a new row and refilled with setValue when the row is recycled.
 */
package com.elrara.call.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrara.call.search.widget.SearchLocationItemView;
import com.elrara.call.server.model.FriendInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Nearby people of SearchLocationActivity, in the order the server sends them (nearest first).
 */
public class SearchLocationAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * May be null: the constructor and setLists store whatever they are given, with no replacement
	 * for null.
	 */
	private List<FriendInfoModel> lists;

	public SearchLocationAdapter(Context mContext, List<FriendInfoModel> lists) {
		this.mContext = mContext;
		this.lists = lists;
	}

	public void setLists(List<FriendInfoModel> lists) {
		this.lists = lists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows. The list view calls getItem and getView only for
		// positions below the count, so they never reach the null list.
		return lists == null ? 0 : lists.size();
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
			convertView = new SearchLocationItemView(mContext);
		}
		((SearchLocationItemView) convertView).setValue(lists.get(position));
		return convertView;
	}
}
