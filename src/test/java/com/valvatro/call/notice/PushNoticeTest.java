package com.valvatro.call.notice;

import static com.valvatro.call.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.elrara.call.login.ui.LoginActivity;
import com.elrara.call.login.ui.WelcomeActivity;
import com.elrara.call.push.PushApplication;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {

	/** The user opens a push notice (JPush broadcasts it): the screen PushReceiver_ picks opens. */
	static Intent open() throws Exception {
		clearStarted();
		context().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		Intent opened = awaitStarted(2000);
		assertTrue(opened.getBooleanExtra("isShowPush", false));
		return opened;
	}

	@Test
	public void anOpenedPushNoticeLandsOnTheScreenPushReceiverPicks() throws Exception {
		freshApp();
		// nothing of the app alive: it starts from its welcome screen
		PushApplication.mStack.clear();
		assertEquals(WelcomeActivity.class.getName(), open().getComponent().getClassName());
		// the login screen on top (the application noted it): back to it
		launch(LoginActivity.class);
		assertEquals(LoginActivity.class.getName(), open().getComponent().getClassName());
	}
}
