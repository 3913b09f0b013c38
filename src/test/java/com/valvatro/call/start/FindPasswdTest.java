/*
 * Walks through password recovery against CallServer. An empty number is refused, and a requested
 * code leaves the button unclickable during its countdown. A wrong code is refused and keeps the
 * screen open, while the right one closes it and has the server send a text message. The password
 * taken from that message logs in.
 */
package com.valvatro.call.start;

import static com.valvatro.call.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.login.ui.LoginActivity;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.more.ui.FindPasswd;
import com.elrara.call.ui.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindPasswdTest {

	@Test
	public void recoversAPasswordWithTheCodeTheServerSent() throws Exception {
		freshApp();
		account("13800000003", "secret");
		FindPasswd find = launch(FindPasswd.class);
		find.findViewById(R.id.checknum_btn).performClick();
		assertEquals("请输入手机号！", awaitToast(1000));

		type(find, R.id.phonenum, "13800000003");
		final View button = find.findViewById(R.id.checknum_btn);
		button.performClick();
		// the code came: the button waits out its countdown
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !button.isClickable();
			}
		}, 5000));
		// The code is read from server state, where the server keeps what it sent for each number.
		String code = state().codes.get("13800000003");
		assertNotNull(code);

		// Prefixing x gives a code that cannot match.
		type(find, R.id.cheknum, "x" + code);
		find.confirm(null);
		String refused = awaitToast(5000);
		assertTrue(refused, refused.endsWith(",找回密码请求发送失败!"));
		assertFalse(find.isFinishing());

		type(find, R.id.cheknum, code);
		find.confirm(null);
		assertEquals("找回密码请求已经成功发送，请注意查收短信！", awaitToast(5000));
		assertTrue(find.isFinishing());

		// the text message holds the password, which logs in
		String sms = state().sms.get("13800000003");
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.account_input, "13800000003");
		// The password is the part of the text message after its first colon.
		type(login, R.id.pwd_input, sms.substring(sms.indexOf(':') + 1));
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(MainActivity.class.getName(), awaitStarted(5000).getComponent().getClassName());
		assertEquals("secret", DomicallPreference.getPasswd(login));
	}
}
