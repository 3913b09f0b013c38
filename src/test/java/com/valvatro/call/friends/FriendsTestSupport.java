package com.valvatro.call.friends;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import android.app.ActivityGroup;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.call.comm.service.ContactService_New;
import com.elrara.call.contact.logic.MessageLogic;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.ui.FriendListActivity;
import com.valvatro.callserver.CallServer;
import com.valvatro.callserver.UdpServer;
import com.elrara.call.db.FriendDBImpl;
import com.elrara.call.db.MsgDBImpl;
import com.elrara.call.db.SearchFriendDBImpl;
import com.elrara.call.db.SettingDBImpl;
import com.valvatro.call.AppTestSupport;
import com.valvatro.call.PhoneProviders;
import com.valvatro.callserver.ServerState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * For the friends and chat tests: two accounts on the stand-in, the app logged in as one of them
 * (its IM databases are per account, as MainActivity's close on logout leaves them), the contacts
 * service the screens bind, and friend requests on the stand-in.
 */
public class FriendsTestSupport extends AppTestSupport {
	public static final String A = "13900000001";
	public static final String B = "13900000002";
	public static final String PW = "secret";

	private static ActivityController<MainActivity> main;

	/** The stand-in, empty, with accounts A and B; the app logged in as A. */
	public static void twoAccounts() throws Exception {
		freshApp();
		offline();
		// the chat's replies go through MessageLogic's handler, made for the first application
		Field logic = MessageLogic.class.getDeclaredField("mMessageLogic");
		logic.setAccessible(true);
		logic.set(null, null);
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

	/** Friends on the stand-in, as after an accepted request. */
	public static void friends(String a, String b) throws Exception {
		request(a, b, 1);
	}

	/**
	 * The main screen logged in as the account, once the stand-in answered its subscribe with a
	 * heartbeat: the friend list and what came while offline are then fetched.
	 */
	public static MainActivity online(final String number) throws Exception {
		offline();
		loginAs(number);
		contactService();
		closeLeftUdpLink();
		UdpServer.Client before = CallServer.start().udp().client(number);
		final int beats = before == null ? 0 : before.heartbeats;
		main = Robolectric.buildActivity(MainActivity.class).setup();
		until("subscribed", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				UdpServer.Client c = CallServer.start().udp().client(number);
				return c != null && c.heartbeats > beats;
			}
		});
		pump(500);
		return main.get();
	}

	/** The main screen closed on logout. */
	public static void offline() {
		MainActivity.isLogin = false;
		if (main != null) {
			main.pause().stop().destroy();
			main = null;
		}
	}

	/** The friends tab of the main screen, and in it the friend list. */
	public static FriendListActivity friendList(MainActivity main) {
		GridView bar = (GridView) main.findViewById(com.elrara.call.ui.R.id.gv_bottommainPage);
		bar.performItemClick(bar.getChildAt(MainActivity.TAB_FRIEND), MainActivity.TAB_FRIEND,
				MainActivity.TAB_FRIEND);
		pump(300);
		ActivityGroup contacts = (ActivityGroup) main.getLocalActivityManager().getActivity(
				String.valueOf(MainActivity.TAB_FRIEND));
		return (FriendListActivity) contacts.getLocalActivityManager().getActivity("1");
	}

	/** The names the friend list shows, in its order. */
	public static List<String> names(FriendListActivity list) {
		ListView view = (ListView) list.findViewById(R.id.friends_listview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.getChildCount(); i++) {
			TextView name = (TextView) view.getChildAt(i).findViewById(R.id.nickname);
			if (view.getChildAt(i) instanceof ViewGroup && name != null
					&& view.getChildAt(i).findViewById(R.id.tel) != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	public static void until(String what, Callable<Boolean> condition) throws Exception {
		assertTrue(what, pumpUntil(condition, 10000));
	}
}
