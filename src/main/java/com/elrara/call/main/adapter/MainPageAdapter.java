/*
 * Feeds a tab indicator for a fixed set of three pages. Each tab's title is taken by position from
 * the main_title string array, and the text colours and size are the same for every index.
 */
package com.elrara.call.main.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.elrara.call.ui.R;
import com.viewpagerindicator.IconPagerAdapter;

public class MainPageAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {
	private Context mContext;

	public MainPageAdapter(FragmentManager mFragmentManager, Context mContext) {
		super(mFragmentManager);
		this.mContext = mContext;
	}

	/**
	 * The main_title array needs at least three entries, because getPageTitle indexes it by
	 * position.
	 */
	public int getCount() {
		return 3;
	}

	public boolean isViewFromObject(View arg0, Object arg1) {
		return false;
	}

	public int getIconResId(int index) {
		return 0;
	}

	public int getBackGroundId(int index) {
		return 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mContext.getResources().getStringArray(R.array.main_title)[position];
	}

	@Override
	public int getTextColor(int index) {
		// Returns a colour resource ID, not a resolved colour, so the caller must resolve it.
		return R.color.title_uncheck_color;
	}

	@Override
	public int getChooseTextColor() {
		return R.color.title_check_color;
	}

	@Override
	public int getTextSizeId(int index) {
		return R.dimen.title_size;
	}

	@Override
	public Fragment getItem(int arg0) {
		return null;
	}
}
