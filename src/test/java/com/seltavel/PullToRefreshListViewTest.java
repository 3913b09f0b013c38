/*
 * Drives a PullToRefreshListView with synthetic pulls in a bare activity, counting onRefresh
 * calls. pullUp sends a down event, a 30-px move, a move to the full distance and an up, all
 * starting 20 px above the bottom, and idles the looper after each. The counts show that a short
 * pull does not refresh and a long one refreshes once. Further pulls are ignored until
 * onRefreshComplete, and mode DISABLED stops refreshing altogether.
 */
package com.seltavel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The nearby, square and shop lists load their next page when pulled up at their end (mode
 * PULL_FROM_END), and turn that off with DISABLED after a short page.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
	/**
	 * A field, not a local, because the anonymous listener must increment it.
	 */
	private int refreshes;

	private void pullUp(PullToRefreshListView view, float distance) {
		float x = view.getWidth() / 2f;
		float y = view.getHeight() - 20;
		long now = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		// One y per action: the start, 30 px up, then the full distance for the last move and the
		// release.
		float[] ys = { y, y - 30, y - distance, y - distance };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent event = MotionEvent.obtain(now, now, actions[i], x, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void pullingUpPastTheTriggerAtTheEndLoadsMoreOnceUntilComplete() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView view = new PullToRefreshListView(activity);
		view.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		view.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshes++;
			}
		});
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();

		// a short pull springs back
		pullUp(view, 60);
		assertEquals(0, refreshes);
		pullUp(view, 300);
		assertEquals(1, refreshes);
		// while loading, pulling again does nothing
		pullUp(view, 300);
		assertEquals(1, refreshes);

		// Returns the view to its idle state, so the next long pull can trigger a second refresh.
		view.onRefreshComplete();
		pullUp(view, 300);
		assertEquals(2, refreshes);

		view.onRefreshComplete();
		// Completing first means the last pull tests DISABLED itself, not the still-refreshing
		// state.
		view.setMode(PullToRefreshBase.Mode.DISABLED);
		pullUp(view, 300);
		assertEquals(2, refreshes);
	}
}
