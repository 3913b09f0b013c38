/*
 * Checks two high settings, the dial mode and the area code. Each is chosen in a dialog reached
 * from PersonSettingActivity and kept in the preferences. The dial mode is shown again as chosen
 * when the dialog reopens. DialLogic then reads each value when it dials or builds a number.
 * freshApp runs before each test.
 */
package com.elrara.call.more.ui;

import static com.valvatro.call.AppTestSupport.follow;
import static com.valvatro.call.AppTestSupport.freshApp;
import static com.valvatro.call.AppTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.dial.ui.CallActivity_NetWork;
import com.elrara.call.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The high settings: the dial mode and the area code are kept and change how DialLogic dials. */
@RunWith(RobolectricTestRunner.class)
public class HighSettingActivityTest {

	@Before
	public void setUp() throws Exception {
		freshApp();
	}

	/** From the settings menu, as the more tab opens it. */
	private static Activity open() throws Exception {
		// Opens personal settings and clicks the high settings entry by its text; follow then
		// turns the started intent into the activity under test.
		PersonSettingActivity setting = launch(PersonSettingActivity.class);
		MoreTests.clickText(setting, R.string.more_show_gaoji);
		return follow(shadowOf(setting).getNextStartedActivity());
	}

	@Test
	public void dialModeIsKeptAndUsedByDialLogic() throws Exception {
		Activity activity = open();
		MoreTests.clickText(activity, R.string.more_dial_setting);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Choosing soft_dial and then sphone_default closes the dialog, marks the mode as set and
		// stores mode 1.
		dialog.findViewById(R.id.soft_dial).performClick();
		dialog.findViewById(R.id.sphone_default).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(DomicallPreference.isSetDialMode(activity));
		assertEquals(1, DomicallPreference.getDialMode(activity));

		// shown again as chosen
		MoreTests.clickText(open(), R.string.more_dial_setting);
		dialog = ShadowDialog.getLatestDialog();
		// Reopening the dialog shows soft_dial_check checked and hide_dial_check unchecked.
		assertTrue(((CheckBox) dialog.findViewById(R.id.soft_dial_check)).isChecked());
		assertFalse(((CheckBox) dialog.findViewById(R.id.hide_dial_check)).isChecked());

		// mode 1 dials over the network
		DialLogic.getInstance().dial(activity, "13800000000", "n", 0);
		// With mode 1, DialLogic starts CallActivity_NetWork with type 1.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(CallActivity_NetWork.class.getName(), call.getComponent().getClassName());
		assertEquals(1, call.getIntExtra("type", -1));
	}

	@Test
	public void areaCodeIsKeptAndPrefixedToLocalNumbers() throws Exception {
		Activity activity = open();
		MoreTests.clickText(activity, R.string.system_quhao_setting);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.nickname)).setText("010");
		dialog.findViewById(R.id.negativeButton).performClick();
		assertEquals("010", SettingPreference.getQuhao(activity));

		// getNum puts the stored code in front of a short local number: 1234567 comes out ending
		// in 0101234567. An eleven-digit mobile number gets no 010.
		String local = DialLogic.getInstance().getNum("1234567", activity);
		assertTrue(local, local.endsWith("0101234567"));
		assertFalse(DialLogic.getInstance().getNum("13800000000", activity).contains("010"));
	}
}
