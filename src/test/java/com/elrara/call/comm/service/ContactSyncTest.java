package com.elrara.call.comm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.elrara.call.db.ContactDBControll;
import com.elrara.call.db.OringinalDBOperator;
import com.elrara.call.db.model.Contact;
import com.valvatro.call.PhoneProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

	static List<String> names(List<Contact> lists) {
		List<String> names = new ArrayList<String>();
		for (Contact c : lists) {
			names.add((c.letter == null ? "" : c.letter) + ":" + c.name);
		}
		return names;
	}

	/** Polls the synced table until it lists these letters and names (10 s at most). */
	static List<Contact> waitFor(Context context, String expected) throws Exception {
		List<Contact> lists = null;
		for (int i = 0; i < 200; i++) {
			// the sync waits a second after a change, on the clock the main looper moves
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			lists = OringinalDBOperator.queryNativeContactList(context);
			if (lists != null && names(lists).toString().equals(expected)) {
				return lists;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("synced contacts: " + (lists == null ? null : names(lists)));
	}

	@Test
	public void bindingSyncsPhoneContactsWithPinyinKeysAndFollowsChanges() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PhoneProviders.install();
		PhoneProviders.addContact("张三", "138 0000 0001");
		PhoneProviders.addContact("Alice", "+8613900000002");
		long li = PhoneProviders.addContact("李四", "13700000003");
		ContactService_New service = Robolectric.buildService(ContactService_New.class).create().get();
		service.onBind(new Intent(ContactService_New.CONTACT_START_SYNC));

		List<Contact> lists = waitFor(context, "[A:Alice, L:李四, Z:张三]");
		assertEquals("13900000002", lists.get(0).phone);

		Cursor c = ContactDBControll.getInstance().queryContactByValueCursor(context, "zs");
		assertTrue(c.moveToFirst());
		assertEquals("张三", c.getString(c.getColumnIndex("name")));
		assertEquals(1, c.getCount());
		c = ContactDBControll.getInstance().queryContactByValueCursor(context, "0003");
		assertEquals(1, c.getCount());

		PhoneProviders.addContact("Bob", "13600000004");
		OringinalDBOperator.delContactById(context, (int) li);
		waitFor(context, "[A:Alice, B:Bob, Z:张三]");
	}
}
