/*
 * Exercises the shops tab with two seeded shops on the stored longitude: Hotpot at 39.91 and
 * Market at 39.95. The long test lists them by distance, filters them by class, opens a detail and
 * dials it. It then creates ME's shop through the name, class, picture, province, map-place and
 * description screens, edits it, and after approving it in the server state finds it at the top of
 * the reloaded list. Screens started for a result are followed, driven, and their result handed
 * back to the creating screen through result(). The second test checks that a detail measures its
 * distance from a new fix.
 */
package com.valvatro.call.discover;

import static com.valvatro.call.discover.DiscoverTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.elrara.call.crop.CropImage;
import com.elrara.call.model.AddressModel;
import com.elrara.call.parse.ProvinceLogic;
import com.elrara.call.patch.R;
import com.elrara.call.patch.search.ui.SearchLocationActivity;
import com.elrara.call.patch.search.ui.SearchShopActivity;
import com.elrara.call.patch.search.ui.SearchShopCreateActivity;
import com.elrara.call.patch.search.ui.SearchShopDetailActivity;
import com.elrara.call.patch.search.ui.SearchShopEditActivity;
import com.elrara.call.patch.search.ui.SearchShopQueryActivity;
import com.elrara.call.server.model.ShopDetailInfoModel;
import com.seltavel.PullToRefreshListView;
import com.valvatro.callserver.ServerState;

import wheel.widget.WheelView;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shops from the main screen: by distance and by class, a detail, one's own shop made and edited. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@Before
	public void setUp() throws Exception {
		loggedIn();
		// the stand-in's classes: 美食 (火锅, 快餐) and 生活 (超市, 美发)
		shop("13800000002", "Hotpot", classId("美食"), classId("火锅"), 39.91);
		shop("13800000003", "Market", classId("生活"), classId("超市"), 39.95);
	}

	/**
	 * Looks up a class id by name in the server state's shop classes. A missing name throws an
	 * AssertionError carrying the name, which fails setUp.
	 */
	private static int classId(String name) throws Exception {
		for (ServerState.ShopClass c : state().shopClasses) {
			if (c.name.equals(name)) {
				return c.id;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Seeds a shop with a fixed phone and an address derived from its name. Its longitude is the
	 * stored one, so Hotpot is about 1.1 km away (0.01 degree) and Market about 5.6 km (0.05
	 * degree), which fixes the list order.
	 */
	private static void shop(String account, String name, int type1, int type2, double lat) throws Exception {
		ServerState.Shop s = new ServerState.Shop();
		s.id = state().id();
		s.account = account;
		s.shopName = name;
		s.phone = "01012345678";
		s.address = name + " street";
		s.type1 = type1;
		s.type2 = type2;
		s.lat = lat;
		s.lng = 116.40;
		state().shops.add(s);
	}

	private static String name(ListView list, int position) {
		return ((ShopDetailInfoModel) rows(list).getItem(position)).getShopName();
	}

	private static ListView shopList(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.search_shop_list)).getRefreshableView();
	}

	/** Starts the screen the app started for a result, runs it through done, hands its result back. */
	private static Activity result(Activity caller, Intent started, Activity screen) {
		// receiveResult calls the caller's onActivityResult with the code and intent the screen
		// set when it finished, and the pump lets what that triggers settle.
		shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		pump(300);
		return caller;
	}

	@Test
	public void listsByDistanceAndClassOpensADetailAndMakesAndEditsOnesShop() throws Exception {
		SearchShopActivity shops = (SearchShopActivity) discoverTab(2);
		final ListView list = shopList(shops);
		awaitRows(list, 2);
		assertEquals("Hotpot", name(list, 0));
		assertEquals("Market", name(list, 1));
		// A row shows its two class names joined by a dot.
		assertNotNull(find(row(list, 0), "美食.火锅")); // its class names

		// by class: the first class of the header (the main screen fetched them)
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				ViewPager pager = (ViewPager) list.findViewById(R.id.mViewPager);
				return pager != null && pager.getChildCount() > 0;
			}
		}, 5000));
		// Page 0 of the header's pager is a grid with the two top classes. Position 1 is 生活, so
		// the query screen lists only Market.
		GridView classes = (GridView) ((ViewPager) list.findViewById(R.id.mViewPager)).getChildAt(0);
		assertEquals(2, classes.getAdapter().getCount());
		classes.getAdapter().getView(1, null, classes).performClick();
		Activity query = follow(awaitStarted(1000));
		assertTrue(query instanceof SearchShopQueryActivity);
		awaitRows(shopList(query), 1);
		assertEquals("Market", name(shopList(query), 0));

		// a shop's detail
		row(list, 0).performClick();
		Activity detail = follow(awaitStarted(1000));
		assertTrue(detail instanceof SearchShopDetailActivity);
		pump(500);
		assertTrue(texts(detail).toString(), texts(detail).contains("电话:01012345678"));
		detail.findViewById(R.id.phone).performClick(); // calls the number, not its label
		answerDialog("您是否联系商家?", "确定");
		// Confirming the dialog starts the call with the bare number in the "mobile" extra.
		assertEquals("01012345678", awaitStarted(3000).getStringExtra("mobile"));

		// one's own shop: name, class, picture, province and city, place on the map, description
		grantLocation();
		// Location permission is granted just before this. The shop button lives inside the list,
		// so it is looked up there.
		list.findViewById(R.id.shop).performClick();
		SearchShopCreateActivity create = (SearchShopCreateActivity) follow(awaitStarted(1000));
		pump(500);
		create.findViewById(R.id.shopname).performClick();
		((TextView) latestDialogView(com.elrara.call.ui.R.id.nickname)).setText("My Shop");
		// The name is typed into the dialog's nickname field and confirmed.
		tapInDialog("确定");
		create.findViewById(R.id.shoptype).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView child = (ListView) popup.getContentView().findViewById(R.id.child);
		child.performItemClick(null, 0, 0);
		// The popup's first child class is 火锅 under 美食, and the field shows both names.
		assertEquals("美食.火锅", ((TextView) create.findViewById(R.id.shoptype)).getText().toString());

		create.findViewById(R.id.search_create_add).performClick();
		tapInDialog("从相册选择");
		Intent pick = awaitStarted(1000);
		// The gallery pick is answered with a file Uri of one device picture, which makes the
		// screen start CropImage. Its save result is handed back with result().
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(pictures(1).get(0)))));
		Intent crop = awaitStarted(1000);
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		Activity cropper = follow(crop);
		cropper.findViewById(com.elrara.call.ui.R.id.save).performClick();
		result(create, crop, cropper);

		create.findViewById(R.id.province).performClick();
		// Confirms the province dialog with what it shows.
		tapInDialog("确定");
		pump(100);

		create.findViewById(R.id.shopgpsaddress).performClick();
		Intent mapIntent = awaitStarted(1000);
		Activity map = follow(mapIntent);
		assertTrue(map instanceof SearchLocationActivity);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "No. 1 Main Road");
		// The geocoder is made to answer with this address line for the simulated fix at
		// 39.905/116.41. Sending returns the place, and the create screen shows the line.
		shadowOf(GeoCoder.androidGeocoder()).setFromLocation(Collections.singletonList(address));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.905);
		fix.setLongitude(116.41);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		pump(300);
		map.findViewById(R.id.send).performClick();
		result(create, mapIntent, map);
		assertEquals("No. 1 Main Road", ((TextView) create.findViewById(R.id.shopgpsaddress)).getText().toString());

		create.findViewById(R.id.shopdescription).performClick();
		Intent editIntent = awaitStarted(1000);
		SearchShopEditActivity edit = (SearchShopEditActivity) follow(editIntent);
		type(edit, R.id.content, "the best hotpot");
		// confirm(null) calls the handler directly and sets the screen's result before result()
		// reads it.
		edit.confirm(null);
		result(create, editIntent, edit);

		create.confirm(null);
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return state().shops.size() == 3;
			}
		}, 8000));
		// Index 2 because the new shop is appended after the two seeded in setUp.
		ServerState.Shop mine = state().shops.get(2);
		assertEquals(ME, mine.account);
		assertEquals("My Shop", mine.shopName);
		assertEquals(classId("美食"), mine.type1);
		assertEquals(classId("火锅"), mine.type2);
		assertEquals(39.905, mine.lat, 1e-9);
		assertEquals("No. 1 Main Road", mine.gpsAddress);
		assertEquals("the best hotpot", mine.description);
		// The cropped picture was uploaded and its name stored as the shop's image.
		assertTrue(state().uploads.containsKey(mine.image));
		answerDialog("商家已提交，请等待审核", "确定"); // closes the screen
		assertTrue(create.isFinishing());
		// A new shop keeps status 0 until it is approved. The dialog's 确定 closes the screen.
		assertEquals(0, mine.status); // waits for review

		// edited: the screen opens with the shop, the name changes
		mine.province = "河北";
		// Set on the server side, so the edit screen must load them into its address dialog.
		mine.city = "唐山";
		clearStarted();
		list.findViewById(R.id.shop).performClick();
		create = (SearchShopCreateActivity) follow(awaitStarted(1000));
		pump(500);
		assertEquals("My Shop", ((TextView) create.findViewById(R.id.shopname)).getText().toString());
		assertTrue(texts(create).toString(), texts(create).contains("我的商家(审核中)"));
		// the address dialog opens on the shop's province and city; a choice cancelled is not sent
		create.findViewById(R.id.province).performClick();
		WheelView country = (WheelView) latestDialogView(R.id.country);
		// The wheels' current items index ProvinceLogic's province list and that province's city
		// list.
		AddressModel shown = ProvinceLogic.getInstance().getProvinces(create).get(country.getCurrentItem());
		assertEquals("河北", shown.getName());
		assertEquals("唐山", shown.getLists().get(((WheelView) latestDialogView(R.id.city)).getCurrentItem()).getName());
		long now = SystemClock.uptimeMillis();
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 400 }, { MotionEvent.ACTION_MOVE, 100 },
				{ MotionEvent.ACTION_UP, 100 } }) {
			// A drag from y 400 to 100 moves the province wheel. Cancelling afterwards must leave
			// 河北/唐山 as sent, which the asserts after saving check.
			country.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 10, step[1], 0));
		}
		tapInDialog("取消");
		create.findViewById(R.id.shopname).performClick();
		((TextView) latestDialogView(com.elrara.call.ui.R.id.nickname)).setText("My Shop 2");
		tapInDialog("确定");
		create.confirm(null);
		// Saving an existing shop first asks for confirmation.
		answerDialog("确定修改商家信息吗?", "确定");
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "My Shop 2".equals(state().shops.get(2).shopName);
			}
		}, 8000));
		assertEquals("河北", state().shops.get(2).province);
		assertEquals("唐山", state().shops.get(2).city);

		// approved on the stand-in, it is listed (pulled down to reload)
		mine.status = 1;
		// Calls the swipe layout's refresh listener directly. Once approved, the shop at
		// 39.905/116.41 is about 1.0 km away, nearer than Hotpot, so it heads the list.
		pullDown(shops.findViewById(R.id.id_swipe_ly));
		awaitRows(list, 3);
		assertEquals("My Shop 2", name(list, 0));
	}

	@Test
	public void aDetailOpenedAfterAFixShowsTheDistanceFromIt() throws Exception {
		SearchShopActivity shops = (SearchShopActivity) discoverTab(2);
		ListView list = shopList(shops);
		awaitRows(list, 2);
		fix(39.93, 116.40); // Hotpot is 2.2 km away, 1.1 km from the place stored before
		row(list, 0).performClick();
		Activity detail = follow(awaitStarted(1000));
		pump(500);
		// 1.1 km here would mean the detail still measured from the stored place.
		assertTrue(texts(detail).toString(), texts(detail).contains("距离:2.2km"));
	}

	/**
	 * Grants both fine and coarse location to the whole application through its shadow.
	 */
	private static void grantLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}
}
