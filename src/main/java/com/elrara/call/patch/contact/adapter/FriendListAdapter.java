/*
 * Turns a friend list into FriendItemView rows. The type string decides whether counts and items
 * come from the FriendInfoModel list or the Contact list, and search text that arrives with a new
 * list is normalised before the rows refresh.
 */
package com.elrara.call.patch.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.db.model.Contact;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.widget.FriendItemView;
import com.elrara.call.server.model.FriendInfoModel;

import java.util.List;

public class FriendListAdapter extends BaseAdapter {

	private List<Contact> lists;
	private String input;
	private Context mContext;
	private List<FriendInfoModel> listFriendInfoModels;
	private String type;
	private Bitmap defaultBitmap;

	public FriendListAdapter(Context mContext, String type) {
		super();
		this.mContext = mContext;
		this.type = type;
		defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.contact_detail_head, AndroidUtils.mOptions);
	}

	@Override
	public int getCount() {
		int size = 0;
		// Only the exact type "friend" selects the FriendInfoModel list; any other value,
		// including null, uses lists, and a list that was never set counts as 0.
		if (!TextUtils.isEmpty(type) && type.equals("friend")) {
			size = listFriendInfoModels == null ? 0 : listFriendInfoModels
					.size();
		} else {
			size = lists == null ? 0 : lists.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return (!TextUtils.isEmpty(type) && type.equals("friend")) ? listFriendInfoModels
				.get(position) : lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row view that is passed in is reused and refilled with the model at this position, the
	 * type and the current search text.
	 */
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		if (view == null) {
			view = new FriendItemView(mContext);
		}
		((FriendItemView) view).setValue(listFriendInfoModels.get(position),
				type, input);
		return view;
	}

	public List<FriendInfoModel> getListFriendInfoModels() {
		return listFriendInfoModels;
	}

	/**
	 * A null input becomes "" and any other input is lower-cased, so "AnNa" becomes "anna" and
	 * rows get a non-null lower-case string.
	 */
	public void setFriendLists(List<FriendInfoModel> list, String input) {
		listFriendInfoModels = list;
		this.input = input;
		if (this.input == null)
			this.input = "";
		if (!TextUtils.isEmpty(this.input))
			this.input = this.input.toLowerCase();
		notifyDataSetChanged();
	}

	/**
	 * Only the list is replaced: the old input is kept and notifyDataSetChanged is not called, so
	 * the caller has to refresh the view.
	 */
	public void setFriendLists(List<FriendInfoModel> list) {
		listFriendInfoModels = list;
	}

}
