/*
 * Shows the emoji picker as five pages. The constructor inflates one GridView per page, gives it a
 * ChooseEmoEveryAdapter for that page index and the shared click listener, and stores it in
 * listViews. The pager then adds and removes these prebuilt views by position rather than creating
 * new ones.
 */
package com.elrara.call.patch.contact.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.elrara.call.patch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择表情适配器
 */
public class ChooseEmoAdapter extends PagerAdapter {
	private Context mContext;
	private ChooseEmoEveryAdapter mEmoEveryAdapter;
	private OnItemClickListener mOnItemClickListener;
	private List<View> listViews;

	
	public ChooseEmoAdapter(Context context, OnItemClickListener onItemClickListener) {
		mContext = context;
		mOnItemClickListener = onItemClickListener;
		listViews = new ArrayList<View>();
	    // The loop count must match getCount, and indices 0 to 4 decide which icons each grid
	    // numbers.
	    for(int i=0;i<5;i++){
	    	View mView =  ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choose_emjo_grid, null);
	    	mEmoEveryAdapter = new ChooseEmoEveryAdapter(context, i);
	    	((GridView)mView).setAdapter(mEmoEveryAdapter);
	    	((GridView)mView).setOnItemClickListener(onItemClickListener); 
	    	listViews.add(mView);
	    }
	}

	@Override
	public int getCount() {
		return 5;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// This only detaches the view; it stays in listViews so instantiateItem can add it again.
		View mGridView = listViews.get(position);
		container.removeView(mGridView);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View mGridView = listViews.get(position);
		container.addView(mGridView);
		return mGridView;
	}
	
	/**
	 * Every existing grid is rewired because each GridView received its own copy of the listener
	 * when it was built.
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		mOnItemClickListener = onItemClickListener;
		for (View view : listViews) {
			((GridView)view).setOnItemClickListener(onItemClickListener);
		}
	}
	
}
