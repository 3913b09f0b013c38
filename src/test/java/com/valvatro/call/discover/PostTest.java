/*
 * Takes one post by ME through the square tab: liked, unliked, commented on and deleted from the
 * author's own list. Each step is confirmed by polling the ServerState.Square object that the
 * server state keeps and the test holds. tapAndWait pairs a tap with that polling, so no assertion
 * runs before the app's request has reached the server state. Rows are rebuilt with row() after
 * each change, because a row view taken earlier would not show the update.
 */
package com.valvatro.call.discover;

import static com.valvatro.call.discover.DiscoverTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.call.patch.R;
import com.elrara.call.patch.search.ui.SearchFlowerActivity;
import com.elrara.call.patch.search.ui.SearchFlowerFriendActivity;
import com.seltavel.PullToRefreshListView;
import com.valvatro.callserver.ServerState;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One's own post on the square: liked and unliked, commented on, deleted by its author. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

	@Before
	public void setUp() throws Exception {
		loggedIn();
	}

	/**
	 * Fails the test unless done turns true within 5 s of the tap.
	 */
	private static void tapAndWait(View v, Callable<Boolean> done) throws Exception {
		v.performClick();
		assertTrue(pumpUntil(done, 5000));
	}

	@Test
	public void likedUnlikedCommentedOnAndDeletedByItsAuthor() throws Exception {
		final ServerState.Square q = post(ME, "my post", 39.90);
		SearchFlowerActivity square = (SearchFlowerActivity) discoverTab(1);
		ListView list = ((PullToRefreshListView) square.findViewById(R.id.search_flower_location_list))
				.getRefreshableView();
		awaitRows(list, 1);

		tapAndWait(row(list, 0).findViewById(R.id.zan), new Callable<Boolean>() {
			public Boolean call() {
				return q.likes.size() == 1;
			}
		});
		// Lets the adapter refresh before the label is read; it switches from 赞 to 取消赞 and back.
		pump(100);
		TextView zan = (TextView) row(list, 0).findViewById(R.id.zan);
		assertEquals("取消赞", zan.getText().toString());
		tapAndWait(zan, new Callable<Boolean>() {
			public Boolean call() {
				return q.likes.isEmpty();
			}
		});
		pump(100);
		assertEquals("赞", ((TextView) row(list, 0).findViewById(R.id.zan)).getText().toString());

		// the comment bar is the main screen's while the square is hosted there
		row(list, 0).findViewById(R.id.pinglun).performClick();
		// The square runs inside SearchMainActivity, which runs inside MainActivity, so two
		// getParent calls reach the screen that owns the comment bar.
		Activity main = square.getParent().getParent();
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_flower_comment).getVisibility());
		type(main, R.id.search_flower_comment_editText, "nice");
		tapAndWait(main.findViewById(R.id.send), new Callable<Boolean>() {
			public Boolean call() {
				return q.comments.size() == 1;
			}
		});
		assertEquals("nice", q.comments.get(0).memo);
		pump(100);
		// The comment must appear inside the post's comment view, not just in the server state.
		assertNotNull("the comment shows under the post", find(row(list, 0).findViewById(R.id.comment), "nice"));

		// the author's own posts open from the avatar; there the post can be deleted
		square.findViewById(R.id.head).performClick();
		Intent own = awaitStarted(1000);
		final SearchFlowerFriendActivity mine = (SearchFlowerFriendActivity) follow(own);
		ListView minePosts = ((PullToRefreshListView) mine.findViewById(R.id.search_flower_location_list))
				.getRefreshableView();
		awaitRows(minePosts, 1);
		View delete = row(minePosts, 0).findViewById(R.id.delete);
		// The delete button shows only because ME wrote the post.
		assertEquals(View.VISIBLE, delete.getVisibility());
		tapAndWait(delete, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Both must hold: the post is gone from the server state and the author's list
				// screen closes itself.
				return state().squares.isEmpty() && mine.isFinishing();
			}
		});
	}
}
