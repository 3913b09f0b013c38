/*
 * Drives RegisterActivity through CallServer. The server's settings decide which rows show: the
 * code row, or the card rows when needCard is 1. The code the server sent is read from
 * state().codes, and confirm() is called after each field change to check its toasts in turn. The
 * second test follows the started UploadUserInfoActivity, hands it gallery and CropImage results
 * through its ShadowActivity, and fills the profile through its dialogs. It then checks what the
 * server stored and logs in from the saved profile.
 */
package com.valvatro.call.start;

import static com.valvatro.call.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.crop.CropImage;
import com.elrara.call.login.ui.RegisterActivity;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.patch.login.ui.UploadUserInfoActivity;
import com.valvatro.call.R;
import com.valvatro.callserver.ServerState;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Registration with the stand-in's code, the profile it leads to, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private static void until(Callable<Boolean> condition) throws Exception {
		// A 5000 ms limit; fails with no message.
		assertTrue(pumpUntil(condition, 5000));
	}

	/** Taps the dialog button (or list item) that shows this text. */
	private static void tap(Dialog dialog, String text) {
		// Searches the dialog's decor view for a TextView whose text equals text exactly;
		// pump(200) afterwards lets the click's effects run.
		View found = find(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, found);
		found.performClick();
		pump(200);
	}

	private static View find(View view, String text) {
		// Depth-first: a view is checked before its children, and the first match is returned;
		// null when nothing matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void touch(View view) {
		// Sends a single ACTION_DOWN at (1,1) with no ACTION_UP; the birthday and location fields
		// are opened this way rather than by performClick.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		pump(200);
	}

	@Test
	public void aCardTheServerHoldsIsPutOnTheNewAccountAndAnEmptyCardIsRefused() throws Exception {
		freshApp();
		// needCard set to 1 in the server settings makes the card rows show.
		state().settings.put("needCard", 1);
		addCard("80001111", "2222", 30);
		final RegisterActivity register = launch(RegisterActivity.class);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return register.findViewById(R.id.chongzhi_cardnum_linear).getVisibility() == View.VISIBLE;
			}
		});
		type(register, R.id.register_phone, "13800000006");
		// Asks the server for a code; the wait below ends once it appears in state().codes.
		register.getCheck(register.findViewById(R.id.checknum_btn));
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return state().codes.containsKey("13800000006");
			}
		});
		type(register, R.id.cheknum, state().codes.get("13800000006"));
		type(register, R.id.register_paswd, "pw6");
		type(register, R.id.register_retry_paswd, "pw6");
		register.confirm(null);
		// A missing card number, then a missing card password, are each refused.
		assertEquals("请输入充值卡号", awaitToast(1000));
		type(register, R.id.register_card, "80001111");
		register.confirm(null);
		assertEquals("请输入充值卡密码", awaitToast(1000));
		// Neither refused attempt created the account on the server.
		assertFalse(state().accounts.containsKey("13800000006"));

		type(register, R.id.register_card_paswd, "2222");
		register.confirm(null);
		assertNotNull(awaitStarted(5000));
		// The new account holds the card's 30, and the card is marked used.
		assertEquals(30, state().accounts.get("13800000006").money, 0.001);
		assertTrue(state().cards.get("80001111").used);
	}

	@Test
	public void registersWithTheServersCodeSavesTheProfileAndLandsLoggedIn() throws Exception {
		freshApp();
		final RegisterActivity register = launch(RegisterActivity.class);
		// the stand-in's settings ask for a code: its row shows
		until(new Callable<Boolean>() {
			public Boolean call() {
				return register.findViewById(R.id.linearLayout_code).getVisibility() == View.VISIBLE;
			}
		});
		type(register, R.id.register_phone, "13800000005");
		final View button = register.findViewById(R.id.checknum_btn);
		register.getCheck(button);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !button.isClickable();
			}
		});
		// Read once the button has gone unclickable, when the code is already in state.
		String code = state().codes.get("13800000005");

		type(register, R.id.register_paswd, "pw5");
		type(register, R.id.register_retry_paswd, "pw5");
		// Checks run in order: no code, then mismatched passwords, then a valid entry.
		register.confirm(null);
		assertEquals("请输入验证码！", awaitToast(1000));
		type(register, R.id.cheknum, code);
		type(register, R.id.register_retry_paswd, "other");
		register.confirm(null);
		assertEquals("请输确保两次密码一致！", awaitToast(1000));
		type(register, R.id.register_retry_paswd, "pw5");
		register.confirm(null);

		Intent next = awaitStarted(5000);
		// The server stored password pw5, and the profile screen is started with num set to the
		// new number.
		assertEquals("pw5", state().accounts.get("13800000005").password);
		assertEquals("13800000005", next.getStringExtra("num"));
		final UploadUserInfoActivity profile = (UploadUserInfoActivity) follow(next);
		ShadowActivity shadow = shadowOf(profile);

		// head: from the gallery, cropped by CropImage
		profile.findViewById(R.id.head).performClick();
		tap(ShadowDialog.getLatestDialog(), "从相册选择");
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		// A 60x60 PNG written to the cache dir is returned as the gallery result through its file
		// Uri.
		File picture = new File(profile.getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The picked photo makes the profile start CropImage for a result.
		Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
		assertEquals(CropImage.class.getName(), cropIntent.getComponent().getClassName());
		Activity crop = follow(cropIntent);
		crop.findViewById(R.id.save).performClick();
		// CropImage's result code and intent are handed back to the profile by hand.
		shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		pump(300);

		// nickname, sex, birthday, area, signature
		profile.name(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.nickname)).setText("小五");
		tap(dialog, "确定");
		profile.findViewById(R.id.sex).performClick();
		profile.findViewById(R.id.fmale).performClick();
		touch(profile.findViewById(R.id.birthday));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based in updateDate, so 2 is March and the server stores 1990-03-07.
		date.updateDate(1990, 2, 7);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		touch(profile.findViewById(R.id.location));
		// Confirming the area dialog without choosing anything gives 北京,北京.
		tap(ShadowDialog.getLatestDialog(), "确定");
		assertEquals("北京,北京", ((EditText) profile.findViewById(R.id.location)).getText().toString());

		profile.confirm(null);
		// The upload_choose panel shows once the profile has been saved on the server.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return profile.findViewById(R.id.upload_choose).getVisibility() == View.VISIBLE;
			}
		});
		ServerState.Account me = state().accounts.get("13800000005");
		assertEquals("小五", me.nick);
		// Tapping fmale stored sex 2.
		assertEquals(2, me.sex);
		assertEquals("1990-03-07", me.birthday);
		assertEquals("北京", me.province);
		assertEquals("北京", me.city);
		// A non-empty image shows the cropped head reached the server.
		assertFalse(me.image.isEmpty());

		// log in from the choice the saved profile offers
		clearStarted();
		profile.findViewById(R.id.upload_choose).findViewById(R.id.login).performClick();
		Intent main = awaitStarted(5000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("13800000005", DomicallPreference.getNum(profile));
		assertEquals("pw5", DomicallPreference.getPasswd(profile));
	}
}
