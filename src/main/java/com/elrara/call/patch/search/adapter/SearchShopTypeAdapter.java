/*
 * Shows one page of at most eight shop categories as square cells, each a quarter of the screen
 * width wide. The page number and page total are fixed at construction, and setLists supplies the
 * full category list. Each page picks its slice by offsetting positions by eight times its page
 * number, and every cell gets the same click listener from setNew_listener.
 */
package com.elrara.call.patch.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.elrara.call.more.widget.MoreItemView_;
import com.elrara.call.patch.R;
import com.elrara.call.server.model.ShopClassInfoModel;

import java.util.List;

public class SearchShopTypeAdapter extends BaseAdapter
{
	private int[] resId = null;

	private String[] labels = null;

	private List<ShopClassInfoModel> lists = null;

	private Context mContext = null;

	private int everyWidth = 0;

	private int everyHight = 0;

	private int index = 0;

	private int count = 0;

	private View.OnClickListener new_listener;

	public SearchShopTypeAdapter(Context context, int index, int count)
	{
		this.mContext = context;
		this.index = index;
		this.count = count;
		this.everyWidth = context.getResources().getDisplayMetrics().widthPixels / 4;
		this.everyHight = (int) (1 * everyWidth);
		this.resId = new int[0];

	}

	public int getCount()
	{
		int value = 0;
		// Non-final pages are always full and the last holds the remainder, so 19 categories over
		// 3 pages give 8, 8 and 19 - 16 = 3 cells; without a list there are no cells.
		if (lists != null)
		{
			// Every page but the last holds 8 items
			value = this.index < this.count - 1 ? 8 : lists.size()
					- this.index * 8;
		}

		return value;
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup)
	{

		// getView relies on the MoreItemView_ view holding its item object under the tag_first_
		// key, which is read back below for both new and recycled cells.
		if (convertView == null)
		{
			MoreItemView_ mView = new MoreItemView_(mContext);
			convertView = mView.getView();
			convertView.setClickable(true);
			AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(
					everyWidth, everyHight);
			convertView.setLayoutParams(mLayoutParams);
		}
		// resId is empty as constructed, so the offset is 0 and position 1 on page 2 reads
		// category 1 + 16 = 17.
		int offer = 0;
		if (resId != null)
		{
			offer = resId.length;
		}

		((MoreItemView_) convertView.getTag(R.id.tag_first_))
				.setValue(lists.get(position - offer + (this.index * 8)));
		((MoreItemView_) convertView.getTag(R.id.tag_first_))
				.setOnClickListener(new_listener);
		return convertView;
	}

	public void setLists(List<ShopClassInfoModel> lists)
	{
		this.lists = lists;
		this.notifyDataSetChanged();
	}

	public View.OnClickListener getNew_listener()
	{
		return new_listener;
	}

	public void setNew_listener(View.OnClickListener new_listener)
	{
		this.new_listener = new_listener;
	}

}
