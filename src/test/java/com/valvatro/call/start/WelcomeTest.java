/*
 * Drives WelcomeActivity through three start paths. A first start shows the guide pages, and
 * leaving through login clears the first-start flag. A later start shows the splash and then opens
 * login. A later start with a stored login and an advert served by the fake server shows that
 * advert, then opens the main screen logged in. The static helpers from AppTestSupport launch
 * activities, run queued work, fill the server's state and return the intents of started
 * activities.
 */
package com.valvatro.call.start;

import static com.valvatro.call.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.login.ui.LoginActivity;
import com.elrara.call.login.ui.WelcomeActivity;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.ui.R;
import com.valvatro.callserver.ServerState;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher: guide pages on the first start, later the splash with the server's advert. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	/** the advert type the splash shows */
	private static final long SPLASH = 1411370444309L;

	/**
	 * freshApp runs before each test, so each one begins as a first start unless it calls
	 * notFirstStart.
	 */
	@Before
	public void setUp() throws Exception {
		freshApp();
	}

	@Test
	public void firstStartShowsTheGuideAndItsLoginLinkOpensLogin() throws Exception {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		// pump(500) lets queued work run before the guide's views are checked.
		pump(500);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_first).getVisibility());
		assertEquals(4, ((LinearLayout) welcome.findViewById(R.id.viewflowbuttomview)).getChildCount());

		welcome.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(), awaitStarted(1000).getComponent().getClassName());
		// Leaving the guide through its login link is expected to clear the first-start flag, so
		// the next launch takes the splash path.
		assertFalse(SettingPreference.isFirst(welcome));
	}

	@Test
	public void laterStartShowsTheSplashThenLogin() throws Exception {
		notFirstStart();
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		assertEquals(View.GONE, welcome.findViewById(R.id.welcome_first).getVisibility());
		// On a later start the guide is hidden and the splash row holds a single child.
		assertEquals(1, ((LinearLayout) welcome.findViewById(R.id.welcome)).getChildCount());
		// With no stored login, the splash is expected to move on to LoginActivity.
		assertEquals(LoginActivity.class.getName(), awaitStarted(5000).getComponent().getClassName());
	}

	@Test
	public void splashShowsTheAdvertTheServerServesThenTheMainScreenOfAStoredLogin() throws Exception {
		// The server serves one advert of the splash type. Its picture name, ad1.png, matches an
		// 8x8 PNG uploaded under that name below.
		ServerState.Advert ad = new ServerState.Advert();
		ad.type = SPLASH;
		ad.pics.add(new String[] { "ad1.png", "" });
		state().adverts.add(ad);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		state().uploads.put("ad1.png", png.toByteArray());
		// A server account plus the same phone and password stored on the device are what the
		// final asserts need: MainActivity, started with isLogin true.
		account("13800000001", "pw1");
		storeLogin("13800000001", "pw1");
		notFirstStart();
		// the main screen fetches the adverts and keeps them for the next start
		final MainActivity main = launch(MainActivity.class);
		// BootApp.lists turning non-null marks that the main screen's advert fetch has finished;
		// pumpUntil stops trying after 5000.
		pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return com.elrara.call.comm.BootApp.lists != null;
			}
		}, 5000);
		main.finish();
		// isLogin is static, so it would carry into the welcome launch below. clearStarted drops
		// the starts recorded so far, so awaitStarted later returns the welcome screen's own.
		MainActivity.isLogin = false;
		clearStarted();

		final WelcomeActivity welcome = launch(WelcomeActivity.class);
		final LinearLayout splash = (LinearLayout) welcome.findViewById(R.id.welcome);
		// The advert counts as shown only once child 0 is an MImageView holding a BitmapDrawable,
		// which means the uploaded PNG was fetched and decoded.
		assertTrue("advert shown", pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				View v = splash.getChildAt(0);
				return v instanceof MImageView && ((MImageView) v).getDrawable() instanceof BitmapDrawable;
			}
		}, 5000));
		// The advert view is tagged with the decimal string of its picture name's hashCode. The
		// expected value is built the same way, with "" + hashCode.
		assertEquals("" + "ad1.png".hashCode(), splash.getChildAt(0).getTag());
		// The splash is expected to hand over to MainActivity, not login, because a login is
		// stored.
		Intent next = awaitStarted(8000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isLogin", false));
	}
}
