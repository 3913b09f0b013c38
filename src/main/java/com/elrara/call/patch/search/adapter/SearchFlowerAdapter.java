/*
 * Turns a list of InfoListModel.ContentList posts into rows, reusing a SearchFlowerDistanceView
 * for each. setLists replaces the list, treating null as empty, and redraws.
 */
package com.elrara.call.patch.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrara.call.patch.search.widget.SearchFlowerDistanceView;
import com.elrara.call.server.model.InfoListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Square posts, one SearchFlowerDistanceView each; every row but the last shows its bottom line.
 */
public class SearchFlowerAdapter extends BaseAdapter {

	private Context mContext;

	private List<InfoListModel.ContentList> lists = new ArrayList<InfoListModel.ContentList>();

	public SearchFlowerAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setLists(List<InfoListModel.ContentList> lists) {
		this.lists = lists == null ? new ArrayList<InfoListModel.ContentList>() : lists;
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
		// Each row, new or recycled, is bound below with its post and a flag for the bottom line.
		// The flag is true for every position but the last. With 3 posts, rows 0 and 1 show the
		// line and row 2 does not.
		if (convertView == null) {
			convertView = new SearchFlowerDistanceView(mContext);
		}
		((SearchFlowerDistanceView) convertView).setValue(lists.get(position),
				position < lists.size() - 1);
		return convertView;
	}
}
