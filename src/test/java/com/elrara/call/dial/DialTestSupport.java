package com.elrara.call.dial;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elrara.call.db.ContactDBControll;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.dial.ui.CallActivity;
import com.elrara.call.dial.ui.CallActivity_NetWork;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.sip.CallLogic;
import com.normetix.service.SipService;
import com.valvatro.call.AppTestSupport;
import com.valvatro.call.PhoneProviders;
import com.valvatro.callserver.CallServer;
import com.valvatro.callserver.UdpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.After;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * For the dial and call tests: the app's call state as at a fresh start (DialLogic, CallLogic,
 * the SIP engine and the contact table live per process), the phone's providers, the call screen
 * as the system runs it (the engine's calls reach it as a new intent, single top).
 */
public class DialTestSupport extends AppTestSupport {

	/** A call screen a test leaves open must not make the next test's app believe it calls. */
	@After
	public void noCallLeft() {
		CallActivity.isCall = false;
	}

	public static void freshCalls() throws Exception {
		freshApp();
		for (Class<?> c : new Class<?>[] { DialLogic.class, CallLogic.class, SipService.class,
				ContactDBControll.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		CallActivity.isCall = false;
		PhoneProviders.install();
	}

	/** The main screen of this phone logged in, once the stand-in's UDP side has it online. */
	public static ActivityController<MainActivity> online(String number, String password)
			throws Exception {
		closeLeftUdpLink();
		MainActivity.isLogin = true;
		storeLogin(number, password);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final String account = number;
		if (!pumpUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				UdpServer.Client c = CallServer.start().udp().client(account);
				return c != null && c.heartbeats > 0;
			}
		}, 20000)) {
			throw new AssertionError("not online");
		}
		pump(500);
		clearStarted();
		return main;
	}

	/** What another account does on its own phone: an /im action at the stand-in. */
	public static void im(String account, String password, String action) throws Exception {
		InputStream in = new URL("http://127.0.0.1:" + CallServer.HTTP_PORT + "/im/" + action
				+ "&agent=call&account=" + account + "&password=" + password).openStream();
		while (in.read() != -1) {
		}
		in.close();
	}

	public static SipService engine() {
		return SipService.getInstance(context());
	}

	/** Opens the call screen that an intent the app started names (CallActivity or the host). */
	public static ActivityController<CallActivity_NetWork> openCall(Intent intent) {
		ActivityController<CallActivity_NetWork> c = Robolectric.buildActivity(
				CallActivity_NetWork.class, intent).setup();
		pump(100);
		return c;
	}

	/** Waits for the engine to hand a call to the call screen, and hands it over. */
	public static Intent deliverCall(ActivityController<CallActivity_NetWork> c) throws Exception {
		Intent intent = awaitStarted(3000);
		if (intent == null || !CallActivity.class.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("no call for the call screen: " + intent);
		}
		c.newIntent(intent);
		return intent;
	}

	public static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	public static void click(Activity a, int... ids) {
		for (int id : ids) {
			a.findViewById(id).performClick();
			pump(20);
		}
	}

	public static boolean await(Callable<Boolean> condition) throws Exception {
		return pumpUntil(condition, 8000);
	}

	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}
}
