/*
 * Drives the discover tab's square against the test server: thirty-one posts by OTHER and one by
 * FRIEND are listed by distance, and a pull-up loads a second page. The posts are then listed by
 * time, and then only the friends' posts are shown, which a pull-down refreshes to take in a new
 * post by the logged-in account. setUp records an accepted relation from the logged-in account to
 * FRIEND, so FRIEND's posts and the user's own fill the friends view.
 */
package com.valvatro.call.discover;

import static com.valvatro.call.discover.DiscoverTestSupport.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.elrara.call.patch.R;
import com.elrara.call.patch.search.ui.SearchFlowerActivity;
import com.elrara.call.server.model.InfoListModel;
import com.seltavel.PullToRefreshListView;
import com.valvatro.callserver.ServerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The square from the main screen: nearest, newest and friends' posts, refresh and more. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {

	private static final String FRIEND = "13800000002", OTHER = "13800000003";

	@Before
	public void setUp() throws Exception {
		loggedIn();
		account(FRIEND, "pw");
		account(OTHER, "pw");
		ServerState.Relation r = new ServerState.Relation();
		r.id = state().id();
		r.from = ME;
		r.to = FRIEND;
		// Status 1 is the status FriendsTestSupport.friends uses for an accepted request.
		r.status = 1;
		state().relations.add(r);
	}

	private static String content(ListView list, int position) {
		// Items come from the rows adapter as ContentList models, so the position here is an
		// adapter position.
		return ((InfoListModel.ContentList) rows(list).getItem(position)).getContent();
	}

	@Test
	public void listsPostsByDistanceTimeAndFriendsRefreshesAndLoadsMore() throws Exception {
		// Counting down posts "near 30" first and "near 0" last; each step of i adds 0.001 degrees
		// of latitude, so i also orders the distance from the phone.
		for (int i = 30; i >= 0; i--) {
			post(OTHER, "near " + i, 39.90 + i * 0.001); // 31 posts, "near 0" the nearest
		}
		post(FRIEND, "friend far", 40.50); // the newest
		SearchFlowerActivity square = (SearchFlowerActivity) discoverTab(1);
		PullToRefreshListView byDistance = (PullToRefreshListView) square
				.findViewById(R.id.search_flower_location_list);
		ListView list = byDistance.getRefreshableView();
		// Thirty of the thirty-two posts: the first page stops before "near 30" and the friend's
		// post at 40.50, the farthest of all.
		awaitRows(list, 30);
		assertEquals("near 0", content(list, 0));
		assertEquals("near 29", content(list, 29));
		// pulled up at the end: the next page
		square.onRefresh(byDistance);
		awaitRows(list, 32);
		assertEquals("near 30", content(list, 30));
		assertEquals("friend far", content(list, 31));

		square.findViewById(R.id.search_flower_time).performClick();
		ListView byTime = ((PullToRefreshListView) square.findViewById(R.id.search_flower_location_time))
				.getRefreshableView();
		awaitRows(byTime, 30);
		// By time, the friend's post leads because it was made last.
		assertEquals("friend far", content(byTime, 0));

		square.findViewById(R.id.search_flower_guanzhu).performClick();
		ListView byFriends = ((PullToRefreshListView) square
				.findViewById(R.id.search_flower_location_guanzhu)).getRefreshableView();
		awaitRows(byFriends, 1);
		assertTrue(texts(square).contains("friend far"));

		// pulled down: the friends' list again, with the post made meanwhile
		post(ME, "mine", 39.90);
		pullDown(square.findViewById(R.id.id_swipe_ly));
		// Two rows: the friend's post and the new own post, with the new post first.
		awaitRows(byFriends, 2);
		assertEquals("mine", content(byFriends, 0));
	}
}
