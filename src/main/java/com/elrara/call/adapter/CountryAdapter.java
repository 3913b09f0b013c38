package com.elrara.call.adapter;

import android.content.Context;

import com.elrara.call.model.AddressModel;

import java.util.List;

import wheel.widget.adapters.ObjectWheelAdapter;

/**
 * The province wheel of ProvinceView: shows the provinces' names and keeps the list, whose
 * entries carry their cities.
 */
public class CountryAdapter extends ObjectWheelAdapter {

	private List<AddressModel> lists;

	public CountryAdapter(Context context, List<AddressModel> lists) {
		super(context, lists.toArray());
		this.lists = lists;
		setTextSize(18);
	}

	public List<AddressModel> getList() {
		return lists;
	}
}
