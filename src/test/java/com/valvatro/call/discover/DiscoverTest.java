/*
 * Drives the discover screen end to end under Robolectric and checks each tap by the Intent it
 * starts. The server state gets one banner advert with two pictures, a plain out-link and a group
 * out-link, and one news row goes into the app's local database. MainActivity is launched first so
 * that BootApp.lists gets filled before SearchActivity opens. Intents started by the main screen
 * are then cleared, so each later awaitStarted call sees only the discover screen's taps. The test
 * goes through the banner, then the out-link rows, then the news chain, in that order.
 */
package com.valvatro.call.discover;

import static com.valvatro.call.discover.DiscoverTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elrara.call.comm.BootApp;
import com.elrara.call.db.NewDbHelper_IM;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.more.ui.WebReadActivity;
import com.elrara.call.search.ui.OutlinkPageActivity;
import com.elrara.call.search.ui.SearchActivity;
import com.elrara.call.search.ui.SearchInfoActivity;
import com.elrara.call.search.ui.SearchInfoReadActivity;
import com.elrara.call.search.ui.SearchNotifyActivity;
import com.elrara.call.ui.R;
import com.valvatro.callserver.ServerState;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The discover screen: the stand-in's adverts and out-links, the news; each opens its page. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	/** the advert type of the discover banner */
	private static final long DISCOVER = 1411370486062L;

	@Before
	public void setUp() throws Exception {
		// Every test starts from freshApp() with ME logged in and the place 39.90/116.40 stored in
		// preferences.
		loggedIn();
	}

	/**
	 * Builds an out-link entry. Here type "1" is a link that opens its url and type "2" is a group
	 * whose children sit in lists, as the assertions below show.
	 */
	private static ServerState.Entry link(String title, String type, String url) {
		ServerState.Entry e = new ServerState.Entry();
		e.title = title;
		e.type = type;
		e.url = url;
		e.image = "";
		return e;
	}

	/**
	 * Every link on this screen is expected to open WebReadActivity with the target url in its
	 * "content" extra.
	 */
	private static void assertOpens(String url, Intent started) {
		assertEquals(WebReadActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(url, started.getStringExtra("content"));
	}

	@Test
	public void showsTheAdvertsOutLinksAndNewsAndEachOpensItsPage() throws Exception {
		// One advert of the DISCOVER type with two pictures, each an image name and target url
		// pair, so the banner must have exactly 2 pages.
		ServerState.Advert ad = new ServerState.Advert();
		ad.type = DISCOVER;
		ad.pics.add(new String[] { "a1.png", "http://127.0.0.1/a1" });
		ad.pics.add(new String[] { "a2.png", "http://127.0.0.1/a2" });
		state().adverts.add(ad);
		state().outLinks.add(link("web", "1", "http://127.0.0.1/web"));
		ServerState.Entry group = link("group", "2", "");
		group.lists.add(link("child", "1", "http://127.0.0.1/child"));
		state().outLinks.add(group);
		ContentValues news = new ContentValues();
		news.put("name", "zixun");
		news.put("title", "headline");
		news.put("content", "<p>story</p>");
		news.put("image", "n1.png");
		news.put("time", "" + System.currentTimeMillis());
		// Written straight into the app's own "news" table, so the news list later has exactly one
		// row and needs no server call for it.
		NewDbHelper_IM.getInstance(context()).getWritableDatabase().insert("news", null, news);
		// the main screen fetches the adverts
		launch(MainActivity.class);
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return BootApp.lists != null;
			}
		}, 5000));
		// Drops the intents started so far, so awaitStarted below cannot return one the main
		// screen started.
		clearStarted();

		SearchActivity discover = launch(SearchActivity.class);
		ViewPager banner = (ViewPager) discover.findViewById(R.id.member_bg);
		assertEquals(2, banner.getAdapter().getCount());
		banner.setCurrentItem(1);
		pump(100);
		View second = null;
		// The pager keeps only pages near the current item as child views, so the page is searched
		// for among the children after moving to item 1. Its tag is the decimal hashCode of its
		// image name.
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (("" + "a2.png".hashCode()).equals(banner.getChildAt(i).getTag())) {
				second = banner.getChildAt(i);
			}
		}
		// If no child matched, second is still null and this call throws, failing the test.
		second.performClick();
		assertOpens("http://127.0.0.1/a2", awaitStarted(1000));

		final LinearLayout links = (LinearLayout) discover.findViewById(R.id.search_list);
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Each out-link row is followed by a divider view, so two entries give 4 children:
				// the web row at 0 and the group row at 2.
				return links.getChildCount() == 4; // two rows, each with its line
			}
		}, 5000));
		assertTrue(texts(discover).containsAll(java.util.Arrays.asList("web", "group")));
		links.getChildAt(0).performClick();
		assertOpens("http://127.0.0.1/web", awaitStarted(1000));
		links.getChildAt(2).performClick();
		Intent page = awaitStarted(1000);
		// The group opens OutlinkPageActivity rather than a web page, and its grid holds the
		// group's single child link.
		assertEquals(OutlinkPageActivity.class.getName(), page.getComponent().getClassName());
		Activity outlinks = follow(page);
		GridView grid = (GridView) outlinks.findViewById(R.id.gridView);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertOpens("http://127.0.0.1/child", awaitStarted(1000));

		// news: the channel list first when there is no push
		discover.findViewById(R.id.search_news).performClick();
		Intent next = awaitStarted(1000);
		// Either path is accepted: SearchNotifyActivity may come first, and its search_info button
		// then leads on to the channel list.
		if (SearchNotifyActivity.class.getName().equals(next.getComponent().getClassName())) {
			follow(next).findViewById(R.id.search_info).performClick();
			next = awaitStarted(1000);
		}
		assertEquals(SearchInfoActivity.class.getName(), next.getComponent().getClassName());
		Activity info = follow(next);
		// Gives the list time to load the news row from the database before its count is read.
		pump(300);
		ListView list = (ListView) info.findViewById(R.id.value);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The row's name view carries the click that opens SearchInfoReadActivity, which must show
		// the stored title.
		row.findViewById(R.id.name).performClick();
		Intent read = awaitStarted(1000);
		assertEquals(SearchInfoReadActivity.class.getName(), read.getComponent().getClassName());
		assertTrue(texts(follow(read)).contains("headline"));
	}
}
