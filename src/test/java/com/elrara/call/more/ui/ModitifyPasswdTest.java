/*
 * Changes the password through the personal settings screen and checks the result in three places:
 * the server state, the stored preferences and a fresh login. Each test starts with a fresh app
 * and one account whose stored login uses the old password. change fills the three fields and
 * presses OK, and login asks the server directly.
 */
package com.elrara.call.more.ui;

import static com.valvatro.call.AppTestSupport.account;
import static com.valvatro.call.AppTestSupport.awaitToast;
import static com.valvatro.call.AppTestSupport.context;
import static com.valvatro.call.AppTestSupport.follow;
import static com.valvatro.call.AppTestSupport.freshApp;
import static com.valvatro.call.AppTestSupport.launch;
import static com.valvatro.call.AppTestSupport.pumpUntil;
import static com.valvatro.call.AppTestSupport.state;
import static com.valvatro.call.AppTestSupport.storeLogin;
import static com.valvatro.call.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.ui.R;
import com.valvatro.call.ServerTestSupport;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The password change against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ModitifyPasswdTest {

	private static final String NUM = "13800000001";

	@Before
	public void setUp() throws Exception {
		freshApp();
		account(NUM, "old123");
		storeLogin(NUM, "old123");
	}

	/** From the settings menu, as the more tab opens it. */
	private Activity change(String old, String paswd, String retry) throws Exception {
		// Opens personal settings, follows the password entry to its activity, types the old, new
		// and repeated passwords, and presses OK. The returned activity lets the test wait for it
		// to finish or check that it stays.
		PersonSettingActivity setting = launch(PersonSettingActivity.class);
		MoreTests.clickText(setting, R.string.more_moditify_passwd);
		Activity activity = follow(shadowOf(setting).getNextStartedActivity());
		type(activity, R.id.oldnum, old);
		type(activity, R.id.newnum, paswd);
		type(activity, R.id.retrynum, retry);
		MoreTests.clickText(activity, R.string.ok);
		return activity;
	}

	/**
	 * Sends a login for NUM with the given password and blocks on the reply; true only if the
	 * server reports success.
	 */
	private boolean login(String paswd) throws Exception {
		ServerTestSupport.Reply reply = new ServerTestSupport.Reply();
		RequestImpl.login(context(), reply.handler(), NUM, paswd);
		return reply.<BaseInfoModel> await().isSuccess();
	}

	@Test
	public void passwordIsChanged() throws Exception {
		final Activity activity = change("old123", "new456", "new456");
		// Waits up to 5 seconds for the screen to finish after the change is accepted.
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		}, 5000));
		assertEquals("new456", state().account(NUM).password);
		// The stored login password follows the change.
		assertEquals("new456", DomicallPreference.getPasswd(activity));
		assertFalse(login("old123"));
		assertTrue(login("new456"));
	}

	@Test
	public void wrongOldPasswordAndDifferingNewOnesAreRefused() throws Exception {
		change("old123", "new456", "new789");
		// Mismatched new passwords are refused on the device with a toast and never reach the
		// server.
		assertEquals("两次输入的新密码不一致！", awaitToast(1000));

		Activity activity = change("wrong", "new456", "new456");
		// A wrong old password produces a toast, whatever its text. The screen stays open and the
		// server still holds the old password.
		assertNotNull(awaitToast(5000));
		assertFalse(activity.isFinishing());
		assertEquals("old123", state().account(NUM).password);
	}
}
