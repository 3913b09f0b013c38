/*
 * SwipeRefreshLayout whose pull-to-refresh check can be driven by a title view or a ListView the
 * caller sets, falling back to the default child check when neither is set.
 */
package com.elrara.call.patch.search.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

public class SearchScrollRelativeLayout extends SwipeRefreshLayout {

	private static final String TAG = "SearchScrollRelativeLayout";
	private ListView mListView;
	private View title_layout;

	public SearchScrollRelativeLayout(Context context) {
		this(context, null);
	}

	public SearchScrollRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canChildScrollUp() {
		boolean flag = false;
		if (title_layout != null) {
			Log.d(TAG, "[canScrollVertically]" + title_layout.canScrollVertically(-1));
			flag = title_layout.getTop() < 0;
		} else if (mListView != null) {
			flag = mListView.canScrollVertically(-1);
		} else {
			flag = super.canChildScrollUp();
		}
		return flag;
	}

	public void setListView(ListView mListView) {
		this.mListView = mListView;
	}

	public void setTitle_layout(View title_layout) {
		this.title_layout = title_layout;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

}
