/*
 * Checks the location picker. Two shops are on the server: one under 100 m from the phone's fix
 * and one about 7 km off. The list must show the phone's geocoded address first, then the near
 * shop, and nothing else. Sending finishes the screen with result code 100, the fix's coordinates
 * and a picture whose file must be saved. ChatTest also uses phoneAt to place the phone.
 */
package com.valvatro.call.friends;

import static com.valvatro.call.friends.FriendsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.elrara.call.IMConst;
import com.elrara.call.patch.contact.model.PoiInfo;
import com.elrara.call.patch.contact.ui.FriendLocationActivity;
import com.elrara.call.patch.R;
import com.seltavel.PullToRefreshListView;
import com.valvatro.callserver.ServerState;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendLocationTest {

	@Before
	public void setUp() throws Exception {
		twoAccounts();
	}

	private static void shop(String name, double lat, double lng) throws Exception {
		ServerState.Shop shop = new ServerState.Shop();
		shop.shopName = name;
		// Each shop's address is its name followed by " street".
		shop.address = name + " street";
		shop.lat = lat;
		shop.lng = lng;
		state().shops.add(shop);
	}

	/** The phone is at lat/lng: a fix from the location provider and an address for it. */
	static void phoneAt(double lat, double lng) throws Exception {
		// Grants the location permissions first so that the screen can read the simulated fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "1 Main Road");
		address.setLatitude(lat);
		address.setLongitude(lng);
		// The geocoder returns this single address, which becomes the first place listed.
		shadowOf(GeoCoder.androidGeocoder()).setFromLocation(Arrays.asList(address));
		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
	}

	@Test
	public void picksThePlaceWhereThePhoneIsAmongThePlacesNearAndSharesIt() throws Exception {
		shop("Near tea", 39.9005, 116.4005);
		shop("Far mill", 39.95, 116.45);
		phoneAt(39.9, 116.4);
		final FriendLocationActivity screen = launch(FriendLocationActivity.class);
		final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.location_list))
				.getRefreshableView();
		until("places near the fix", new Callable<Boolean>() {
			public Boolean call() {
				// More than one item means the address row and at least one shop have arrived.
				return list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		});
		// Items after the header views: the geocoded address, then the near shop.
		PoiInfo here = (PoiInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("1 Main Road", here.getAddress());
		PoiInfo near = (PoiInfo) list.getAdapter().getItem(list.getHeaderViewsCount() + 1);
		assertEquals("Near tea", near.getTitle());
		// Exactly two places, so the far shop is left out of the list.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount());

		screen.send(null);
		until("the shared location", new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals(100, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(39.9, result.getDoubleExtra("lat", 0), 1e-6);
		assertEquals(116.4, result.getDoubleExtra("lng", 0), 1e-6);
		String picture = result.getStringExtra("filePath");
		// The picture's file is named by the decimal hash code of the filePath extra and must hold
		// data.
		assertTrue(new File(IMConst.getPicFile(context(), "" + picture.hashCode())).length() > 0);
	}
}
