package com.elrara.call.patch.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrara.call.patch.contact.model.PoiInfo;
import com.elrara.call.patch.contact.widget.LocationInfoItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置列表: the places around the shared location. The chosen row shows the flag; a tap chooses
 * its row and is handed on to the screen's listener with the row's view (its tag is the
 * LocationInfoItemView).
 */
public class FriendLocationAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private View.OnClickListener mOnClickListener;
	private List<PoiInfo> lists = new ArrayList<PoiInfo>();
	private int choose = 0;

	public FriendLocationAdapter(Context mContext, View.OnClickListener mOnClickListener) {
		this.mContext = mContext;
		this.mOnClickListener = mOnClickListener;
	}

	/**
	 * A new list starts with its first row chosen.
	 */
	public void setList(List<PoiInfo> lists) {
		this.lists = lists == null ? new ArrayList<PoiInfo>() : lists;
		choose = 0;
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
	public View getView(int position, View view, ViewGroup parent) {
		LocationInfoItemView mItemView;
		if (view == null) {
			mItemView = new LocationInfoItemView(mContext);
			view = mItemView.getmView();
			view.setOnClickListener(this);
		} else {
			mItemView = (LocationInfoItemView) view.getTag();
		}
		mItemView.setValue(lists.get(position), position == choose, position);
		return view;
	}

	@Override
	public void onClick(View view) {
		choose = ((LocationInfoItemView) view.getTag()).getPosition();
		notifyDataSetChanged();
		if (mOnClickListener != null) {
			mOnClickListener.onClick(view);
		}
	}
}
