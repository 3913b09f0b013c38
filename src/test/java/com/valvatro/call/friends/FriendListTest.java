/*
 * Checks the friend list on the main screen. A friend's list row and search row show the same
 * time, and the friend's detail starts the chat, call and posts screens with that friend's
 * account. A pull-to-refresh picks up a friendship made after the list loaded, and a swipe delete
 * removes the friend on the server and from both accounts' lists. listWith brings an account
 * online and waits for a name; open and touch drive the detail screen and raw gestures.
 */
package com.valvatro.call.friends;

import static com.valvatro.call.friends.FriendsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.call.db.FriendDBImpl;
import com.elrara.call.dial.ui.CallActivity_NetWork;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.ui.ChatActivity;
import com.elrara.call.patch.contact.ui.FriendDetailActivity;
import com.elrara.call.patch.contact.ui.FriendListActivity;
import com.elrara.call.patch.search.ui.SearchFlowerFriendActivity;
import com.elrara.call.server.model.UserInfoModel;
import com.valvatro.callserver.ServerState;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The friend list: a friend's detail leads to chat, call and posts; a friend deleted by swipe
 * leaves both lists.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

	@Before
	public void setUp() throws Exception {
		twoAccounts();
	}

	@After
	public void tearDown() {
		offline();
	}

	private static FriendListActivity listWith(String account, final String friend) throws Exception {
		// online logs in and brings up the main screen, then friendList switches to the friends
		// tab.
		final FriendListActivity list = friendList(online(account));
		until(friend + " listed", new Callable<Boolean>() {
			public Boolean call() {
				return names(list).contains(friend);
			}
		});
		return list;
	}

	@Test
	public void aFriendsDetailLeadsToChatCallAndPosts() throws Exception {
		friends(A, B);
		state().account(B).lat = 39.9111; // Bob about 1235.6 m north of this phone
		state().account(B).lng = 116.40;
		// The phone's own position is read from the location preferences as strings; it sits
		// 0.0111 degrees of latitude from the friend, about 1.24 km, which the detail must show as
		// 1.2km.
		context().getSharedPreferences("location", 0).edit().putString("lat", "39.90")
				.putString("lng", "116.40").commit();
		// Last online two hours ago, so the list row and the search row each show a time text,
		// which must be the same.
		state().account(B).online = System.currentTimeMillis() - 2 * 3600 * 1000L;
		FriendListActivity list = listWith(A, "Bob");
		ListView friends = (ListView) list.findViewById(R.id.friends_listview);
		// The first friend row sits after the list's header views.
		View bob = friends.getChildAt(friends.getHeaderViewsCount());
		// a search shows Bob as the list does, with the time he was last online
		((EditText) list.findViewById(R.id.friendEditText)).setText("Bob");
		final ListView found = (ListView) list.findViewById(R.id.search_friend);
		until("Bob found", new Callable<Boolean>() {
			public Boolean call() {
				// Typing the nickname filters the search list to a single match.
				return found.getChildCount() == 1;
			}
		});
		assertEquals(((TextView) bob.findViewById(R.id.time)).getText().toString(),
				((TextView) found.getChildAt(0).findViewById(R.id.time)).getText().toString());
		bob.findViewById(R.id.oper_linearlayout).performClick();
		Intent detail = awaitStarted(5000);
		// Each action runs on a fresh detail built from the same intent and waited on until its
		// layout shows.
		FriendDetailActivity profile = open(detail);
		assertTrue(texts(profile).containsAll(Arrays.asList("Bob", "(" + B + ")")));
		assertTrue(texts(profile).toString(), texts(profile).contains("1.2km"));
		assertTrue(profile.findViewById(R.id.friend_status).isShown());

		profile.contact_msg(null);
		Intent chat = awaitStarted(5000);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(B, chat.getStringExtra("account"));
		assertEquals("Bob", chat.getStringExtra("nickname"));

		open(detail).free_dial(null);
		Intent call = awaitStarted(5000);
		assertEquals(CallActivity_NetWork.class.getName(), call.getComponent().getClassName());
		assertEquals(B, call.getStringExtra("phoneNum"));

		profile = open(detail);
		profile.findViewById(R.id.relative_pic).performClick();
		Intent posts = awaitStarted(5000);
		assertEquals(SearchFlowerFriendActivity.class.getName(), posts.getComponent().getClassName());
		// The posts screen receives the friend's whole profile as a serializable UserInfoModel.
		assertEquals(B, ((UserInfoModel) posts.getSerializableExtra("userInfo")).getAccount());
	}

	private static FriendDetailActivity open(Intent detail) throws Exception {
		final FriendDetailActivity profile = (FriendDetailActivity) follow(detail);
		until("the profile", new Callable<Boolean>() {
			public Boolean call() {
				return profile.findViewById(R.id.friend_layout).isShown();
			}
		});
		return profile;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		// Idles the main looper after each event so that work the view posts runs before the next
		// event.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPullToRefreshBringsInAFriendAddedMeanwhile() throws Exception {
		final FriendListActivity list = friendList(online(A));
		// No friends yet; the friendship is made on the server only after the list has loaded.
		assertEquals("[]", names(list).toString());
		friends(A, B);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.id_swipe_ly);
		float x = swipe.getWidth() / 2f;
		touch(swipe, MotionEvent.ACTION_DOWN, x, 10);
		// Ten moves of 60 px, from y 10 down to 600, drag far enough to start the refresh.
		for (int y = 60; y <= 600; y += 60) {
			touch(swipe, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(swipe, MotionEvent.ACTION_UP, x, 600);
		assertTrue(swipe.isRefreshing());
		// the spinner's animation, which is never drawn here, ends in the refresh listener
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		until("Bob listed", new Callable<Boolean>() {
			public Boolean call() {
				return names(list).contains("Bob");
			}
		});
	}

	@Test
	public void aFriendDeletedBySwipeLeavesBothLists() throws Exception {
		// An accepted relation, which the test later checks turns to -1 on delete.
		ServerState.Relation rel = request(A, B, 1);
		// B comes online first so that B's local friend data holds A before A deletes B.
		listWith(B, "Alice");
		final FriendListActivity list = listWith(A, "Bob");
		ListView friends = (ListView) list.findViewById(R.id.friends_listview);
		View row = friends.getChildAt(friends.getHeaderViewsCount());
		float y = (row.getTop() + row.getBottom()) / 2f, right = friends.getWidth() - 10;
		// Drags the first friend row 400 px left from near the right edge, then taps at the right
		// edge, where the swipe opened the row.
		touch(friends, MotionEvent.ACTION_DOWN, right, y);
		touch(friends, MotionEvent.ACTION_MOVE, right - 60, y);
		touch(friends, MotionEvent.ACTION_MOVE, right - 400, y);
		touch(friends, MotionEvent.ACTION_UP, right - 400, y);
		touch(friends, MotionEvent.ACTION_DOWN, right, y);
		touch(friends, MotionEvent.ACTION_UP, right, y);
		// The negative button of the dialog that the tap opened confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(com.elrara.call.ui.R.id.negativeButton).performClick();
		until("Bob gone from A's list", new Callable<Boolean>() {
			public Boolean call() {
				return !names(list).contains("Bob");
			}
		});
		// The server marks the deleted relation with status -1.
		assertEquals(-1, rel.status);

		final FriendListActivity listB = friendList(online(B));
		until("Alice gone from B's friends", new Callable<Boolean>() {
			public Boolean call() {
				return "".equals(FriendDBImpl.getInstance(context()).getNickName(A));
			}
		});
		// The pump lets B's list redraw after its local data changed, before the test checks that
		// the list is empty.
		pump(500);
		assertEquals("[]", names(listB).toString());
	}
}
