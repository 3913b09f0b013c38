/*
 * Plugs a ListView into PullToRefreshBase and answers its two edge checks from the list's adapter
 * and its laid-out children.
 */
package com.seltavel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView, which getRefreshableView returns.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Gives the list the platform's list id, so a lookup of android.R.id.list from an
		// enclosing view finds this list.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		Adapter adapter = list.getAdapter();
		// With no adapter, no items or no child views yet, the edge counts as reached, so an empty
		// list can be pulled either way.
		if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// The end is reached only when the last adapter item is visible and its bottom sits inside
		// the bottom padding: with height 800 and bottom padding 10 the bottom must be at most
		// 790.
		return list.getLastVisiblePosition() == adapter.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
