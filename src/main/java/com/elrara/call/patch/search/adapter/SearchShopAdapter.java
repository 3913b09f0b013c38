/*
 * Feeds a list of shop models to a list view, one row per model. getView makes a SearchShopView
 * for a new row, or reads it back from a recycled row's tag, and then fills it with the model at
 * that position. setLists replaces the whole list and redraws.
 */
package com.elrara.call.patch.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrara.call.patch.search.widget.SearchShopView;
import com.elrara.call.server.model.ShopDetailInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop rows; each row is a SearchShopView, kept as its view's tag.
 */
public class SearchShopAdapter extends BaseAdapter {

	private Context mContext;

	private List<ShopDetailInfoModel> lists = new ArrayList<ShopDetailInfoModel>();

	public SearchShopAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setLists(List<ShopDetailInfoModel> lists) {
		// A null list becomes an empty one, so getCount and getView never see null. A non-null
		// list is kept as it is, not copied, so later changes by the caller show on the next
		// redraw.
		this.lists = lists == null ? new ArrayList<ShopDetailInfoModel>() : lists;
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
		SearchShopView mSearchShopView;
		if (convertView == null) {
			mSearchShopView = new SearchShopView(mContext);
			convertView = mSearchShopView.getView();
		} else {
			// Relies on SearchShopView storing itself as its view's tag. Without that, this cast
			// yields null and setValue below fails.
			mSearchShopView = (SearchShopView) convertView.getTag();
		}
		mSearchShopView.setValue(lists.get(position));
		return convertView;
	}
}
