/*
 * Checks the screen that takes a tel: CALL intent: it shows a choice dialog, and either choice
 * starts the next activity and finishes the screen. The app choice starts CallActivity with the
 * number in the mobile extra. The system choice sends ACTION_CALL with the same tel: data to the
 * phone package. If the package manager resolves InScreenActivity.getPriviledgedIntent to a dialer
 * activity, the system choice goes to that activity instead. All three calls run in one test with
 * the same login.
 */
package com.elrara.call.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.elrara.call.dial.ui.CallActivity;
import com.elrara.call.dial.ui.InScreenActivity;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A call the phone's dialer makes is caught (InScreenActivity takes CALL for tel:) and the user
 * chooses: through the app, or on to the phone's own dialer.
 */
@RunWith(RobolectricTestRunner.class)
public class InScreenTest extends DialTestSupport {

	/**
	 * Builds an explicit ACTION_CALL intent carrying the tel: number and launches InScreenActivity
	 * with it.
	 */
	private static InScreenActivity caught(String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		intent.setClass(context(), InScreenActivity.class);
		return launch(InScreenActivity.class, intent);
	}

	@Test
	public void caughtCallAsksAndGoesTheChosenWay() throws Exception {
		freshCalls();
		// The login flag is a static on MainActivity and is set by hand, since no MainActivity is
		// launched here.
		MainActivity.isLogin = true;
		storeLogin("13800000040", "pw");

		InScreenActivity screen = caught("13900000005");
		Dialog choice = ShadowDialog.getLatestDialog();
		assertTrue(choice.isShowing());
		choice.findViewById(R.id.app).performClick();
		Intent call = awaitStarted(3000);
		assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("13900000005", call.getStringExtra("mobile"));
		assertTrue(screen.isFinishing());

		// The system choice is clicked through the parent of its icon, so the click lands on the
		// row that holds the icon, not on the icon view.
		screen = caught("13900000006");
		((android.view.View) ShadowDialog.getLatestDialog().findViewById(R.id.system_icon)
				.getParent()).performClick();
		call = awaitStarted(3000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000006", call.getDataString());
		// With no dialer resolved for the privileged intent, the call is aimed at the
		// com.android.phone package.
		assertEquals("com.android.phone", call.getComponent().getPackageName());
		assertTrue(screen.isFinishing());

		// a phone whose dialer activity is no alias: the call goes to that activity
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new ActivityInfo();
		dialer.activityInfo.packageName = "com.android.dialer";
		dialer.activityInfo.name = "com.android.dialer.DialtactsActivity";
		// Once a ResolveInfo is registered for the privileged intent, that dialer activity becomes
		// the target the screen resolves.
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(
				InScreenActivity.getPriviledgedIntent("123"), dialer);
		screen = caught("13900000007");
		((android.view.View) ShadowDialog.getLatestDialog().findViewById(R.id.system_icon)
				.getParent()).performClick();
		call = awaitStarted(3000);
		assertEquals("com.android.dialer.DialtactsActivity", call.getComponent().getClassName());
	}
}
