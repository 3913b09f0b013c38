// Stand-in for the ViewPagerIndicator library's TabPageIndicator: a horizontal strip of tabs bound
// to a ViewPager. Titles come from the pager's adapter, looks from an IconPagerAdapter; a click
// selects the page and a page change selects the tab.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout mTabs;
	private ViewPager mPager;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.setOnPageChangeListener(this);
		mTabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// No adapter gives an empty strip here; the library's version throws
		// IllegalStateException.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText(adapter.getPageTitle(i));
			if (adapter instanceof IconPagerAdapter) {
				IconPagerAdapter looks = (IconPagerAdapter) adapter;
				tab.setCompoundDrawablesWithIntrinsicBounds(0, looks.getIconResId(i), 0, 0);
				if (looks.getBackGroundId(i) != 0) {
					tab.setBackgroundResource(looks.getBackGroundId(i));
				}
				if (looks.getTextSizeId(i) != 0) {
					tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(looks.getTextSizeId(i)));
				}
			}
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		onPageSelected(pager.getCurrentItem());
	}

	/**
	 * Unlike the library, this does not scroll the strip to the selected tab.
	 */
	public void onPageSelected(int position) {
		PagerAdapter adapter = mPager.getAdapter();
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			TextView tab = (TextView) mTabs.getChildAt(i);
			tab.setSelected(i == position);
			if (adapter instanceof IconPagerAdapter) {
				IconPagerAdapter looks = (IconPagerAdapter) adapter;
				int color = i == position ? looks.getChooseTextColor() : looks.getTextColor(i);
				if (color != 0) {
					tab.setTextColor(getResources().getColor(color));
				}
			}
		}
	}

	/**
	 * Empty here; the library passes this on to its own page change listener.
	 */
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageScrollStateChanged(int state) {
	}
}
