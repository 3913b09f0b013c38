/*
 * Pager adapter that shows a caller-supplied list of ready-made image views. Each page adds the
 * list's view at that index to the container and uses the view itself as the page key, so
 * isViewFromObject is an identity check and destroyItem removes that same view.
 */
package com.elrara.call.contact.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elrara.call.login.widget.MImageView;

import java.util.List;

/**
 * 广告适配器 广告轮播类适配
 * 
 */
public class AdvertAdapter extends PagerAdapter {

	private List<MImageView> lists;
	private Context mContext;

	public AdvertAdapter() {
		this(null);
	}

	public AdvertAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return lists == null ? 0 : lists.size() == 1 ? 1 : lists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// A view can have only one parent, so listing the same instance twice fails once both
		// pages are added.
		MImageView mImageView = lists.get(position);
		container.addView(mImageView);
		return mImageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view to remove is the object that instantiateItem returned for this page.
		MImageView mImageView = (MImageView) object;
		container.removeView(mImageView);
	}

	public void setLists(List<MImageView> lists) {
		this.lists = lists;
		notifyDataSetChanged(); // 通知数据通知改变 更新UI
	}
}
