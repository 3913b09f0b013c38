/*
 * Checks the login screen's refusals and its success path against CallServer, with one account
 * created in setUp: empty fields, a wrong password and an invalid number are refused, the right
 * password opens MainActivity, and "forgot password" opens FindPasswd.
 */
package com.valvatro.call.start;

import static com.valvatro.call.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.login.ui.LoginActivity;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.more.ui.FindPasswd;
import com.elrara.call.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		freshApp();
		account("13800000002", "secret");
	}

	@Test
	public void emptyFieldAndWrongPasswordAreRefusedThenTheRightOneLogsIn() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		login.findViewById(R.id.login_btn).performClick();
		// Empty-field refusals are awaited only 1000 ms, while server answers get 5000 ms.
		assertEquals("请输入手机号", awaitToast(1000));

		type(login, R.id.account_input, "13800000002");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入密码", awaitToast(1000));

		type(login, R.id.pwd_input, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		String refused = awaitToast(5000);
		assertTrue(refused, refused.endsWith(",用户登录失败！"));
		// A refused login stores no account number.
		assertEquals("", DomicallPreference.getNum(login));

		type(login, R.id.pwd_input, "secret");
		login.findViewById(R.id.login_btn).performClick();
		Intent main = awaitStarted(5000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// After a fresh login the MainActivity intent carries isSettings true, and both number and
		// password are saved.
		assertTrue(main.getBooleanExtra("isSettings", false));
		assertEquals("13800000002", DomicallPreference.getNum(login));
		assertEquals("secret", DomicallPreference.getPasswd(login));
		assertTrue(login.isFinishing());
	}

	@Test
	public void invalidNumberIsRefusedAndForgotPasswordOpensRecovery() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		// Five digits are refused as not a valid phone number, even with a password filled in.
		type(login, R.id.account_input, "12345");
		type(login, R.id.pwd_input, "secret");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入合法的手机号", awaitToast(1000));

		// exper_btn is the button that opens FindPasswd.
		login.findViewById(R.id.exper_btn).performClick();
		assertEquals(FindPasswd.class.getName(), awaitStarted(1000).getComponent().getClassName());
	}
}
