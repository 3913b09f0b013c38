/*
 * Drives the settings, account and tariff search screens end to end under Robolectric. A fresh app
 * gets a server account with a set balance and suite name, and the login is stored so the screens
 * open already signed in. The test clicks rows by their shown text through MoreTests.clickText and
 * follows each started intent into the next activity. Loaded data arrives after a server reply, so
 * each such check polls with pumpUntil for up to five seconds instead of asserting at once.
 */
package com.elrara.call.more.ui;

import static com.valvatro.call.AppTestSupport.account;
import static com.valvatro.call.AppTestSupport.follow;
import static com.valvatro.call.AppTestSupport.freshApp;
import static com.valvatro.call.AppTestSupport.launch;
import static com.valvatro.call.AppTestSupport.pumpUntil;
import static com.valvatro.call.AppTestSupport.storeLogin;
import static com.valvatro.call.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.call.ui.R;
import com.valvatro.callserver.ServerState;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account screen (from the settings menu) shows the stand-in's balance and leads to the tariff search. */
@RunWith(RobolectricTestRunner.class)
public class TariffSearchActivityTest {

	/**
	 * Looks the view up by id and casts it; an id that names no TextView fails the test with an
	 * exception rather than a wrong value.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void accountShowsBalanceAndTariffSearchListsTheRates() throws Exception {
		freshApp();
		ServerState.Account a = account("13800000002", "pw");
		a.money = 12.5;
		a.suiteName = "包月套餐";
		storeLogin(a.account, "pw");

		PersonSettingActivity setting = launch(PersonSettingActivity.class);
		MoreTests.clickText(setting, R.string.more_my_account);
		final Activity account = follow(shadowOf(setting).getNextStartedActivity());
		// The balance field starts out unfilled, so this polls until it shows the double 12.5 as
		// text; pumpUntil returning false after 5000 ms fails the assertion.
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "12.5".equals(text(account, R.id.monery));
			}
		}, 5000));
		assertEquals("包月套餐", text(account, R.id.more_taocan));
		assertEquals("13800000002", text(account, R.id.account));

		MoreTests.clickText(account, R.string.more_tariff_search);
		Activity tariff = follow(shadowOf(account).getNextStartedActivity());
		type(tariff, R.id.value, "010");
		MoreTests.clickText(tariff, R.string.search);
		final ListView list = (ListView) tariff.findViewById(R.id.listvalue);
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for exactly four adapter rows, one header plus three rates, keeps the
				// row checks below from running before the search reply fills the list.
				return list.getAdapter().getCount() == 4;
			}
		}, 5000));
		// the header, then the stand-in's rates
		shadowOf(list).populateItems();
		// populateItems lays the adapter rows out as list children, so getChildAt can reach them;
		// child 0 is the header and child 1 the first rate.
		assertEquals("区号", ((TextView) list.getChildAt(0).findViewById(R.id.name_priex)).getText().toString());
		assertEquals("010", ((TextView) list.getChildAt(1).findViewById(R.id.name_priex)).getText().toString());
		assertEquals("北京", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
		assertEquals("0.10/min", ((TextView) list.getChildAt(1).findViewById(R.id.money)).getText().toString());
	}
}
