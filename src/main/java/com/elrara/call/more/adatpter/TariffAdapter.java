/*
 * Shows one TariffItemView per row, with the rates one place down behind a leading row that has no
 * model. setLists replaces the data and redraws.
 */
package com.elrara.call.more.adatpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrara.call.more.widget.TariffItemView;
import com.elrara.call.server.model.TariffInfoModel;

import java.util.List;

/**
 * 费率适配器: row 0 is the column header, the rates follow.
 */
public class TariffAdapter extends BaseAdapter {

	private Context mContext;

	private List<TariffInfoModel> lists;

	public TariffAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setLists(List<TariffInfoModel> lists) {
		this.lists = lists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no list set, or a null one, only the header row is counted. A list of 3 rates gives
		// 4 rows, and row n shows lists entry n - 1.
		return lists == null ? 1 : lists.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? null : lists.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is bound again below for its new row, header or rate alike. Position 0
		// is given null; every other position is given the rate one before it.
		if (convertView == null) {
			convertView = new TariffItemView(mContext);
		}
		((TariffItemView) convertView).setValue(position == 0 ? null : lists.get(position - 1));
		return convertView;
	}
}
