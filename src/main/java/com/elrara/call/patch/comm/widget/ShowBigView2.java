/*
 * Pages through picture addresses in a ViewPager and can rebuild its pages after being detached
 * and reattached. showHandler builds one EveryBigView per address, installs an adapter that holds
 * both the views and the addresses, and then calls clearBitmap on every page of the old adapter.
 * The page count comes from the address list, and instantiateItem reloads a page's picture each
 * time the page is shown. On detach the current page is saved and the views are dropped while the
 * addresses are kept; on reattach setValue runs again with those addresses at the saved position.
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

public class ShowBigView2 extends LinearLayout implements ViewPager.OnPageChangeListener {

	private static final String TAG = "ShowBigView";

	private ViewPager mViewPager;
	private TextView mTextView;
	private ShowBigAdapter mShowBigAdapter = null;
	private boolean isAttachedToWindow = false;
	/**
	 * Page index saved in onDetachedFromWindow and restored by onAttachedToWindow.
	 */
	private int mDetachedItem = 0;
	public ShowBigView2(Context context) {
		this(context, null);
	}

	public ShowBigView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.show_big_view, this);
	}

	public void setValue(List<String> listPics, int position) {
		mViewPager.removeAllViews();
		showHandler.removeMessages(0);
		showHandler.sendMessageDelayed(showHandler.obtainMessage(0, position, -1, listPics), 100);

		if(listPics != null) {
			mTextView.setText(new StringBuilder().append(position+1).append("/").append(listPics.size()).toString());
		} else {
			mTextView.setText("0/0");
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(this);
		mTextView = (TextView) findViewById(R.id.size);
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
		mTextView.setText(new StringBuilder().append(position+1).append("/").append(mShowBigAdapter.getCount()).toString());
	}

	class ShowBigAdapter extends PagerAdapter {

		private List<EveryBigView> listPicViews;
		/**
		 * Addresses that drive getCount; they survive detach, so onAttachedToWindow can rebuild
		 * the pages from them.
		 */
		private List<String> listPics;

		public ShowBigAdapter() {

		}

		public ShowBigAdapter(List<EveryBigView> listPicViews, List<String> listPics) {
			this.listPicViews = listPicViews;
			this.listPics = listPics;
		}

		@Override
		public int getCount() {
			return listPics == null ? 0 : listPics.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			if(position <= listPicViews.size()) {
				// Maps the position onto the view list; with 3 views, position 2 gives 2 % 3 = 2.
				EveryBigView mEveryBigView = listPicViews.get(position%listPicViews.size());
				// The view is removed from whichever parent holds it, not only from container.
				if(mEveryBigView.getParent()!=null) {
					if(mEveryBigView.getParent() == container) {
						container.removeView(mEveryBigView);
					} else {
						((ViewGroup) mEveryBigView.getParent()).removeView(mEveryBigView);
					}
				} 

			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			EveryBigView mEveryBigView = listPicViews.get(position%listPicViews.size());
			// A view can have only one parent, and addView throws IllegalStateException otherwise,
			// so the view is detached first.
			if(mEveryBigView.getParent() != null) {
				if(mEveryBigView.getParent() == container) {
					container.removeView(mEveryBigView);
				} else {
					((ViewGroup) mEveryBigView.getParent()).removeView(mEveryBigView);
				}
			}

			// setValue runs each time the page is created, so the picture is decoded again from
			// disk or fetched.
			mEveryBigView.setValue("" + listPics.get(position).hashCode(), listPics.get(position));
			container.addView(mEveryBigView);
			return mEveryBigView;
		}

		/**
		 * Returns the page views, not the addresses.
		 */
		public List<EveryBigView> getListPics() {
			return listPicViews;
		}

		public void setListPics(List<EveryBigView> listPics) {
			this.listPicViews = listPics;
			notifyDataSetChanged();
		}
	}

	private Handler showHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LogUtils.debug(TAG, "[set values]");
				// A null message object becomes an empty list, giving 0 pages.
				List<String> listPics = msg.obj == null ? new ArrayList<String>() : (List<String>) msg.obj;
				// The old adapter's views are captured before it is replaced; on the first run
				// that list is null.
				List<EveryBigView> listEveryBigViews_ = mShowBigAdapter.getListPics();
				List<EveryBigView> listEveryBigViews = new ArrayList<EveryBigView>();
				for(String str:listPics) {
					EveryBigView mEveryBigView = new EveryBigView(getContext());
					mEveryBigView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					mEveryBigView.setValue("" + str.hashCode(), str);
					//加载图片
					listEveryBigViews.add(mEveryBigView);
				}
				LogUtils.debug(TAG, "[set values] " + listEveryBigViews.size());
				mShowBigAdapter = new ShowBigAdapter(listEveryBigViews, listPics);
				mViewPager.setAdapter(mShowBigAdapter);
				mViewPager.setCurrentItem(msg.arg1);
				// Old bitmaps are released only after the pager has switched to the new adapter,
				// which is why the list was captured first.
				if(listEveryBigViews_ != null) {
					while(listEveryBigViews_.size()>0) {
						listEveryBigViews_.remove(0).clearBitmap();
					}
				}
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
			// Saved before the adapter is removed, because the current item resets afterwards.
			mDetachedItem = mViewPager.getCurrentItem();
			// The adapter is removed before the views are cleared, so that destroyItem can still
			// find each view in listPicViews.
			mViewPager.setAdapter(null);
			if(mShowBigAdapter.getListPics() != null) {
				mShowBigAdapter.getListPics().clear();
			}

		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Pages cleared on detach are rebuilt from the same pictures when the view returns.
		if(mShowBigAdapter != null && mViewPager.getAdapter() == null && mShowBigAdapter.listPics != null
				&& !showHandler.hasMessages(0)) {
			setValue(mShowBigAdapter.listPics, mDetachedItem);
		}
	}

}
