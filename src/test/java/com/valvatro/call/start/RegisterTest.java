package com.valvatro.call.start;

import static com.valvatro.call.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import com.elrara.call.login.ui.RegisterActivity;
import com.elrara.call.ui.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registersWithTheCodeTheServerSent() throws Exception {
		freshApp();
		final RegisterActivity register = launch(RegisterActivity.class);
		// the stand-in's settings ask for a code: its row shows
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return register.findViewById(R.id.linearLayout_code).getVisibility() == View.VISIBLE;
			}
		}, 5000));
		type(register, R.id.register_phone, "13800000005");
		register.getCheck(register.findViewById(R.id.checknum_btn));
		final View button = register.findViewById(R.id.checknum_btn);
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !button.isClickable();
			}
		}, 5000));
		String code = state().codes.get("13800000005");

		type(register, R.id.register_paswd, "pw5");
		type(register, R.id.register_retry_paswd, "pw5");
		register.confirm(null);
		assertEquals("请输入验证码！", awaitToast(1000));

		type(register, R.id.cheknum, code);
		type(register, R.id.register_retry_paswd, "other");
		register.confirm(null);
		assertEquals("请输确保两次密码一致！", awaitToast(1000));

		type(register, R.id.register_retry_paswd, "pw5");
		register.confirm(null);
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return register.isFinishing();
			}
		}, 5000));
		assertEquals("pw5", state().accounts.get("13800000005").password);
	}
}
