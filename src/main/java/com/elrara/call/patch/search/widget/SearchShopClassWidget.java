/*
 * Shows shop classes as a swipeable grid, eight per page in four columns, with a row of page dots
 * and a coloured strip below. setValue rebuilds one GridView per page, hands the list to the pager
 * adapter, shows or hides the dots, and returns the total height it set on the root view. Swiping
 * a page calls onPageSelected, which moves the highlighted dot. setOnClickListener must run before
 * setValue, because the listener is copied into each page adapter only when the pages are built.
 */
package com.elrara.call.patch.search.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.patch.R;
import com.elrara.call.patch.search.adapter.SearchShopTypeAdapter;
import com.elrara.call.server.model.ShopClassInfoModel;

import java.util.ArrayList;
import java.util.List;

public class SearchShopClassWidget implements ViewPager.OnPageChangeListener{
	private static final String TAG = "SearchShopClassWidget";
	private LinearLayout mView;
	private Context mContext;
	private ShopClassAdapter mShopClassAdapter;
	private List<GridView> mList;
	private ViewPager mViewPager;
	private LinearLayout mLayout;
	private TextView mLine;
	private int everyWidth;
	private View.OnClickListener mOnClickListener;
	
	public SearchShopClassWidget(Context context){
		 mContext=context;
		 LayoutInflater mInflater = (LayoutInflater) mContext
         .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // The root is a vertical container; the dot row and the strip are created here but
		 // attached to it only in setValue.
		 mView=(LinearLayout)mInflater.inflate(R.layout.search_shop_class, null);
		 mViewPager=(ViewPager)mView.findViewById(R.id.mViewPager);
		 mLayout=new LinearLayout(context);
		 mLayout.setLayoutDirection(LinearLayout.HORIZONTAL);
		 mLayout.setGravity(Gravity.CENTER);
		 // The 20dp dot-row height and the 15dp strip height below are added again when setValue
		 // computes the total height, so they must stay in step.
		 LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtils.dip2px(context, 20));
		 mLayout.setLayoutParams(layoutParams);
		 mLine=new TextView(context);
		 layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtils.dip2px(context, 15));
		 mLine.setLayoutParams(layoutParams);
		 mLine.setBackgroundColor(Color.parseColor(mContext.getResources().getString(R.color.board_clor)));
	     // This is one column width for a four-column grid, and it is also used as the row height.
	     // For example, 1080 px / 4 = 270 px per cell.
	     everyWidth = mContext.getResources().getDisplayMetrics().widthPixels / 4;
		 // The widget is stored on its view under this key so it can be recovered from the view.
		 mView.setTag(R.id.tag_first_, this);
		 mShopClassAdapter=new ShopClassAdapter();
		 mViewPager.setAdapter(mShopClassAdapter);
		 // The pager reports page changes here, which keeps the dots in step with the visible
		 // page.
		 mViewPager.setOnPageChangeListener(this);
		 mList=new ArrayList<GridView>();
		 
	}
	
	/**
	 * This returns the pixel height given to the root view, so a caller can size a container
	 * around it.
	 */
	public int setValue(List<com.elrara.call.server.model.ShopClassInfoModel> listsInfos){
		mList.clear();
		// This is the ceiling of size/8. For example, 10 items give 1 + 1 = 2 pages, 16 items give
		// 2 pages, and 0 items give 0 pages.
		int length=listsInfos.size()%8>0?listsInfos.size()/8+1:listsInfos.size()/8;
		LogUtils.debug(TAG, "[setValue] "+length);
		setPindtor(length);
		// Eight or more items give two rows, one to seven give one row, and none give zero rows.
		// Exactly 8 items therefore give two full rows on a single page.
		int row=listsInfos.size()>=8?2:(listsInfos.size()>0?1:0);
		for(int i =0;i<length;i++){
			GridView mGridView=new GridView(mContext);
			mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, everyWidth*row));
			// Each page adapter gets its page index and the page count. The full list is set on it
			// a few lines below.
			SearchShopTypeAdapter mSearchShopTypeAdapter=new SearchShopTypeAdapter(mContext, i,length);
			mSearchShopTypeAdapter.setNew_listener(mOnClickListener);
			mGridView.setNumColumns(4);
			mGridView.setCacheColorHint(Color.parseColor("#00000000"));
			mGridView.setSelector(mContext.getResources().getDrawable(R.drawable.item_click));
			mGridView.setAdapter(mSearchShopTypeAdapter);
			mSearchShopTypeAdapter.setLists(listsInfos);
			mList.add(mGridView);
		}
		LinearLayout.LayoutParams layoutParams=(android.widget.LinearLayout.LayoutParams) mViewPager.getLayoutParams();
		layoutParams.height=everyWidth*row;
		mViewPager.setLayoutParams(layoutParams);
		mShopClassAdapter.setListGridViews(mList);
		// The dots appear only for more than eight items, and the parent checks stop them being
		// added twice. On the first call mLine is not attached yet, so indexOfChild returns -1 and
		// the dots are appended; mLine is then appended after them.
		if(listsInfos.size()>8&&mLayout.getParent()==null)mView.addView(mLayout, mView.indexOfChild(mLine));
		if(listsInfos.size()<=8&&mLayout.getParent()!=null)mView.removeView(mLayout);
		if(mLine.getParent()==null)mView.addView(mLine);
		LogUtils.debug(TAG,"[setValue]"+layoutParams.height);
		// For example, with a 1080 px screen, density 3 and 12 items: 270*2 + 45 + 60 = 645 px.
		int mHeight=everyWidth*row+AndroidUtils.dip2px(mContext, 15)+(listsInfos.size()>8?AndroidUtils.dip2px(mContext, 20):0);
		// AbsListView params are the kind a list's child rows take.
		mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeight));
		return mHeight;
	}
	
	class ShopClassAdapter extends PagerAdapter{
		private List<GridView> listGridViews;
		public ShopClassAdapter(){
			
		}
		public void setListGridViews(List<GridView> listGridViews) {
			this.listGridViews = listGridViews;
			notifyDataSetChanged();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager discard and rebuild every page on
			// notifyDataSetChanged, so the grids built by each setValue replace the old ones.
			return POSITION_NONE;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are prebuilt GridViews, and the view itself is returned as the page key, which
			// is why isViewFromObject compares by identity.
			container.addView(listGridViews.get(position));
			return listGridViews.get(position);
		}
		@Override
		public int getCount() {
			return listGridViews==null?0:listGridViews.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		
	}
	
	/**
	 * This rebuilds one unselected dot per page and marks the first dot as selected. With zero
	 * pages it leaves the row empty.
	 */
	private void setPindtor(int size){
		mLayout.removeAllViews();
	    for(int i =0;i<size;i++){
	    	ImageView mImageView=new ImageView(mContext);
	    	mImageView.setScaleType(ImageView.ScaleType.CENTER);
	    	mImageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.search_shopclass_nochoose));
	    	LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(AndroidUtils.dip2px(mContext,20) ,LinearLayout.LayoutParams.WRAP_CONTENT);
			mLayout.addView(mImageView,layoutParams);
	    }
	    // no pages, no indicator to highlight
	    if(mLayout.getChildCount()==0)return;
	    ImageView view=(ImageView)mLayout.getChildAt(0);
	    view.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.search_shopclass_choose));
	}
	
	/**
	 * This resets every dot to unselected, then highlights the dot at the given page position.
	 */
	private void updatePindtor(int index){
		for(int i=0;i<mLayout.getChildCount();i++){
			ImageView mImageView=(ImageView) mLayout.getChildAt(i);
			mImageView.setScaleType(ImageView.ScaleType.CENTER);
			mImageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.search_shopclass_nochoose));
		}
		ImageView view=(ImageView) mLayout.getChildAt(index);
		view.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.search_shopclass_choose));
	}

	public View getView(){
		return mView;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		updatePindtor(arg0);
	}

	/**
	 * The listener reaches only grids built by later setValue calls.
	 */
	public void setOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}
}
