package com.valvatro.call.contacts;

import static com.valvatro.call.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.service.ContactService_New;
import com.elrara.call.contact.ui.ContactActivity;
import com.elrara.call.contact.ui.ContactDetailActivity;
import com.elrara.call.db.LocationDbHelper;
import com.elrara.call.db.model.Contact;
import com.elrara.call.dial.ui.DialDetailActivity;
import com.elrara.call.login.logic.DownLoadLocationLogic;
import com.valvatro.call.PhoneProviders;
import com.valvatro.call.R;
import com.valvatro.callserver.ServerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The contacts list of the contacts tab, over phone contacts that the test puts into the
 * contacts provider stand-in and that ContactService_New syncs when bound (as the main screen
 * binds it).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTabTest {

	private ContactActivity activity;

	/** The phone holds these contacts (name, number, ...); the sync runs, the list opens. */
	private ContactActivity open(String... nameNumbers) throws Exception {
		freshApp();
		storeLogin("13912345678", "123456");
		PhoneProviders.install();
		// Arguments come in name and number pairs, and each pair becomes one contact with a single
		// number.
		for (int i = 0; i < nameNumbers.length; i += 2) {
			PhoneProviders.addContact(nameNumbers[i], nameNumbers[i + 1]);
		}
		// onBind with the start-sync action is what starts the sync, as it does when the main
		// screen binds the service.
		Robolectric.buildService(ContactService_New.class).create().get()
				.onBind(new Intent(ContactService_New.CONTACT_START_SYNC));
		activity = launch(ContactActivity.class);
		// For example, ten pairs give eleven rows: the ten contacts plus the service entry.
		awaitList(nameNumbers.length / 2 + 1);
		return activity;
	}

	private ListView list(int id) {
		return (ListView) activity.findViewById(id);
	}

	/** "letter:name" of each row of the list (the service entry first). */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		ListView list = list(R.id.contacts_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Contact c = (Contact) list.getAdapter().getItem(i);
			// A row with no letter shows as ":name".
			rows.add((c.letter == null ? "" : c.letter) + ":" + c.name);
		}
		return rows;
	}

	private void awaitList(final int count) throws Exception {
		// Fails with the rows seen so far if the count is not reached within 15 s.
		assertTrue(rows().toString(), pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list(R.id.contacts_listview).getAdapter().getCount() == count;
			}
		}, 15000));
	}

	private int searchCount(String text) {
		type(activity, R.id.localEditText, text);
		// The pump lets the search field's listener run before the search list's adapter is read.
		pump(100);
		return list(R.id.search_contact).getAdapter().getCount();
	}

	private View row(String name) {
		ListView list = list(R.id.contacts_listview);
		// Only rows that are laid out as children are searched, so the result is null for a
		// contact that is scrolled out of view or not on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(activity).contains(name) && row.findViewById(R.id.name) != null
					&& name.equals(((android.widget.TextView) row.findViewById(R.id.name)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void listsContactsUnderTheirLettersAndTheLetterBarJumps() throws Exception {
		open("张三", "13800000001", "Anna", "13800000002", "Ben", "13800000003", "Carl",
				"13800000004", "Dora", "13800000005", "Eve", "13800000006", "Finn", "13800000007",
				"Gus", "13800000008", "Hal", "13800000009", "李四", "13800000010");
		assertEquals("[#:Call客服, A:Anna, B:Ben, C:Carl, D:Dora, E:Eve, F:Finn, G:Gus, H:Hal, L:李四, Z:张三]",
				rows().toString());
		assertTrue(texts(activity).contains("Anna"));

		View bar = activity.findViewById(R.id.MyLetterListView01);
		long now = SystemClock.uptimeMillis();
		// A touch two pixels above the bar's bottom edge falls on its last letter; the list then
		// scrolls so that its last row, index 10 of eleven, is visible.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 2, 0));
		pump(100);
		ListView list = list(R.id.contacts_listview);
		assertTrue(list.getFirstVisiblePosition() > 0);
		assertTrue(list.getLastVisiblePosition() == 10);
		assertTrue(texts(activity).contains("Z"));

		activity.findViewById(R.id.addcontact).performClick();
		assertEquals(Intent.ACTION_INSERT, awaitStarted(2000).getAction());
	}

	@Test
	public void typingANumberPartANamePartOrPinyinInitialsNarrowsTheList() throws Exception {
		// 曾 reads ceng or zeng: one row, found by either initials
		open("张三", "13800000001", "Alice", "+86 139 0000 0002", "李四", "13700000003", "曾明",
				"13500000005");
		assertEquals(1, searchCount("zs"));
		assertTrue(texts(activity).contains("张三"));
		// While a search is shown, the full list is hidden; clearing the text brings it back.
		assertEquals(View.GONE, list(R.id.contacts_listview).getVisibility());
		assertEquals(1, searchCount("0002"));
		assertTrue(texts(activity).contains("Alice"));
		// The number was stored as "+86 139 0000 0002", so the search result shows it without the
		// country code and spaces.
		assertTrue(texts(activity).contains("13900000002"));
		assertEquals(1, searchCount("cm"));
		assertEquals(1, searchCount("zm"));
		assertEquals(1, searchCount("lic"));
		// Searching "li" matches two of the four contacts, while "lic" narrows it to one.
		assertEquals(2, searchCount("li"));
		assertEquals(0, searchCount("wang"));
		searchCount("");
		assertEquals(View.VISIBLE, list(R.id.contacts_listview).getVisibility());
	}

	@Test
	public void aContactsDetailDialsAndADeletedContactLeavesTheList() throws Exception {
		open("张三", "13800000001", "李四", "13700000003");
		// Starts the check with no earlier starts, so the next started activity comes from the
		// long click.
		clearStarted();
		row("张三").findViewById(R.id.oper_linearlayout).performLongClick();
		Intent intent = awaitStarted(2000);
		assertEquals(ContactDetailActivity.class.getName(), intent.getComponent().getClassName());
		Activity detail = follow(intent);
		assertTrue(texts(detail).contains("张三"));
		assertTrue(texts(detail).contains("13800000001"));

		click(detail, "拨打");
		Intent call = awaitStarted(2000);
		assertNotNull(call);
		// The dial action hands the number to the started activity in the mobile extra.
		assertEquals("13800000001", call.getStringExtra("mobile"));

		click(detail, "发短信");
		assertEquals("smsto:13800000001", awaitStarted(2000).getDataString());
		click(detail, "编辑");
		assertEquals(Intent.ACTION_EDIT, awaitStarted(2000).getAction());
		click(detail, "通话记录");
		assertEquals(DialDetailActivity.class.getName(), awaitStarted(2000).getComponent().getClassName());

		click(detail, "删除");
		// In the confirm dialog, negativeButton is the button that goes ahead with the deletion:
		// the toast, the finished detail screen and the two-row list all follow from it.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertEquals("联系人已删除", awaitToast(10000));
		assertTrue(detail.isFinishing());
		awaitList(2);
		assertEquals("[#:Call客服, L:李四]", rows().toString());
	}

	@Test
	public void aNewPhoneContactAppearsAfterTheSyncWithItsLocation() throws Exception {
		open("张三", "13800000001");
		ServerState.Account a = account("13600000004", "123456");
		a.province = "广东";
		a.city = "深圳";
		PhoneProviders.addContact("王五", "13600000004");
		// Adding the contact notifies the provider's observers, and the sync that this triggers
		// brings the list to three rows without reopening the screen.
		awaitList(3);
		assertEquals("[#:Call客服, W:王五, Z:张三]", rows().toString());

		// as the launcher starts it
		DownLoadLocationLogic.getInstance().startSyncLocation(activity);
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return BootApp.getMapLocations().containsKey("13600000004");
			}
		}, 10000));
		// The location is the province and city joined by a space, kept both in memory and in the
		// location database.
		assertEquals("广东 深圳", BootApp.getMapLocations().get("13600000004").getLocation());
		assertEquals("广东 深圳", LocationDbHelper.getInstance(activity).getLocations().get("13600000004").getLocation());
	}

	private static void click(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		// Takes the first view whose text matches; the assertion names the text if the screen
		// shows none.
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		assertFalse(text, views.isEmpty());
		views.get(0).performClick();
	}
}
