/*
 * Supplies the cells of one emoji page. The page index sets how many cells there are and which
 * numbered drawable and emotion entry each cell shows, and both are looked up by name when a cell
 * is bound.
 */
package com.elrara.call.patch.contact.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.logic.EmotionLogic;

import java.lang.reflect.Field;

public class ChooseEmoEveryAdapter extends BaseAdapter {
	/**
	 * This is the page index from ChooseEmoAdapter, not the cell position that getView receives.
	 */
	private int position;
	private Context mContext;
	public ChooseEmoEveryAdapter(Context context,int position) {
		mContext = context;
		this.position = position;
	}

	@Override
	public int getCount() {
		// Pages 0 to 3 hold 21 cells and the last page holds 18, so the five pages carry 4 × 21 +
		// 18 = 102 numbered icons.
		return position < 4 ? 21 : 18;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The cell is built once: a row 40dp high holding a 28dp square image as child 0, which
		// the code below reads back when convertView is reused.
		if(convertView == null) {
			convertView = new LinearLayout(mContext);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
										AbsListView.LayoutParams.FILL_PARENT,AndroidUtils.dp2px(mContext, 40)));
			((LinearLayout)convertView).setGravity(Gravity.CENTER);
			((LinearLayout)convertView).setOrientation(LinearLayout.HORIZONTAL);
			
			ImageView mImageView = new ImageView(mContext);
			mImageView.setLayoutParams(new LinearLayout.LayoutParams(AndroidUtils.dp2px(mContext, 28), AndroidUtils.dp2px(mContext, 28)));
			mImageView.setScaleType(ScaleType.FIT_XY);
			((LinearLayout)convertView).addView(mImageView);
		}

		int resId = 0;
		try {
			// Icons are numbered from 1 across pages, 21 per page; cell 0 on page 2 gives 0 + 1 +
			// 2 × 21 = 43, which is read from the static drawable field exp43.
			Field field = R.drawable.class
					.getDeclaredField("exp" + (position + 1 + this.position * 21));
			resId = Integer.parseInt(field.get(null).toString());
			((ImageView)((LinearLayout) convertView).getChildAt(0)).setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), resId));
			// The tag holds the Emotion stored under the same number as a string, such as "43",
			// and it is null when the map has no such key.
			convertView.setTag(EmotionLogic.getInstance(mContext.getApplicationContext()).getEmotionMaps().get(
					"" + (position + 1 + this.position * 21)));
		} catch (NoSuchFieldException e) {
			// A missing or unreadable field is only logged, and the view keeps whatever image and
			// tag it already had.
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
