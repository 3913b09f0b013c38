package com.elrara.call.contact.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact and friend lists jump to the letter the bar reports: "#" then A to Z, top to bottom.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLetterListViewTest {

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 5, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void slidingReportsEachNewLetterUnderTheFinger() {
		MyLetterListView bar = new MyLetterListView(RuntimeEnvironment.getApplication());
		// 27 slots of 10 pixels
		bar.layout(0, 0, 20, 270);
		final List<String> letters = new ArrayList<String>();
		bar.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});

		touch(bar, MotionEvent.ACTION_DOWN, 5);
		touch(bar, MotionEvent.ACTION_MOVE, 15);
		touch(bar, MotionEvent.ACTION_MOVE, 19);
		touch(bar, MotionEvent.ACTION_MOVE, 265);
		touch(bar, MotionEvent.ACTION_MOVE, 300);
		touch(bar, MotionEvent.ACTION_MOVE, -3);
		touch(bar, MotionEvent.ACTION_UP, 265);
		touch(bar, MotionEvent.ACTION_DOWN, 265);

		// slid past either end: nothing; after lifting, Z is reported again
		assertEquals("[#, A, Z, Z]", letters.toString());
	}
}
