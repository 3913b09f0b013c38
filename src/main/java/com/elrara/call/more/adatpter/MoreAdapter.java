/*
 * Adapter for a grid of link cells, where each cell is a MoreItemView_ sized to a quarter of the
 * screen width. The item count is the length of resId plus the size of lists. getView takes the
 * item view stored in the cell's tag, fills it with the list entry at position minus the resId
 * length, and attaches new_listener. setLists swaps in new data and asks the attached view to
 * redraw.
 */
package com.elrara.call.more.adatpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.elrara.call.more.widget.MoreItemView_;
import com.elrara.call.server.model.OutLinkListInfoModel;
import com.elrara.call.ui.R;

import java.util.List;

/**
 * 更多适配器
 *
 */
public class MoreAdapter extends BaseAdapter {

	private int [] resId = null;
	
	private String [] labels = null;
	
	private List<OutLinkListInfoModel> lists = null;
	
	private Context mContext = null;
	
	private int everyWidth = 0;
	
	private int everyHight = 0;
	/**
	 * 原始点击监听事件
	 */
	private View.OnClickListener original_listener ;

	/**
	 * 新点击监听事件
	 */
	private View.OnClickListener new_listener ;
	
	public MoreAdapter(Context mContext) {
		this.mContext = mContext;
		// Each cell is a quarter of the screen width, and its height is 0.9375 of that. For
		// example, a 1080-pixel screen gives a width of 270 and a height of 253, because the cast
		// drops the .125.
		everyWidth = mContext.getResources().getDisplayMetrics().widthPixels / 4;
		everyHight = (int)(0.9375F * everyWidth);
		// resId starts out as an empty array, so getCount and getView see an offset of zero unless
		// resId is later given entries.
		resId = new int[0];
	}

	@Override
	public int getCount() {
		// Both sources are counted only when they are non-null. For example, 0 resId entries and 5
		// list entries give 5 cells, and before setLists is called the count is 0.
		int count = 0;
		if(resId != null){
			count += resId.length;
		}
		if(lists != null){
			count += lists.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// Only newly created cells get the fixed size and the clickable flag. Recycled cells keep
		// what was set when they were first made.
		if (convertView == null) {
			convertView = new MoreItemView_(mContext).getView();
			convertView.setClickable(true);
			AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(
					this.everyWidth, this.everyHight);
			convertView.setLayoutParams(mLayoutParams);
		}
		// The offset skips the resId slots that come before the list entries, so the first list
		// entry appears right after them.
		int offset = 0;
		if(resId != null){
			offset = resId.length;
		}
		((MoreItemView_) convertView.getTag(R.id.tag_first_)).setValue(lists.get(position - offset), position, lists.size());
		((MoreItemView_) convertView.getTag(R.id.tag_first_)).setOnClickListener(new_listener);
		return convertView;
	}
	
	/**
	 * The list is held by reference, not copied. Calling notifyDataSetChanged makes the view query
	 * getCount and getView again.
	 */
	public void setLists(List<OutLinkListInfoModel> list){
		this.lists = list;
		notifyDataSetChanged();
	}

	public View.OnClickListener getOriginal_listener() {
		return original_listener;
	}

	public void setOriginal_listener(View.OnClickListener original_listener) {
		this.original_listener = original_listener;
	}

	public View.OnClickListener getNew_listener() {
		return new_listener;
	}

	public void setNew_listener(View.OnClickListener new_listener) {
		this.new_listener = new_listener;
	}

}
