package com.valvatro.call;

import static com.valvatro.call.AppTestSupport.*;

import android.app.Activity;
import android.content.Intent;

import com.elrara.call.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user first meets it: `mvn -q test -Dtest=LaunchApp` (not part of the test
 * suite). It starts the server stand-in, launches the manifest's launcher under Robolectric (the
 * manifest's application, PushApplication, comes first), and prints each screen it reaches with
 * its visible texts: the guide pages, the login screen (the guide's login link), the main screen
 * (logging in with an account the stand-in holds).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	private static final String NUMBER = "13800138000", PASSWORD = "123456";

	private static void print(Activity activity) {
		System.out.println();
		System.out.println("=== " + activity.getClass().getName());
		for (String text : texts(activity)) {
			System.out.println("    " + text);
		}
	}

	@Test
	public void launch() throws Exception {
		freshApp();
		account(NUMBER, PASSWORD);
		System.out.println("=== application " + context().getClass().getName());
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(
				context().getPackageName());
		Activity welcome = follow(launcher);
		pump(1000);
		print(welcome);

		welcome.findViewById(R.id.login).performClick();
		Activity login = follow(awaitStarted(2000));
		print(login);

		type(login, R.id.account_input, NUMBER);
		type(login, R.id.pwd_input, PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		Activity main = follow(awaitStarted(5000));
		pump(2000);
		print(main);
	}
}
