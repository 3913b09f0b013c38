/*
 * Holds at most one FriendInfoModel and shows it as a single FriendRecordItemView row, the same
 * row view the request records use. setFriendInfo and clearFriendInfo each redraw the list.
 */
package com.elrara.call.patch.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrara.call.patch.contact.widget.FriendRecordItemView;
import com.elrara.call.server.model.FriendInfoModel;

/**
 * 搜索结果: the one user found by number, or nothing.
 */
public class FriendSearchAdapter extends BaseAdapter {
	private Context mContext;
	private FriendInfoModel mFriendInfoModel;

	public FriendSearchAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setFriendInfo(FriendInfoModel mFriendInfoModel) {
		this.mFriendInfoModel = mFriendInfoModel;
		notifyDataSetChanged();
	}

	public void clearFriendInfo() {
		mFriendInfoModel = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null model, at the start or after clearFriendInfo, gives no row. getItem and getView
		// ignore the position and always use the one model.
		return mFriendInfoModel == null ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		return mFriendInfoModel;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = new FriendRecordItemView(mContext);
		}
		((FriendRecordItemView) view).setValue(mFriendInfoModel);
		return view;
	}
}
