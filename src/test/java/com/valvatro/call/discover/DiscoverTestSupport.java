package com.valvatro.call.discover;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.patch.search.ui.SearchMainActivity;
import com.valvatro.call.AppTestSupport;
import com.valvatro.call.PhoneProviders.Gallery;
import com.valvatro.callserver.ServerState;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Pictures on the device (in the phone's gallery) and taps on texts, for the discover tests. */
public class DiscoverTestSupport extends AppTestSupport {

	/** count pictures (JPEG files) put on the device and into its media store. */
	public static List<String> pictures(int count) throws Exception {
		Gallery.PATHS.clear();
		Robolectric.buildContentProvider(Gallery.class).create("media");
		File dir = context().getExternalFilesDir("DCIM");
		for (int i = 0; i < count; i++) {
			File f = new File(dir, "photo" + i + ".jpg");
			Bitmap b = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
			b.eraseColor(0xff336699 + i);
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Gallery.PATHS.add(f.getAbsolutePath());
		}
		return Gallery.PATHS;
	}

	public static final String ME = "13800000001";

	/** The stand-in with me (logged in, located at 39.90/116.40 as the app keeps it) and others. */
	public static void loggedIn() throws Exception {
		freshApp();
		account(ME, "pw1");
		storeLogin(ME, "pw1");
		context().getSharedPreferences("location", 0).edit().putString("lat", "39.90")
				.putString("lng", "116.40").commit();
	}

	/** A GPS fix, as the device's LocationManager hands it to the screens that follow it. */
	public static void fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		Shadows.shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		pump(300);
	}

	/** A post the stand-in holds, at lat (lng 116.40), newer than those made before. */
	public static ServerState.Square post(String account, String content, double lat) throws Exception {
		ServerState s = state();
		ServerState.Square q = new ServerState.Square();
		q.id = s.id();
		q.account = account;
		q.content = content;
		q.images = "";
		q.lat = lat;
		q.lng = 116.40;
		q.time = s.now();
		s.squares.add(q);
		return q;
	}

	/** The main screen with its discover slot chosen; tab 0 nearby, 1 square, 2 shops. */
	public static Activity discoverTab(int tab) {
		MainActivity main = launch(MainActivity.class);
		GridView bar = (GridView) main.findViewById(com.elrara.call.ui.R.id.gv_bottommainPage);
		bar.performItemClick(null, MainActivity.TAB_SEARCH, MainActivity.TAB_SEARCH);
		pump(200);
		SearchMainActivity search = (SearchMainActivity) main.getLocalActivityManager().getActivity(
				String.valueOf(MainActivity.TAB_SEARCH));
		int[] ids = { com.elrara.call.patch.R.id.search_location, com.elrara.call.patch.R.id.search_flower,
				com.elrara.call.patch.R.id.search_shop };
		search.findViewById(ids[tab]).performClick();
		pump(300);
		return search.getLocalActivityManager().getActivity(String.valueOf(tab + 1));
	}

	/** The rows of a list, without its headers. */
	public static android.widget.ListAdapter rows(ListView list) {
		android.widget.ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** A row as the list shows it. */
	public static View row(ListView list, int position) {
		return rows(list).getView(position, null, list);
	}

	/** Pumps until the list holds count rows. */
	public static void awaitRows(final ListView list, final int count) throws Exception {
		boolean ok = pumpUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return rows(list) != null && rows(list).getCount() == count;
			}
		}, 8000);
		if (!ok) {
			throw new AssertionError("rows: " + (rows(list) == null ? null : rows(list).getCount()) + ", not " + count);
		}
	}

	/** The swipe layout pulled down far enough: its refresh listener runs, as at the gesture's end. */
	public static void pullDown(View swipeLayout) {
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers
				.getField(swipeLayout, "mListener")).onRefresh();
	}

	/** The view of that id in the dialog shown last. */
	public static View latestDialogView(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** Waits up to 5 s for a dialog showing text, and taps its button labelled button. */
	public static void answerDialog(final String text, String button) throws Exception {
		boolean shown = pumpUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
			}
		}, 5000);
		if (!shown) {
			throw new AssertionError("no dialog saying \"" + text + "\"");
		}
		tapInDialog(button);
		pump(100);
	}

	/** Taps the view that shows text in the dialog shown last. */
	public static void tapInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View v = find(dialog.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in the dialog");
		}
		v.performClick();
	}

	public static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
