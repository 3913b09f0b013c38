/*
 * Types on DialActivity's keypad and checks the contact search: digits match numbers or the keypad
 * letters of a name's pinyin, an 11-digit number known to the server offers a free call, and a
 * contact saved without a name still lets the others be found after the sync.
 */
package com.elrara.call.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elrara.call.comm.service.ContactService_New;
import com.elrara.call.db.ContactDBControll;
import com.elrara.call.dial.ui.DialActivity;
import com.elrara.call.ui.R;
import com.valvatro.call.PhoneProviders;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialPadTest extends DialTestSupport {

	/**
	 * Set by each test before typeAndWait, which reads it.
	 */
	private DialActivity dial;

	/** Types with the keys and waits for the contact search to settle on count rows. */
	private void typeAndWait(String keys, final int count) throws Exception {
		for (char k : keys.toCharArray()) {
			click(dial, key(k));
		}
		final ListView list = (ListView) dial.findViewById(R.id.dial_contact_list);
		assertTrue("matches for " + keys, await(new Callable<Boolean>() {
			public Boolean call() {
				// With count 0 the no-match view must show; otherwise the list must show with
				// exactly count rows, as the && binds inside the second branch.
				return count == 0 ? shown(dial, R.id.dial_no_friend) : shown(dial, R.id.dial_contact_list)
						&& rows(list) == count;
			}
		}));
	}

	private static int key(char k) {
		// Indexed by k - '0', so only digit characters work; any other character throws
		// ArrayIndexOutOfBoundsException.
		return new int[] { R.id.key_zero, R.id.key_one, R.id.key_two, R.id.key_three, R.id.key_four,
				R.id.key_five, R.id.key_six, R.id.key_seven, R.id.key_eight, R.id.key_nine }[k - '0'];
	}

	@Test
	public void typedDigitsNarrowTheContactsByNumberAndByTheKeysOfTheirNames() throws Exception {
		freshCalls();
		PhoneProviders.addContact("张三", "13800000001");
		PhoneProviders.addContact("张伟", "13800000022");
		PhoneProviders.addContact("李四", "13700000003");
		ContactDBControll.getInstance().init(context());
		dial = launch(DialActivity.class);
		assertTrue(shown(dial, R.id.dial_record_list));

		// 138 matches the two numbers that start with it; adding 000000 gives 138000000, still
		// both; adding 2 leaves only 13800000022.
		typeAndWait("138", 2);
		assertFalse(shown(dial, R.id.dial_record_list));
		typeAndWait("000000", 2);
		typeAndWait("2", 1);
		assertTrue(texts(dial).contains("张伟"));

		// A long press on delete clears the input, and the call records show again.
		dial.findViewById(R.id.key_delete_imageview).performLongClick();
		assertTrue(shown(dial, R.id.dial_record_list));
		// Keypad letters 9 wxyz, 4 ghi, 2 abc, 6 mno make 94264 spell zhang, the surname of two
		// contacts; 726 then adds san.
		typeAndWait("94264", 2); // zhang
		typeAndWait("726", 1); // zhang san
		assertTrue(texts(dial).contains("张三"));
		dial.findViewById(R.id.key_delete_imageview).performLongClick();
		typeAndWait("97", 1); // z s, the initials
		assertTrue(texts(dial).contains("张三"));

		dial.findViewById(R.id.key_delete_imageview).performLongClick();
		typeAndWait("54", 1); // li
		assertTrue(texts(dial).contains("李四"));
		// 549 matches no one: the no-match view offers to dial the typed digits, which stay in the
		// input.
		typeAndWait("9", 0);
		assertTrue(texts(dial).contains("拨打 549"));
		assertEquals("549", ((EditText) dial.findViewById(R.id.key_input_textedit)).getText().toString());
	}

	@Test
	public void aFullNumberOfAnAppUserOffersAFreeCall() throws Exception {
		freshCalls();
		account("13800000050", "pw");
		account("13900000051", "pw").nick = "阿明";
		storeLogin("13800000050", "pw");
		ContactDBControll.getInstance().init(context()); // no contacts
		dial = launch(DialActivity.class);
		// Ten digits, one short of the other account's number, find neither a contact nor a server
		// user.
		dial.setValue("1390000005");
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return shown(dial, R.id.dial_no_friend);
			}
		}));
		click(dial, R.id.key_one); // a full number: the server knows it
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return shown(dial, R.id.dial_friend) && !shown(dial, R.id.dial_no_friend);
			}
		}));
		assertTrue(texts(dial).contains("阿明"));
		click(dial, R.id.dial_friend_free);
		Intent call = awaitStarted(3000);
		// dial_type 1 marks the free call, and the number goes in phoneNum.
		assertEquals(1, call.getIntExtra("dial_type", 0));
		assertEquals("13900000051", call.getStringExtra("phoneNum"));
	}

	@Test
	public void aNumberSavedWithoutANameLeavesTheOtherContactsFoundByTheirKeys() throws Exception {
		freshCalls();
		PhoneProviders.addContact("张三", "13800000001");
		PhoneProviders.addContact(null, "13800000099"); // a number saved without a name
		PhoneProviders.addContact("李四", "13700000003");
		// the sync as the main screen binds it: the service imports with its pinyin map
		Robolectric.buildService(ContactService_New.class).create().get()
				.onBind(new Intent(ContactService_New.CONTACT_START_SYNC));
		// The sync is done once its success broadcast has been sent.
		assertTrue("synced", await(new Callable<Boolean>() {
			public Boolean call() {
				return broadcast(ContactService_New.SYNC_CONTACT_SUCCESS_ACTION) != null;
			}
		}));
		dial = launch(DialActivity.class);
		// 54 must still find the one contact whose name spells li.
		typeAndWait("54", 1); // li
		assertTrue(texts(dial).contains("李四"));
	}
}
