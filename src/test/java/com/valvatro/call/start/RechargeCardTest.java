/*
 * Drives RegisterChongzhiActivity, started with the account number and password as extras. A card
 * number and password the server holds no card for are refused: the balance stays 0 and the button
 * stays clickable. After addCard puts a card worth 50 in server state, the same entries top the
 * account up to 50 and start MainActivity with the number stored.
 */
package com.valvatro.call.start;

import static com.valvatro.call.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.login.ui.RegisterChongzhiActivity;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Top-up with a prepaid card after registering, then login. */
@RunWith(RobolectricTestRunner.class)
public class RechargeCardTest {

	@Test
	public void aCardIsRefusedUnlessPaidThenItToppedUpAndLogsIn() throws Exception {
		freshApp();
		account("13800000004", "secret");
		Intent intent = new Intent(context(), RegisterChongzhiActivity.class);
		intent.putExtra("username", "13800000004");
		intent.putExtra("passwd", "secret");
		RegisterChongzhiActivity recharge = launch(RegisterChongzhiActivity.class, intent);

		type(recharge, R.id.chongzhi_phone, "8888");
		type(recharge, R.id.chongzhi_paswd, "1234");
		recharge.chongzhi(recharge.findViewById(R.id.chongzhi));
		String refused = awaitToast(5000);
		// The refusal toast ends with the failure text, after whatever prefix the server's reply
		// adds.
		assertTrue(refused, refused.endsWith(",充值失败!"));
		assertEquals(0.0, state().accounts.get("13800000004").money, 0.001);
		// The button is clickable again after a refusal, so the user can retry.
		assertTrue(recharge.findViewById(R.id.chongzhi).isClickable());

		// addCard takes the card number, its password and the amount it holds.
		addCard("8888", "1234", 50);
		// Both fields are typed again before the second attempt.
		type(recharge, R.id.chongzhi_phone, "8888");
		type(recharge, R.id.chongzhi_paswd, "1234");
		recharge.chongzhi(recharge.findViewById(R.id.chongzhi));
		assertEquals("充值成功!", awaitToast(5000));
		assertEquals(50.0, state().accounts.get("13800000004").money, 0.001);
		Intent main = awaitStarted(5000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("13800000004", DomicallPreference.getNum(recharge));
	}
}
