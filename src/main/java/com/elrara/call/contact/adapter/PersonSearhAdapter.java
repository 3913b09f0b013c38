/*
 * List adapter over an in-memory contact list that fills reusable contact item views, choosing the
 * dial binding when the type is "dial" and the generic binding otherwise. The list can be replaced
 * silently or together with a search text, which is normalised and triggers a redraw.
 */
package com.elrara.call.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.contact.widget.PriGroupPersonItemView;
import com.elrara.call.db.model.Contact;
import com.elrara.call.ui.R;

import java.util.List;

public class PersonSearhAdapter extends BaseAdapter {

	private Context mContext;
	private List<Contact> lists;
	private String type;
	private String input;
	private Bitmap defaultBitmap;

	public PersonSearhAdapter(Context mContext, String type) {
		this.mContext = mContext;
		this.type = type;
		defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.contact_detail_head, AndroidUtils.mOptions);
	}

	@Override
	public int getCount() {

		return lists != null ? lists.size() : 0;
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
	public View getView(int position, View converView, ViewGroup parent) {

		if (converView == null) {
			// Rows are created only when the list view has none to recycle, and all of them share
			// one default head bitmap.
			converView = new PriGroupPersonItemView(mContext, defaultBitmap);
		}
		
		if(!TextUtils.isEmpty(type) && type.equals("dial")){
			((PriGroupPersonItemView) converView).setDialValue(lists.get(position), input);
		}else{
			((PriGroupPersonItemView) converView).setValue(lists.get(position), type, input);
		}

		return converView;
	}
	
	public List<Contact> getLists() {
		return lists;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the view.
	 */
	public void setLists(List<Contact> lists) {
		this.lists = lists;
	}
	
	public void setLists(List<Contact> lists,String input) {
		this.lists = lists;
		this.input = input;
		// Null input becomes empty; any non-empty input is lower-cased, e.g. "Ann" becomes "ann".
		if(this.input == null) this.input = "";
		if(!TextUtils.isEmpty(this.input)) this.input = this.input.toLowerCase();
		notifyDataSetChanged();
	}
}
