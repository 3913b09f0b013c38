package com.valvatro.call;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.notify.FriendNotify;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.dial.ui.CallActivity;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.server.impl.AddressUdpSdk;
import com.elrara.sip.Account;
import com.valvatro.callserver.CallServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * For tests that run the app's screens against the server stand-in (ServerTestSupport starts
 * it): store a login as the app does, start a screen as the system would, pump the main looper
 * while the requests (AsyncTasks) and the screens' parser threads work, follow the screens the
 * app starts, and read what a screen shows.
 */
public class AppTestSupport extends ServerTestSupport {

	/** The stand-in, empty, and the app as freshly installed (its process-wide state too). */
	public static CallServer freshApp() throws Exception {
		MainActivity.isLogin = false;
		// a main screen that an earlier test left open keeps retrying its UDP link on a thread of
		// its own, which can take the ports this test's screen binds: those threads end, as they
		// would with their process
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HandlerThread && "udp".equals(thread.getName())) {
				((HandlerThread) thread).quit();
				thread.join(10000);
			}
		}
		// no call under way (a call screen that a test left open keeps it set)
		CallActivity.isCall = false;
		// friend-request notices shown (a friend screen that a test left open keeps them shut)
		FriendNotify.getInstance().disAbleCancelNotify();
		BootApp.lists = null;
		seenToasts = 0;
		clearStarted();
		return server();
	}

	/** A UDP link that an earlier screen left is closed, so the next main screen opens its own. */
	public static void closeLeftUdpLink() {
		if (AddressUdpSdk.getInstance().getAddressUdpServer() != null) {
			AddressUdpSdk.getInstance().getAddressUdpServer().finalize();
		}
	}

	/** A login as LoginActivity stores it: the app then starts logged in. */
	public static void storeLogin(String number, String password) {
		Context c = context();
		DomicallPreference.setNum(c, number);
		DomicallPreference.setPasswd(c, password);
		Account.getInstance().setNum(c, number);
		Account.getInstance().setPaswd(c, password);
	}

	/** The guide pages were seen: the next start shows the splash. */
	public static void notFirstStart() {
		SettingPreference.setFirst(context(), false);
	}

	/** Starts the activity (created, started, resumed, visible) and pumps briefly. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		pump(200);
		return activity;
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(context(), cls));
	}

	/** Starts the activity that an intent the app started names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent
				.getComponent().getClassName());
		return launch(cls, intent);
	}

	/** The next activity the app starts, waiting for it up to timeoutMs; null if none came. */
	public static Intent awaitStarted(long timeoutMs) throws Exception {
		final Intent[] started = new Intent[1];
		pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		}, timeoutMs);
		return started[0];
	}

	/** Forgets the activities started so far. */
	public static void clearStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/**
	 * Runs the main looper, its delayed messages as the clock goes on, and gives background
	 * threads time, until the condition holds or timeoutMs (real time) passed. True if it held.
	 */
	public static boolean pumpUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	public static void pump(long ms) {
		try {
			pumpUntil(new Callable<Boolean>() {
				public Boolean call() {
					return false;
				}
			}, ms);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int seenToasts;

	/** The text of the next toast not yet awaited (waits for it up to timeoutMs), or null. */
	public static String awaitToast(long timeoutMs) throws Exception {
		pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > seenToasts;
			}
		}, timeoutMs);
		if (ShadowToast.shownToastCount() <= seenToasts) {
			return null;
		}
		seenToasts = ShadowToast.shownToastCount();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The latest broadcast sent with this action, or null. */
	public static Intent broadcast(String action) {
		Intent found = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found = i;
			}
		}
		return found;
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** What a screen shows: the texts (or hints of empty fields) of its visible views. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (TextUtils.isEmpty(text) && view instanceof EditText) {
				text = ((EditText) view).getHint();
			}
			if (!TextUtils.isEmpty(text)) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
