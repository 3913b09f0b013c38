/*
 * Relays list scroll positions to an OnTopCallback, tagged with the list number given at
 * construction so one callback can serve several lists. Each scroll event reports the first
 * visible item index and the pixel top of the first child, routed to onBack while the user is
 * dragging and to onNoUserBack otherwise.
 */
package com.elrara.call.patch.search.ui;

import android.view.ViewTreeObserver;
import android.widget.AbsListView;

public class MScrollListener implements AbsListView.OnScrollListener,
		ViewTreeObserver.OnScrollChangedListener
{

	private int position;

	private OnTopCallback onTopCallback;

	public MScrollListener(OnTopCallback back, int position)
	{
		this.position = position;
		this.onTopCallback = back;
	}

	public boolean isUserScroll = false;

	@Override
	public void onScrollChanged()
	{

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Skips empty lists and lists with no child laid out yet, since the top offset is read
		// from child 0.
		if (totalItemCount > 0 && view.getChildAt(0) != null
				&& onTopCallback != null)
		{
			if (isUserScroll)
			{
				onTopCallback.onBack(position, firstVisibleItem, view
						.getChildAt(0).getTop());
			} else
			{
				onTopCallback.onNoUserBack(position, firstVisibleItem, view
						.getChildAt(0).getTop());
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				isUserScroll = false;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isUserScroll = true;
				break;
			// Fling leaves the flag unchanged, so a fling begun by a drag still reports through
			// onBack until the list goes idle.
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
		}
	}

	public static interface OnTopCallback
	{
		public abstract void onBack(int position, int type, int top);

		public abstract void onNoUserBack(int currentPosition, int type, int top);
	}
}
