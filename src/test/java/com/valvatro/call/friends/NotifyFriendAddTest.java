/*
 * Checks under Robolectric that accepting a friend request from its notice screen updates the
 * server relation and both local friend tables. The order of steps is fixed: A's request to B is
 * made on the server, B logs in, and the contact service runs. Then A's row goes into the
 * search-friend table, and only then is the notice screen launched with the notice as its
 * "notifyfriend" extra.
 */
package com.valvatro.call.friends;

import static com.valvatro.call.friends.FriendsTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.elrara.call.db.FriendDBImpl;
import com.elrara.call.db.SearchFriendDBImpl;
import com.elrara.call.patch.contact.ui.NotifyFreindAddActivity;
import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.server.model.FriendInfoModel;
import com.valvatro.callserver.ServerState;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifyFriendAddTest {

	@Before
	public void setUp() throws Exception {
		twoAccounts();
	}

	@Test
	public void aRequestIsAcceptedFromItsNotice() throws Exception {
		// The relation object is kept so its status can be read once the screen has accepted.
		final ServerState.Relation rel = request(A, B, 0);
		loginAs(B);
		contactService();
		AddFriendInfoModel stored = new AddFriendInfoModel();
		stored.setAccount(A);
		stored.setName("Alice");
		stored.setRelationId(rel.id);
		// The search table needs A's row before the screen opens, because the last assertion reads
		// that row's invite value after acceptance.
		SearchFriendDBImpl.getInstance(context()).addFreind(stored);
		FriendInfoModel notice = new FriendInfoModel();
		notice.setAccount(A);
		notice.setName("Alice");
		notice.setSign("hi there");
		notice.setRelationId(rel.id);
		final NotifyFreindAddActivity screen = launch(NotifyFreindAddActivity.class,
				new Intent(context(), NotifyFreindAddActivity.class).putExtra("notifyfriend", notice));
		assertTrue(texts(screen).containsAll(java.util.Arrays.asList("Alice", "hi there")));

		// The click handler is called directly with a null view, and the test takes the screen
		// finishing as the sign that acceptance has completed.
		screen.addfriend(null);
		until("accepted", new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// After acceptance the relation status is 1, A's nickname is in the friend table, and the
		// search row's invite value is 2.
		assertEquals(1, rel.status);
		assertEquals("Alice", FriendDBImpl.getInstance(context()).getNickName(A));
		assertEquals(2, SearchFriendDBImpl.getInstance(context()).getSearchFriendInfoByAccount(A).getInvite());
	}
}
