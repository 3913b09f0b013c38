/*
 * Builds a titled section with a grid of outlink entries. Like the grid cell holder, it is not a
 * View and returns its root through getView. setValue sets the title, sets the grid height to the
 * number of rows (four entries per row) times a fixed row height, then passes the entries to a
 * MoreAdapter. Clicks are forwarded to that adapter.
 */
package com.elrara.call.more.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.more.adatpter.MoreAdapter;
import com.elrara.call.server.model.OutLinkListInfoModel;
import com.elrara.call.ui.R;

/**
 * 
 * 类描述：带构造函数的ListView的item项显示
 */
public class MoreOutLinkItemView {
	private static final String TAG = "MoreOutLinkItemView";
	private Context mContext;
	// Item项实例,负责本类控制所有逻辑操作
	private View mView;
	private GridView mGridView;
	private MoreAdapter mMoreAdapter;
	private TextView label;
	// 用于设置网络Item项显示
	private int everyHight = 0;

	public MoreOutLinkItemView(Context context) {
		mContext = context;
		LayoutInflater mLayoutInflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mLayoutInflater.inflate(R.layout.more_item_outlink, null);
		label = (TextView) mView.findViewById(R.id.title);
		// This holder is stored under its own tag key so an adapter can fetch it from the root
		// view.
		mView.setTag(R.id.tag_first_, this);

		mGridView = (GridView) mView.findViewById(R.id.more_gridView);
		mMoreAdapter = new MoreAdapter(mContext);
		mGridView.setAdapter(mMoreAdapter);

		// The row height is a quarter of the screen width times 15/16, which is 253 at 1080 px.
		float everyWidth_temp = mContext.getResources().getDisplayMetrics().widthPixels / 4f;
		everyHight = (int) (everyWidth_temp * 15 / 16f);
	}

	public void setValue(OutLinkListInfoModel mOutLinkListInfoModel) {
		mView.setId(-1);
		label.setText(mOutLinkListInfoModel.getTitle());
		
		// getLists must not be null. An empty list gives 0 rows and a grid height of 0.
		int count = mOutLinkListInfoModel.getLists().size();
		int rows = 0;
		// count / 4 rounded up. For example, 9 entries give 3 rows and a grid height of 759 at
		// 1080 px.
		if(count % 4 > 0){
			rows = count / 4 + 1;
		}else{
			rows = count / 4;
		}
		
		LogUtils.debug(TAG, "[setValue] count" + count + ":rows="+rows +": everyHight" + everyHight);
		// The grid gets a fixed height so all of its rows are laid out within this section.
		mGridView.setLayoutParams(new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.FILL_PARENT, everyHight * rows));

		mMoreAdapter.setLists(mOutLinkListInfoModel.getLists());
	}

	public View getView() {
		return mView;
	}

	public void setOnClickListener(View.OnClickListener mOnClickListener) {
		// The listener goes to the adapter rather than the root view, so taps come from the
		// individual grid entries.
		mMoreAdapter.setNew_listener(mOnClickListener);
	}
}
