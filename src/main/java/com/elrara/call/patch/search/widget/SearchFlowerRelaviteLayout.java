/*
 * Shows the linear_emio child when the layout gets shorter and hides it when it grows or keeps its
 * height, e.g. shrinking from 1800 to 1100 px shows it, while the first layout from height 0 hides
 * it.
 */
package com.elrara.call.patch.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.patch.R;

public class SearchFlowerRelaviteLayout extends RelativeLayout {
	
	private LinearLayout content;
	private static final String TAG = "SearchFlowerRelaviteLayout";
	public SearchFlowerRelaviteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The child is looked up in onFinishInflate, so size changes before inflation finishes are
		// ignored.
		if (content != null) {
			LogUtils.debug(TAG, "[onSizeChanged] " + h + ":" + oldh);
			if (h < oldh) {
				content.setVisibility(View.VISIBLE);
			} else {
				content.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = (LinearLayout) findViewById(R.id.linear_emio);
	}
}
