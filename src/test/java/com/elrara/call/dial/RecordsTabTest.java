/*
 * Builds the main screen with two stored messages and walks through its records tab. The tab's
 * back key toggles the dial pad. The messages page is then opened, and one row is deleted through
 * a swipe, a tap and a confirmation dialog. Finally the test checks that teardown removes the page
 * from MessageLogic's handler list. Touch events are dispatched one at a time, and the main looper
 * is idled after each so every step is handled before the next.
 */
package com.elrara.call.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elrara.call.contact.logic.MessageLogic;
import com.elrara.call.db.MsgDBImpl;
import com.elrara.call.dial.ui.DialActivity;
import com.elrara.call.main.adapter.MainAdapter;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.patch.dial.ui.MsgRecordActivity;
import com.elrara.call.patch.dial.ui.RecordLogsActivity;
import com.elrara.call.server.model.MsgInfoModel;
import com.valvatro.call.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen's dial slot: the records tab, its dial pad (keypad shown and hidden from the
 * tab's key) and its conversations, one deleted by a swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTabTest extends DialTestSupport {

	/**
	 * Inserts a message straight into the message database as if it came from the given account;
	 * the type and read flags are both set to 1 for every message.
	 */
	private static void message(String from, String nick, String text) {
		MsgInfoModel msg = new MsgInfoModel();
		msg.setAccount(from);
		msg.setNick(nick);
		msg.setContent(text);
		msg.setType(1);
		msg.setRead(1);
		MsgDBImpl.getInstance(context()).insertMsg(msg);
	}

	/**
	 * Sends one MotionEvent at (x, y) with the down time and event time both set to now. It
	 * recycles the event, then idles the main looper so work the list posted runs before the next
	 * event.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dialSlotShowsThePadAndAConversationIsDeletedBySwipe() throws Exception {
		freshCalls();
		account("13800000060", "pw");
		storeLogin("13800000060", "pw");
		message("13800000061", "阿明", "晚上见");
		message("13800000062", "小红", "收到");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		pump(300);
		// MainActivity hosts the records tab, which hosts the dial page as its current activity;
		// either cast fails if a tab opens on another page.
		RecordLogsActivity records = (RecordLogsActivity) main.get().getCurrentActivity();
		DialActivity dial = (DialActivity) records.getCurrentActivity();
		// On the records tab, the dial page hides its own title and shows its keypad.
		assertFalse(shown(dial, R.id.title));
		assertTrue(shown(dial, R.id.dial_key_layout));
		click(records, R.id.back); // the keypad key hides the keys, and shows them again
		assertFalse(shown(dial, R.id.dial_key_layout));
		click(records, R.id.back);
		assertTrue(shown(dial, R.id.dial_key_layout));

		click(records, R.id.dial_msg_choose); // the messages: the main screen hides its pad icon
		assertFalse(MainAdapter.isKeyBoardShow);
		// The messages page replaces the dial page as the records tab's current activity.
		final MsgRecordActivity msgs = (MsgRecordActivity) records.getCurrentActivity();
		click(records, R.id.back); // the keypad key shows here too: no pad to toggle, no change
		assertFalse(MainAdapter.isKeyBoardShow);
		// This is an identity check: the key must leave the same messages page current.
		assertTrue(records.getCurrentActivity() == msgs);
		final ListView list = (ListView) msgs.findViewById(R.id.msg_record_list);
		// The list fills asynchronously, so the test waits for both two rows and two child views;
		// getChildAt below needs the views laid out.
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 2 && list.getChildCount() == 2;
			}
		}));
		assertTrue(texts(msgs).contains("阿明") && texts(msgs).contains("收到"));

		View row = list.getChildAt(1); // 阿明, the older one
		// The swipe starts 10 px inside the list's right edge at the row's vertical centre.
		float y = (row.getTop() + row.getBottom()) / 2f, right = list.getWidth() - 10;
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		// The finger moves left in two steps, 40 px and then 300 px from the start, before it
		// lifts.
		touch(list, MotionEvent.ACTION_MOVE, right - 40, y);
		touch(list, MotionEvent.ACTION_MOVE, right - 300, y);
		touch(list, MotionEvent.ACTION_UP, right - 300, y);
		// A tap at the starting point after the swipe brings up the confirmation dialog, and its
		// negativeButton confirms the delete.
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		touch(list, MotionEvent.ACTION_UP, right, y);
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 1;
			}
		}));
		// Deleting the conversation leaves no unread count for that sender in the database.
		assertEquals(0, MsgDBImpl.getInstance(context()).getUnreadCount("13800000061"));
		assertTrue(texts(msgs).contains("小红") && !texts(msgs).contains("阿明"));

		// closed, the screen no longer hears of messages
		main.pause().stop().destroy();
		// Destroying the main screen must also destroy the embedded messages page. MessageLogic's
		// private handler list, read by reflection, must no longer hold that page.
		assertTrue(msgs.isDestroyed());
		assertFalse(((List<?>) ReflectionHelpers.getField(MessageLogic.getInstance(),
				"mResultHandlerInters")).contains(msgs));
	}
}
