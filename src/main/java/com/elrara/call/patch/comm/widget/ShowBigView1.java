/*
 * Pages through picture addresses in a ViewPager, building one EveryBigView for each picture
 * before any page is shown. setValue clears the pager and, 100 ms later, showHandler creates and
 * loads a page for every address, then installs an adapter over that list of views. The adapter
 * only attaches and detaches those prebuilt views by position. onDetachedFromWindow empties the
 * adapter's view list.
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

public class ShowBigView1 extends LinearLayout implements ViewPager.OnPageChangeListener {

	/**
	 * The same tag string as ShowBigView, so log lines from both classes look alike.
	 */
	private static final String TAG = "ShowBigView";

	private ViewPager mViewPager;
	private TextView mTextView;
	private ShowBigAdapter mShowBigAdapter = null;
	private boolean isAttachedToWindow = false;
	public ShowBigView1(Context context) {
		this(context, null);
	}

	public ShowBigView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.show_big_view, this);
	}

	public void setValue(List<String> listPics, int position) {
		mViewPager.removeAllViews();
		// Cancels any pending build, so only the last call within 100 ms creates pages.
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
		// Placeholder adapter with a null list, giving a count of 0 until showHandler replaces it.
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

		private List<EveryBigView> listPics;

		public ShowBigAdapter() {

		}

		public ShowBigAdapter(List<EveryBigView> listPics) {
			this.listPics = listPics;
		}

		@Override
		public int getCount() {
			// Count equals the number of prebuilt views.
			return listPics == null ? 0 : listPics.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// The guard avoids an IndexOutOfBoundsException from get when the list has been
			// emptied, as onDetachedFromWindow does.
			if(position < listPics.size()) {
				container.removeView(listPics.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view object is returned, which is what isViewFromObject compares against.
			container.addView(listPics.get(position));
			return listPics.get(position);
		}

		public List<EveryBigView> getListPics() {
			return listPics;
		}

		/**
		 * Notifies the pager so it asks for the count again and re-lays out its pages.
		 */
		public void setListPics(List<EveryBigView> listPics) {
			this.listPics = listPics;
			notifyDataSetChanged();
		}
	}

	private Handler showHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LogUtils.debug(TAG, "[set values]");
				List<String> listPics = (List<String>) msg.obj;
				// A null list becomes empty, so the adapter reports 0 pages.
				if(listPics == null) {
					listPics = new ArrayList<String>();
				}
				List<EveryBigView> listEveryBigViews = new ArrayList<EveryBigView>();
				// Every picture is loaded here, not when its page appears: 20 addresses give 20
				// pages and 20 disk decodes or downloads at once.
				for(String str:listPics) {
					EveryBigView mEveryBigView = new EveryBigView(getContext());
					mEveryBigView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					mEveryBigView.setValue("" + str.hashCode(), str);
					//加载图片
					listEveryBigViews.add(mEveryBigView);
				}
				
				LogUtils.debug(TAG, "[set values] " + listEveryBigViews.size());
				mShowBigAdapter = new ShowBigAdapter(listEveryBigViews);
				mViewPager.setAdapter(mShowBigAdapter);
				// The position is set after the adapter, because the pager clamps it to the
				// adapter's count.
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
			// This clears the same list the adapter serves, so its count drops to 0.
			if(mShowBigAdapter.getListPics() != null) {
				mShowBigAdapter.getListPics().clear();
			}

		}
	}

}
