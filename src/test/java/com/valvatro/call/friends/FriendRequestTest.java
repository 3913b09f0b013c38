/*
 * Drives friend requests end to end against the test server. In the first test, A's search shows a
 * prompt for an empty field and a failure for an unregistered number before B's detail opens. A
 * then sends B a request with a message, which the server keeps with pending status 0, and the
 * results passed back make the search history list B. In the second test, a pending request shows
 * as a count on B's friend list header; B accepts it from the search screen, and both accounts'
 * lists then show the other.
 */
package com.valvatro.call.friends;

import static com.valvatro.call.friends.FriendsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.call.db.SearchFriendDBImpl;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.ui.FriendAddActivity;
import com.elrara.call.patch.contact.ui.FriendDetailActivity;
import com.elrara.call.patch.contact.ui.FriendListActivity;
import com.elrara.call.patch.contact.ui.FriendSearchActivity;
import com.valvatro.callserver.ServerState;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A user found by number gets a friend request; the other account accepts it from the search
 * screen and both friend lists show the friend.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

	@Before
	public void setUp() throws Exception {
		twoAccounts();
	}

	@After
	public void tearDown() {
		offline();
	}

	@Test
	public void aUserFoundByNumberGetsARequest() throws Exception {
		FriendSearchActivity search = launch(FriendSearchActivity.class);
		search.search(null);
		// The empty-field toast needs no lookup, so one second is enough; the lookups below wait
		// up to ten seconds because they go to the server.
		assertEquals("请输入要查找的号码", awaitToast(1000));
		type(search, R.id.friendEditText, "13900000009");
		search.search(null);
		// This number is not one of the two accounts setUp creates, so the lookup fails.
		assertEquals("查询好友失败！", awaitToast(10000));
		type(search, R.id.friendEditText, B);
		search.search(null);
		Intent detail = awaitStarted(10000);
		final FriendDetailActivity profile = (FriendDetailActivity) follow(detail);
		final View add = profile.findViewById(R.id.friend_add);
		until("Bob's profile", new Callable<Boolean>() {
			public Boolean call() {
				return add.isShown();
			}
		});
		assertTrue(texts(profile).contains("Bob"));

		add.performClick();
		// Add starts the request screen for a result, which later goes back to the detail.
		Intent sent = shadowOf(profile).getNextStartedActivityForResult().intent;
		final FriendAddActivity request = (FriendAddActivity) follow(sent);
		type(request, R.id.msg, "I am Alice");
		request.next(null);
		until("request sent", new Callable<Boolean>() {
			public Boolean call() {
				return request.isFinishing();
			}
		});
		ServerState.Relation rel = state().relations.get(0);
		// Status 0 is a pending request, while friends use status 1.
		assertEquals(Arrays.asList(A, B, "I am Alice", 0), Arrays.<Object> asList(rel.from, rel.to,
				rel.msg, rel.status));

		// the detail hands the result back; the search screen lists the request sent
		shadowOf(profile).receiveResult(sent, shadowOf(request).getResultCode(),
				shadowOf(request).getResultIntent());
		assertTrue(profile.isFinishing());
		shadowOf(search).receiveResult(detail, shadowOf(profile).getResultCode(), null);
		pump(300);
		ListView history = (ListView) search.findViewById(R.id.history_friend);
		assertEquals(1, history.getAdapter().getCount());
		// The row is built straight from the adapter, so the check does not wait for layout.
		View row = history.getAdapter().getView(0, null, history);
		assertEquals("Bob", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
		assertEquals("添加", ((TextView) row.findViewById(R.id.status)).getText().toString());
	}

	@Test
	public void theOtherAccountAcceptsFromTheSearchScreenAndBothFriendListsShowIt() throws Exception {
		// A pending request from A to B, as the first test leaves it.
		ServerState.Relation rel = request(A, B, 0);
		MainActivity main = online(B);
		final FriendListActivity list = friendList(main);
		ListView friends = (ListView) list.findViewById(R.id.friends_listview);
		View header = friends.getChildAt(0);
		final TextView count = (TextView) header.findViewById(R.id.friend_add_count);
		until("one request to answer", new Callable<Boolean>() {
			public Boolean call() {
				return count.isShown() && "1".equals(count.getText().toString());
			}
		});
		// The header row opens the search screen that holds the requests.
		header.performClick();
		final FriendSearchActivity search = (FriendSearchActivity) follow(awaitStarted(5000));
		final ListView history = (ListView) search.findViewById(R.id.history_friend);
		until("the request", new Callable<Boolean>() {
			public Boolean call() {
				return history.getChildCount() == 1;
			}
		});
		TextView accept = (TextView) history.getChildAt(0).findViewById(R.id.status);
		assertEquals("接受", accept.getText().toString());
		accept.performClick();
		assertEquals("添加好友成功！", awaitToast(10000));
		until("Alice in B's list", new Callable<Boolean>() {
			public Boolean call() {
				return names(list).contains("Alice");
			}
		});
		// Accepting sets the server relation to the friend status 1.
		assertEquals(1, rel.status);
		// accepted (2), then a friend (3) once the friend list's refresh after it is synced
		until("the request a friend's", new Callable<Boolean>() {
			public Boolean call() {
				return SearchFriendDBImpl.getInstance(context()).getSearchFriendInfoByAccount(A)
						.getInvite() == 3;
			}
		});

		final FriendListActivity listA = friendList(online(A));
		until("Bob in A's list", new Callable<Boolean>() {
			public Boolean call() {
				return names(listA).contains("Bob");
			}
		});
	}
}
