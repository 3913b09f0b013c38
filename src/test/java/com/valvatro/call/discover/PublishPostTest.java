/*
 * Publishing on the square through SearchFlowerAddActivity. The tests publish text with two of
 * three device pictures, publish a post placed at the last GPS fix, and check that an empty post
 * is refused. Each check ends by reading state().squares, which holds what the server accepted.
 */
package com.valvatro.call.discover;

import static com.valvatro.call.discover.DiscoverTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.elrara.call.patch.R;
import com.elrara.call.patch.pic.ui.PhotoWallActivity;
import com.elrara.call.patch.search.ui.SearchFlowerActivity;
import com.elrara.call.patch.search.ui.SearchFlowerAddActivity;
import com.valvatro.callserver.ServerState;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Publishing on the square: text and pictures chosen from the device, or refused when empty. */
@RunWith(RobolectricTestRunner.class)
public class PublishPostTest {

	@Before
	public void setUp() throws Exception {
		// Unlike loggedIn(), no place is stored in preferences; only the account and the stored
		// login are set up.
		freshApp();
		account("13800000001", "pw1");
		storeLogin("13800000001", "pw1");
	}

	@Test
	public void aPostWithTextAndTwoPhotosIsPublished() throws Exception {
		// Puts three JPEG files on the device and into the gallery provider that PhotoWallActivity
		// lists.
		pictures(3);
		final SearchFlowerAddActivity add = launch(SearchFlowerAddActivity.class);
		type(add, R.id.neirong, "hello square");
		GridView grid = (GridView) add.findViewById(R.id.picchoose);
		// The grid first holds only the add cell. Tapping it opens a dialog, and the album choice
		// starts PhotoWallActivity.
		assertEquals(1, grid.getAdapter().getCount()); // the add cell only
		grid.performItemClick(null, 0, 0);
		tapInDialog("从相册选择");
		Intent wall = awaitStarted(1000);
		assertEquals(PhotoWallActivity.class.getName(), wall.getComponent().getClassName());

		PhotoWallActivity photos = (PhotoWallActivity) follow(wall);
		GridView pics = (GridView) photos.findViewById(R.id.photo_wall_grid);
		assertEquals(3, pics.getAdapter().getCount());
		// Picks the first and third pictures. The right top-bar button confirms the choice and
		// closes the wall, so the add grid then has two pictures plus the add cell.
		pics.performItemClick(null, 0, 0);
		pics.performItemClick(null, 2, 2);
		photos.findViewById(R.id.topbar_right_btn).performClick();
		pump(200);
		assertTrue(photos.isFinishing());
		assertEquals(3, grid.getAdapter().getCount()); // two pictures and the add cell

		add.findViewById(R.id.fabu).performClick();
		// Up to 15 s, because the pictures are uploaded before the post is sent.
		assertEquals("信息上传成功！", awaitToast(15000));
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		}, 2000));
		ServerState.Square post = state().squares.get(0);
		assertEquals("hello square", post.content);
		// Images are stored as a comma-separated list of names, and each name must be a key of the
		// uploads map, so both pictures reached the server.
		assertEquals(2, post.images.split(",").length);
		for (String image : post.images.split(",")) {
			assertTrue(image, state().uploads.containsKey(image));
		}
	}

	@Test
	public void aPostWithItsPlaceIsStoredAtTheLastFix() throws Exception {
		SearchFlowerActivity square = (SearchFlowerActivity) discoverTab(1);
		// The fix comes after the tab opens, and add(null) calls the screen's handler directly.
		// Ticking the checkbox attaches the place, so the post must carry 39.93/116.41 rather than
		// a stored place.
		fix(39.93, 116.41);
		square.add(null);
		SearchFlowerAddActivity add = (SearchFlowerAddActivity) follow(awaitStarted(1000));
		type(add, R.id.neirong, "here");
		((CheckBox) add.findViewById(R.id.checkbox)).setChecked(true);
		add.findViewById(R.id.fabu).performClick();
		assertEquals("信息上传成功！", awaitToast(15000));
		ServerState.Square post = state().squares.get(0);
		assertEquals(39.93, post.lat, 1e-9);
		assertEquals(116.41, post.lng, 1e-9);
	}

	@Test
	public void anEmptyPostIsRefused() throws Exception {
		SearchFlowerAddActivity add = launch(SearchFlowerAddActivity.class);
		add.findViewById(R.id.fabu).performClick();
		// The refusal is only a toast: the screen stays open and nothing reaches the server state.
		assertEquals("请填写发布内容!", awaitToast(1000));
		assertFalse(add.isFinishing());
		assertTrue(state().squares.isEmpty());
	}
}
