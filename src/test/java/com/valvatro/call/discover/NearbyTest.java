/*
 * Checks the nearby tab: two accounts placed due north of the stored place must be listed nearest
 * first, with the nearer one's distance shown as "1.1km". Opening the list also sends the app's
 * stored place to the server, so the server state ends up holding ME at latitude 39.90.
 */
package com.valvatro.call.discover;

import static com.valvatro.call.discover.DiscoverTestSupport.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.elrara.call.search.ui.SearchLocationActivity;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.ui.R;
import com.seltavel.PullToRefreshListView;
import com.valvatro.callserver.ServerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Nearby people: the accounts the stand-in holds around the app's place, nearest first. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	@Before
	public void setUp() throws Exception {
		loggedIn();
	}

	/**
	 * Puts the account on the stored longitude, so its distance from 39.90/116.40 depends on
	 * latitude alone. One hundredth of a degree is about 1.1 km.
	 */
	private static void at(String number, double lat) throws Exception {
		ServerState.Account a = account(number, "pw");
		a.lat = lat;
		a.lng = 116.40;
	}

	@Test
	public void listsTheAccountsNearTheGivenPlaceNearestFirst() throws Exception {
		at("13800000003", 39.95); // about 5.6 km
		at("13800000002", 39.91); // about 1.1 km
		SearchLocationActivity nearby = (SearchLocationActivity) discoverTab(0);
		ListView list = ((PullToRefreshListView) nearby.findViewById(R.id.id_listview))
				.getRefreshableView();
		// Waits up to 8 s for both rows, since the list fills only after the server answers.
		awaitRows(list, 2);
		assertEquals("nick0002", ((FriendInfoModel) rows(list).getItem(0)).getName());
		assertEquals("nick0003", ((FriendInfoModel) rows(list).getItem(1)).getName());
		assertTrue(texts(nearby).toString(), texts(nearby).contains("1.1km"));
		// the stand-in now knows where this account is
		assertEquals(39.90, state().accounts.get(ME).lat, 1e-9);
	}
}
