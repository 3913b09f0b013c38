/*
 * Fills the phone's call log through OringinalDBOperator and checks the dial pad's record list and
 * DialDetailActivity against it, including a case where a call just after local midnight falls on
 * the previous UTC day.
 */
package com.elrara.call.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elrara.call.db.OringinalDBOperator;
import com.elrara.call.db.model.CallLogs;
import com.elrara.call.dial.ui.DialActivity;
import com.elrara.call.dial.ui.DialDetailActivity;
import com.elrara.call.ui.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The call records: the dial pad lists the phone's call log, a run of calls of one number as one
 * row; a number's history (DialDetailActivity) lists its calls and deletes them.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRecordsTest extends DialTestSupport {

	private static int calls(String number) throws Exception {
		// Counts call log rows whose number equals the given one; the number is quoted straight
		// into the selection, so it must hold no quote mark.
		return OringinalDBOperator.queryCallLogCount(context(), "number = '" + number + "'");
	}

	/** A call in the phone's call log, a little after the one before. */
	private static void called(String number, String type, long seconds) throws Exception {
		Thread.sleep(2);
		// The type strings follow the CallLog.Calls values: 1 incoming, 2 outgoing, 3 missed.
		OringinalDBOperator.insertCallLog(context(), "", number, type, seconds);
	}

	private static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		// On this confirmation dialog the view with id negativeButton is the one that goes ahead
		// with the delete.
		d.findViewById(R.id.negativeButton).performClick();
	}

	@Test
	public void historyOfANumberShowsItsCallsAndIsDeleted() throws Exception {
		freshCalls();
		called("13900000007", "1", 65);
		called("13900000007", "3", 0);
		called("13900000008", "2", 5);
		CallLogs log = new CallLogs();
		log.setAddress("13900000007");
		Intent intent = new Intent(context(), DialDetailActivity.class).putExtra("dial", log);
		final DialDetailActivity detail = launch(DialDetailActivity.class, intent);
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return ((LinearLayout) detail.findViewById(R.id.contact_num_detail)).getChildCount() == 2;
			}
		}));
		assertTrue(texts(detail).toString(), texts(detail).contains("共2次通话"));
		assertTrue(texts(detail).contains("未接电话") && texts(detail).contains("已接来电"));

		click(detail, R.id.dial); // call again
		assertEquals("13900000007", awaitStarted(3000).getStringExtra("mobile"));

		click(detail, R.id.delete);
		confirm();
		assertEquals("通话记录删除成功!", awaitToast(8000));
		assertTrue(detail.isFinishing());
		assertEquals(0, calls("13900000007"));
		assertEquals(1, calls("13900000008"));
	}

	@Test
	public void recordsFoldARunOfOneNumberAndALongPressDeletesTheRun() throws Exception {
		freshCalls();
		called("13900000009", "2", 5);
		called("13900000007", "1", 65);
		called("13900000007", "3", 0);
		DialActivity dial = launch(DialActivity.class);
		final ListView records = (ListView) dial.findViewById(R.id.dial_record_list);
		// Three calls, two rows: the two newest calls share one number and fold into one row,
		// listed first.
		assertEquals(2, rows(records));
		// A ListView creates its child views only on layout, so without these two calls
		// getChildAt(0) would return null.
		records.measure(0, 0);
		records.layout(0, 0, 480, 800);
		records.getChildAt(0).findViewById(R.id.calllog_item_relative).performClick();
		assertEquals("13900000007", ((android.widget.EditText) dial.findViewById(R.id.key_input_textedit))
				.getText().toString());
		// The listener is called directly for row 0, the folded run; after the confirm every call
		// of that number is gone.
		records.getOnItemLongClickListener().onItemLongClick(records, records.getChildAt(0), 0, 0);
		confirm();
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return rows(records) == 1;
			}
		}));
		assertEquals(0, calls("13900000007"));
	}

	@Test
	public void aCallTodayBeforeTheUtcDayBeganShowsItsTimeNotYesterday() throws Exception {
		// East of UTC the local day begins `ahead` minutes before the UTC one: a zone up to 8 h
		// ahead whose clock is still in UTC's day (in that day's last minutes, the next one is
		// waited for).
		long day = 24 * 3600000L;
		// Milliseconds left until the next UTC midnight; under 3 minutes the test sleeps into the
		// next day, so the offset below is at least 2 minutes.
		long left = day - System.currentTimeMillis() % day;
		if (left < 3 * 60000) {
			Thread.sleep(left);
		}
		long now = System.currentTimeMillis();
		// The offset in minutes: at most 8 hours, and 1 minute less than what remains of the UTC
		// day, so the local date stays UTC's; at UTC 20:00, 240 minutes remain, ahead is 239 and
		// the zone is GMT+03:59.
		long ahead = Math.min(8 * 60, (day - now % day) / 60000 - 1);
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", ahead / 60, ahead % 60)));
		try {
			freshCalls();
			// With ahead 239 the call falls at UTC 20:31 of the previous day, which is 00:30:00
			// local; with ahead under 60 it falls ahead/2 minutes after local midnight.
			long call = now - now % day - ahead * 60000 + Math.min(30, ahead / 2) * 60000; // 00:30
			called("13900000007", "2", 5);
			ContentValues at = new ContentValues();
			at.put(CallLog.Calls.DATE, call);
			// No selection, so the date goes onto every row; this call is the only one inserted
			// since freshCalls.
			context().getContentResolver().update(CallLog.Calls.CONTENT_URI, at, null, null);
			CallLogs log = new CallLogs();
			log.setAddress("13900000007");
			final DialDetailActivity detail = launch(DialDetailActivity.class,
					new Intent(context(), DialDetailActivity.class).putExtra("dial", log));
			assertTrue(await(new Callable<Boolean>() {
				public Boolean call() {
					return ((LinearLayout) detail.findViewById(R.id.contact_num_detail)).getChildCount() == 1;
				}
			}));
			// Formatted after setDefault, so the expected text uses the shifted zone and the
			// screen must show this clock time.
			String time = new SimpleDateFormat("HH:mm:ss").format(call);
			assertTrue(texts(detail).toString(), texts(detail).contains(time));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
