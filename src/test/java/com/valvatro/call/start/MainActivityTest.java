/*
 * Checks MainActivity's five-slot bottom bar and what it fetches after a stored login, and that a
 * stored login the server refuses leads back to LoginActivity. The bar's chosen slot is found by
 * title colour, compared with the tab the TabHost shows, then each slot is clicked in turn. A poll
 * then waits for the fetched settings and cache files, and the broadcasts the application sent are
 * checked for all four update actions.
 */
package com.valvatro.call.start;

import static com.valvatro.call.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.elrara.call.comm.BootApp;
import com.elrara.call.login.ui.LoginActivity;
import com.elrara.call.main.logic.ShopClassCacheManager;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.member.logic.OutLinkCacheManager;
import com.elrara.call.member.ui.MemberActivity;
import com.elrara.call.more.ui.MoreActivity;
import com.elrara.call.server.model.OutLinkListInfoModel;
import com.elrara.call.server.model.ShopClassInfoModel;
import com.elrara.call.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		freshApp();
		account("13800000006", "secret");
	}

	/**
	 * Returns the index of the single slot whose title has the main_buttom_item1 colour, -1 if
	 * none does, and fails if two share it.
	 */
	private static int selected(MainActivity main) {
		GridView bar = (GridView) main.findViewById(R.id.gv_bottommainPage);
		int chosen = main.getResources().getColor(R.color.main_buttom_item1);
		int found = -1;
		for (int i = 0; i < bar.getChildCount(); i++) {
			TextView title = (TextView) bar.getChildAt(i).findViewById(R.id.bottom_item_Text);
			if (title.getCurrentTextColor() == chosen) {
				assertEquals("one slot chosen", -1, found);
				found = i;
			}
		}
		return found;
	}

	@Test
	public void showsItsFiveTabsAndSwitchesBetweenThem() throws Exception {
		storeLogin("13800000006", "secret");
		final MainActivity main = launch(MainActivity.class);
		GridView bar = (GridView) main.findViewById(R.id.gv_bottommainPage);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			titles.add(((TextView) bar.getChildAt(i).findViewById(R.id.bottom_item_Text)).getText().toString());
		}
		assertEquals(5, titles.size());
		// Titles must equal R.array.bottomTitle, in the same order.
		assertEquals(titles, java.util.Arrays.asList(main.getResources().getStringArray(R.array.bottomTitle)));
		// the bar shows the tab that shows
		assertEquals(Integer.parseInt(main.getTabHost().getCurrentTabTag()), selected(main));
		// Clicks slots in an order that ends on TAB_MEMBER, checking after each that the bar marks
		// just that slot; position and id are both the slot index.
		for (int slot : new int[] { MainActivity.TAB_MORE, MainActivity.TAB_FRIEND,
				MainActivity.TAB_SEARCH, MainActivity.TAB_MEMBER }) {
			bar.performItemClick(bar.getChildAt(slot), slot, slot);
			assertEquals(slot, selected(main));
		}
		assertEquals("" + MainActivity.TAB_MEMBER, main.getTabHost().getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MemberActivity);
		assertTrue(MainActivity.isLogin);

		// what it fetched reaches the tab screens: settings, adverts, shop classes, out-links
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return BootApp.lists != null
						&& new ShopClassCacheManager(main).loadFile() instanceof ShopClassInfoModel
						&& new OutLinkCacheManager(main).loadFile() instanceof OutLinkListInfoModel;
			}
		}, 5000));
		List<String> sent = new ArrayList<String>();
		// Collects the action of every broadcast the application sent, so a failure lists them
		// all.
		for (Intent i : shadowOf(main.getApplication()).getBroadcastIntents()) {
			sent.add(i.getAction());
		}
		assertTrue(sent.toString(), sent.contains(MainActivity.SETTING_UPDATE_ACTION)
				&& sent.contains(MainActivity.ADVERT_UPDATE_ACTION)
				&& sent.contains(MainActivity.SHOP_CLASS_UPDATE_ACTION)
				&& sent.contains(MoreActivity.OUT_LINK_SUCC));
	}

	@Test
	public void aStoredLoginTheServerRefusesLeadsBackToLogin() throws Exception {
		// Stores a password the account does not have, so the server refuses the stored login.
		storeLogin("13800000006", "changed");
		Intent intent = new Intent(context(), MainActivity.class);
		intent.putExtra("isLogin", true);
		MainActivity main = launch(MainActivity.class, intent);
		// The screen starts LoginActivity, finishes itself and clears the static isLogin flag.
		assertEquals(LoginActivity.class.getName(), awaitStarted(5000).getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(MainActivity.isLogin);
	}
}
