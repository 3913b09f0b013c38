/*
 * Builds a SwipeMenuListView by hand in a bare activity: one 40-pixel header, a creator that gives
 * every row a single 100-pixel delete item, and a listener that records "position:index" for each
 * menu click. Touch events go straight to the list and the main looper is idled after each one, so
 * the view's posted work runs before the next step. A swipe then opens the third visible row and a
 * tap on its menu is checked against the adapter position.
 */
package com.elrara.call.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend list (two header rows) and the conversation list delete the row whose menu item is
 * clicked: they read the row at the reported position from their own adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

	/**
	 * All events share one down and event time; each is recycled after dispatch and the looper
	 * idled, so work posted by the gesture finishes before the next event.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void swipingARowOpensItsMenuAndAClickReportsTheAdapterPosition() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView list = new SwipeMenuListView(activity);
		TextView header = new TextView(activity);
		header.setLayoutParams(new AbsListView.LayoutParams(-1, 40));
		list.addHeaderView(header);
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem delete = new SwipeMenuItem(activity);
				delete.setBackground(new ColorDrawable(0xfff93f25));
				delete.setWidth(100);
				delete.setTitle("delete");
				menu.addMenuItem(delete);
			}
		});
		final List<String> clicks = new ArrayList<String>();
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicks.add(position + ":" + index);
				return false;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		// Child 2 is adapter row 1, item "b", because child 0 is the header.
		View row = list.getChildAt(2);
		float y = (row.getTop() + row.getBottom()) / 2f;
		// Starting 10 px inside the right edge and moving 120 px left goes past the 100-pixel menu
		// width, so the row opens fully and its content ends at left -100.
		float right = list.getWidth() - 10;
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		touch(list, MotionEvent.ACTION_MOVE, right - 40, y);
		touch(list, MotionEvent.ACTION_MOVE, right - 120, y);
		touch(list, MotionEvent.ACTION_UP, right - 120, y);
		View content = ((ViewGroup) row).getChildAt(0);
		assertEquals(-100, content.getLeft());

		// A tap at the starting point now falls on the revealed delete item, which fills the
		// rightmost 100 px.
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		touch(list, MotionEvent.ACTION_UP, right, y);

		// position 1 of the adapter, though it is the list's third row
		assertEquals("[1:0]", clicks.toString());
		assertEquals(0, content.getLeft());
	}
}
