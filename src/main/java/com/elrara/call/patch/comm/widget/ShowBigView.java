/*
 * Pages through a list of picture addresses in a ViewPager, reusing EveryBigView pages and keeping
 * a "current/total" counter. Each page sits in one of two lists: cacheBigView_add holds pages
 * handed to the pager, and cacheBigView_remove holds free pages that instantiateItem reuses before
 * it creates any new one. setValue empties the pager, returns every handed-out page to the free
 * list and, 100 ms later, installs a fresh adapter at the requested position. mViewPager and
 * mTextView are assigned only in onFinishInflate, so setValue needs this view to have been
 * inflated from a layout.
 */
package com.elrara.call.patch.comm.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.patch.R;

import java.util.ArrayList;
import java.util.List;

public class ShowBigView extends LinearLayout implements ViewPager.OnPageChangeListener {

	private static final String TAG = "ShowBigView";

	private ViewPager mViewPager;
	private TextView mTextView;
	private ShowBigAdapter mShowBigAdapter = null;
	private boolean isAttachedToWindow = false;
	/**
	 * Free pages waiting for reuse by instantiateItem.
	 */
	private List<EveryBigView> cacheBigView_remove;
	/**
	 * Pages currently handed to the pager; destroyItem and setCacheRemove move them back to the
	 * free list.
	 */
	private List<EveryBigView> cacheBigView_add;
	private OnClickListener mOnClickListener;
	public ShowBigView(Context context) {
		this(context, null);
	}

	public ShowBigView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cacheBigView_add = new ArrayList<EveryBigView>();
		cacheBigView_remove = new ArrayList<EveryBigView>();
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.show_big_view, this);
	}

	public void setValue(List<String> listPics, int position) {
		// The pager is emptied before its pages are returned to the free list, so no page still in
		// the pager can be handed out again.
		mViewPager.removeAllViews();
		setCacheRemove();

		// Drops any pending rebuild, so several calls within 100 ms produce only one adapter,
		// built for the last list and position.
		showHandler.removeMessages(0);
		showHandler.sendMessageDelayed(showHandler.obtainMessage(0, position, -1, listPics), 100);

		if(listPics != null) {
			// The counter is shown at once: position 2 in a list of 5 gives "3/5".
			mTextView.setText(new StringBuilder().append(position+1).append("/").append(listPics.size()).toString());
		} else {
			mTextView.setText("0/0");
		}
	}

	private void setCacheRemove() {
		LogUtils.debug(TAG, "[setCacheRemove] add size "+cacheBigView_add.size()+" remove size "+cacheBigView_remove.size());
		if(cacheBigView_add.size() > 0) {
			while(cacheBigView_add.size() > 0) {
				EveryBigView mEveryBigView = cacheBigView_add.remove(0);
				// The contains check keeps a page from entering the free list twice, which would
				// let instantiateItem hand the same view to two positions.
				if(!cacheBigView_remove.contains(mEveryBigView)) {
					cacheBigView_remove.add(mEveryBigView);
				}
			}
		}
		cacheBigView_add.clear();

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// These fields are assigned only here, never in the constructor.
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(this);
		mTextView = (TextView) findViewById(R.id.size);
		// Placeholder adapter with a null list, so the count is 0 until showHandler installs one
		// with pictures.
		mShowBigAdapter = new ShowBigAdapter();
		mViewPager.setAdapter(mShowBigAdapter);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {


	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {


	}

	@Override
	public void onPageSelected(int position) {
		// Total comes from the current adapter, so with 4 pictures, selecting position 0 shows
		// "1/4".
		mTextView.setText(new StringBuilder().append(position+1).append("/").append(mShowBigAdapter.getCount()).toString());
	}

	class ShowBigAdapter extends PagerAdapter {

		private List<String> listPics;

		public ShowBigAdapter() {

		}

		public ShowBigAdapter(List<String> listPics) {
			this.listPics = listPics;
		}

		@Override
		public int getCount() {
			return listPics == null ? 0 : listPics.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity works because instantiateItem returns the page view itself as the key
			// object.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The detached page goes to the free list, once only, and leaves the handed-out list.
			container.removeView((EveryBigView)object);
			if(!cacheBigView_remove.contains(object)) {
				LogUtils.debug(TAG, "[destroyItem]");
				cacheBigView_remove.add((EveryBigView) object);
			}
			if(cacheBigView_add.contains(object)) {
				cacheBigView_add.remove(object);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {


			EveryBigView mEveryBigView;

			// Reuses the oldest free page; a new page is created only when the free list is empty.
			if(cacheBigView_remove.size()  > 0) {
				mEveryBigView = cacheBigView_remove.remove(0);
				LogUtils.debug(TAG, "[instantiateItem] get old view");
			} else {
				LogUtils.debug(TAG, "[instantiateItem] get add new view");
				mEveryBigView = new EveryBigView(getContext());
				mEveryBigView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			//添加标示
			cacheBigView_add.add(mEveryBigView);
			// The key is the address's hashCode as text; EveryBigView rebuilds the same key when
			// it has to download.
			mEveryBigView.setValue("" + listPics.get(position).hashCode(), listPics.get(position));
			// A null listener is not forwarded, so a reused page keeps whatever listener it
			// already had.
			if(mOnClickListener!=null)
				mEveryBigView.setOnClickListener(mOnClickListener);
			container.addView(mEveryBigView);
			return mEveryBigView;
		}
	}

	private Handler showHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LogUtils.debug(TAG, "[set values]");
				List<String> listPics = (List<String>) msg.obj;
				// A new adapter is installed each time rather than updating the old one's list.
				mShowBigAdapter = new ShowBigAdapter(listPics);
				mViewPager.setAdapter(mShowBigAdapter);
				mViewPager.setCurrentItem(msg.arg1);
				break;
			}
		};
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAttachedToWindow = false;
		LogUtils.debug(TAG, "[onDetachedFromWindow]");
		//若离开了窗口，清理所有东西
		if(mShowBigAdapter != null) {
			LogUtils.debug(TAG, "[onDetachedFromWindow]  1");
			if(cacheBigView_add != null) {
				cacheBigView_add.clear();
				cacheBigView_add = new ArrayList<EveryBigView>();
			}
			if(cacheBigView_remove != null) {
				cacheBigView_remove.clear();
				cacheBigView_remove = new ArrayList<EveryBigView>();
			}
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// Kept so that pages created or reused later receive the same listener.
		this.mOnClickListener = l;
	}

}
