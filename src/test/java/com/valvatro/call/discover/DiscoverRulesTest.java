package com.valvatro.call.discover;

import static com.valvatro.call.discover.DiscoverTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.elrara.call.patch.R;
import com.elrara.call.patch.pic.ui.PhotoWallActivity;
import com.elrara.call.patch.search.ui.SearchShopCreateActivity;
import com.elrara.call.patch.search.ui.SearchShopEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the shop and picture screens check before they send anything. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverRulesTest {

	@Before
	public void setUp() throws Exception {
		loggedIn();
	}

	@Test
	public void aShopTextCountsDownFromItsLimitAndGoesBackWithItsType() throws Exception {
		Intent intent = new Intent(context(), SearchShopEditActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("content", "old");
		SearchShopEditActivity edit = launch(SearchShopEditActivity.class, intent);
		TextView tips = (TextView) edit.findViewById(R.id.tips);
		// "old" takes 3 of a 250-character limit, leaving 247; typing "new detail" (10 characters)
		// leaves 240.
		assertEquals("还可以输入247字", tips.getText().toString());
		type(edit, R.id.content, "new detail");
		assertEquals("还可以输入240字", tips.getText().toString());
		// confirm is called directly with a null view, which the confirm code does not need.
		edit.confirm(null);
		// The result carries code 10 and the type it was opened with, so the caller knows which
		// field to fill in.
		assertEquals(10, shadowOf(edit).getResultCode());
		assertEquals(1, shadowOf(edit).getResultIntent().getIntExtra("type", 0));
		assertEquals("new detail", shadowOf(edit).getResultIntent().getStringExtra("content"));
	}

	@Test
	public void aNewShopNeedsAPictureAndANameFirst() throws Exception {
		SearchShopCreateActivity create = launch(SearchShopCreateActivity.class);
		pump(500); // the stand-in has no shop of this account yet
		// With neither a name nor a picture, the name is reported first; only after a name is set
		// is the missing picture reported.
		create.confirm(null);
		assertEquals("请填写商家名称", awaitToast(1000));
		((TextView) create.findViewById(R.id.shopname)).setText("Shop");
		create.confirm(null);
		assertEquals("请添加商家图片", awaitToast(1000));
		assertTrue(state().shops.isEmpty());
	}

	@Test
	public void atMostNinePicturesAreChosenAndNoneIsNotSent() throws Exception {
		pictures(10);
		PhotoWallActivity photos = launch(PhotoWallActivity.class);
		photos.findViewById(R.id.topbar_right_btn).performClick();
		assertEquals("请选择图片", awaitToast(1000));
		// With nothing chosen, the screen stays open and sends nothing.
		assertFalse(photos.isFinishing());
		GridView grid = (GridView) photos.findViewById(R.id.photo_wall_grid);
		for (int i = 0; i < 10; i++) {
			// The tenth click is refused with a toast, so nine pictures stay chosen.
			grid.performItemClick(null, i, i);
		}
		assertEquals("最多可添加9张图片。", awaitToast(1000));
		photos.findViewById(R.id.topbar_right_btn).performClick();
		// The first broadcast sent is the one carrying the chosen paths, nine of them.
		Intent sent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(9, sent.getStringArrayListExtra("paths").size());
		assertTrue(photos.isFinishing());
	}
}
