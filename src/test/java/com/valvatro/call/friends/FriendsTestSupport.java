package com.valvatro.call.friends;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.elrara.call.comm.service.ContactService_New;
import com.elrara.call.db.FriendDBImpl;
import com.elrara.call.db.MsgDBImpl;
import com.elrara.call.db.SearchFriendDBImpl;
import com.elrara.call.db.SettingDBImpl;
import com.valvatro.call.AppTestSupport;
import com.valvatro.call.PhoneProviders;
import com.valvatro.callserver.ServerState;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * For the friends and chat tests: two accounts on the stand-in, the app logged in as one of them
 * (its IM databases are per account, as MainActivity's close on logout leaves them), the contacts
 * service the screens bind, and friend requests on the stand-in.
 */
public class FriendsTestSupport extends AppTestSupport {
	public static final String A = "13900000001";
	public static final String B = "13900000002";
	public static final String PW = "secret";

	/** The stand-in, empty, with accounts A and B; the app logged in as A. */
	public static void twoAccounts() throws Exception {
		freshApp();
		account(A, PW).nick = "Alice";
		account(B, PW).nick = "Bob";
		loginAs(A);
	}

	/** The app as the given account: its stored login and its own IM databases. */
	public static void loginAs(String number) {
		MsgDBImpl.getInstance(context()).closeDB();
		FriendDBImpl.getInstance(context()).closeDB();
		SearchFriendDBImpl.getInstance(context()).closeDB();
		SettingDBImpl.getInstance(context()).closeDB();
		storeLogin(number, PW);
	}

	/**
	 * The contacts service that the screens bind (the phone book empty), as the system would hand
	 * it to them.
	 */
	public static void contactService() {
		PhoneProviders.install();
		ContactService_New service = Robolectric.buildService(ContactService_New.class).create().get();
		IBinder binder = service.onBind(new Intent(ContactService_New.CONTACT_START_SYNC));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context(), ContactService_New.class), binder);
	}

	/** A friend request from one account to another, as the stand-in keeps it after addFriend. */
	public static ServerState.Relation request(String from, String to, int status) throws Exception {
		ServerState.Relation rel = new ServerState.Relation();
		rel.id = state().id();
		rel.from = from;
		rel.to = to;
		rel.status = status;
		rel.msg = "hello";
		rel.time = state().now();
		state().relations.add(rel);
		return rel;
	}

	public static void until(String what, Callable<Boolean> condition) throws Exception {
		assertTrue(what, pumpUntil(condition, 10000));
	}
}
