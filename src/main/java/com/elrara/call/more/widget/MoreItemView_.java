/*
 * Holds one grid cell made of an icon, a label, and right and bottom divider lines. The holder is
 * not a View itself: it inflates more_item_, keeps the children, and exposes the root through
 * getView. The constructors size the icon and the right divider from the screen width. The first
 * two setValue overloads show or hide the dividers to suit four cells per row. The third, for shop
 * classes, hides both dividers.
 */
package com.elrara.call.more.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.server.model.OutLinkListInfoModel;
import com.elrara.call.server.model.ShopClassInfoModel;
import com.elrara.call.ui.R;

/**
 * 
 * 类描述：带构造函数的ListView的item项显示
 */
public class MoreItemView_ {

	private Context mContext;
	// Item项实例,负责本类控制所有逻辑操作
	private View mView;
	// 底部得Item项分隔符
	private LinearLayout line_bottom;
	// 右边得Item项分隔符
	private LinearLayout line_right;
	private MImageView icon;
	private TextView label;
	private RelativeLayout mRelativeLayout;

	// 用于设置网络Item项显示
	private int everyWidth = 0;
	private int everyHight = 0;

	public MoreItemView_(Context context) {
		mContext = context;
		LayoutInflater mLayoutInflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mLayoutInflater.inflate(R.layout.more_item_, null);
		line_bottom = ((LinearLayout) mView.findViewById(R.id.bottom_line));
		line_right = ((LinearLayout) mView.findViewById(R.id.right_line));
		icon = ((MImageView) mView.findViewById(R.id.more_item_icon));
		label = ((TextView) mView.findViewById(R.id.more_item_label));
		mRelativeLayout = ((RelativeLayout) mView.findViewById(R.id.relative));
		// The holder is stored under the tag_first_ key, so the plain setTag calls in the model
		// overloads do not overwrite it.
		mView.setTag(R.id.tag_first_, this);

		int oldWidth = AndroidUtils.dip2px(mContext, 35);
		float everyWidth_temp = mContext.getResources().getDisplayMetrics().widthPixels / 480f;
		int everyWidth_ = mContext.getResources().getDisplayMetrics().widthPixels / 4;
		// For a 1080-pixel-wide screen, everyWidth_temp is 2.25, so everyHight becomes 2 and
		// everyWidth becomes twice oldWidth.
		everyHight = (int) (everyWidth_temp * 15 / 16f);
		everyWidth = everyHight * oldWidth;

		// 图标最小尺寸
		icon.setMinimumWidth(everyWidth);
		icon.setMinimumHeight(everyWidth);
		// everyHight is reused here as a quarter of the screen width times 15/16. At 1080 px that
		// is 270, giving 253. It sets both the height and the minimum height of the right divider.
		everyHight = (int) (everyWidth_ * 15 / 16f);
		// The cast requires line_right's parent in more_item_ to be a RelativeLayout.
		android.widget.RelativeLayout.LayoutParams mLayout = (android.widget.RelativeLayout.LayoutParams) line_right
		        .getLayoutParams();
		mLayout.height = everyHight;
		line_right.setLayoutParams(mLayout);
		line_right.setMinimumHeight(everyHight);
	}

	public MoreItemView_(Context context, boolean isNew) {
		this(context);

		// This variant hides both dividers. It then sets the icon's minimum size to the truncated
		// value widthPixels / 480 times oldWidth, which is 2 × oldWidth at 1080 px.
		line_bottom.setVisibility(View.GONE);
		line_right.setVisibility(View.GONE);

		int oldWidth = AndroidUtils.dip2px(mContext, 35);
		float everyWidth_temp = mContext.getResources().getDisplayMetrics().widthPixels / 480f;
		everyHight = (int) (everyWidth_temp * 1f);
		line_right.setMinimumHeight(everyHight);
		everyWidth = everyHight * oldWidth;

		// 图标最小尺寸
		icon.setMinimumWidth(everyWidth);
		icon.setMinimumHeight(everyWidth);
	}

	public void setValue(int resId, String label_, int position) {
		icon.setImageBitmap(BitmapFactory.decodeResource(
		        mContext.getResources(), resId));
		label.setText(label_);
		label.setSelected(true);
		// Resource cells carry their position as the view id. Model cells carry id -1 and hold the
		// model in the tag, so a listener can tell the two kinds apart.
		mView.setId(position);
		// Positions start at 0, so (position + 1) % 4 is 0 only in the fourth column (positions 3,
		// 7, ...). Only there is the right divider hidden. The bottom divider always shows.
		if((position + 1) % 4 > 0) {
			line_bottom.setVisibility(View.VISIBLE);
			line_right.setVisibility(View.VISIBLE);
		}else{
			line_bottom.setVisibility(View.VISIBLE);
			line_right.setVisibility(View.GONE);
		}
	}

	public void setValue(OutLinkListInfoModel mOutLinkListInfoModel,int position,int size) {
		mView.setId(-1);
		icon.setOutLink(mOutLinkListInfoModel);
		label.setText(mOutLinkListInfoModel.getTitle());
		label.setSelected(true);
		mView.setTag(mOutLinkListInfoModel);
		
		if((position + 1) % 4 > 0) {
			line_right.setVisibility(View.VISIBLE);
		}else{
			line_right.setVisibility(View.GONE);
		}
		// rows is size / 4 rounded up. For size 10, rows is 3.
		int rows = 0;
		if(size % 4 > 0){
			rows = size / 4 + 1;
		}else{
			rows = size / 4;
		}
		// Cells in the last row have no bottom divider. With size 10, positions 8 and 9 hide it,
		// while position 7 keeps it.
		if(position < size && position >= (rows - 1) * 4){
			line_bottom.setVisibility(View.GONE);
		}else{
			line_bottom.setVisibility(View.VISIBLE);
		}
	}

	public void setValue(ShopClassInfoModel mShopClassInfoModel) {
		mView.setId(-1);
		line_bottom.setVisibility(View.GONE);
		line_right.setVisibility(View.GONE);
		icon.setShopClass(mShopClassInfoModel);
		label.setText(mShopClassInfoModel.getName());
		label.setSelected(true);
		mView.setTag(mShopClassInfoModel);
	}
	
	public View getView() {
		return mView;
	}

	public void setOnClickListener(View.OnClickListener mOnClickListener) {
		mView.setOnClickListener(mOnClickListener);
	}
}
