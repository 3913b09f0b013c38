package com.valvatro.call.notice;

import static com.valvatro.call.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elrara.call.login.ui.LoginActivity;
import com.elrara.call.login.ui.WelcomeActivity;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.patch.dial.ui.MsgRecordActivity;
import com.elrara.call.patch.dial.ui.RecordLogsActivity;
import com.elrara.call.push.PushApplication;
import com.elrara.call.search.ui.SearchInfoActivity;
import com.elrara.call.search.ui.SearchInfoReadActivity;
import com.elrara.call.server.model.NewInfoModel;
import com.valvatro.call.R;
import com.valvatro.callserver.ServerState;

import cn.jpush.android.api.JPushInterface;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

	/** A news item the stand-in holds, as its back office would put it there. */
	static void news(String title, String content) throws Exception {
		ServerState.Entry e = new ServerState.Entry();
		e.title = title;
		e.content = content;
		e.image = "";
		e.time = "" + state().now();
		state().news.add(e);
	}

	static String title(ListAdapter rows, int i) {
		return ((NewInfoModel.NewList) rows.getItem(i)).getTitle();
	}

	@Test
	public void newsComeAfterLoginAndAtAPushToTheMessagesAndTheNewsScreen() throws Exception {
		freshApp();
		account(UdpNoticeTest.ME, UdpNoticeTest.PW);
		news("停机维护通知", "<p>周六凌晨维护</p>");
		news("新资费上线", "<p>国内通话每分钟一角</p>");
		storeLogin(UdpNoticeTest.ME, UdpNoticeTest.PW);
		closeLeftUdpLink();
		MainActivity main = launch(MainActivity.class);
		// its pull, which reloads the messages list too, is answered
		UdpNoticeTest.awaitOnline();
		RecordLogsActivity records = (RecordLogsActivity) main.getCurrentActivity();
		records.findViewById(R.id.dial_msg_choose).performClick();
		final MsgRecordActivity msgs = (MsgRecordActivity) records.getCurrentActivity();
		// the messages list: the news row, the newest title and the unread count
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(msgs).contains("新资费上线") && texts(msgs).contains("2");
			}
		}, 5000));
		clearStarted();
		final ListView rows = (ListView) msgs.findViewById(R.id.msg_record_list);
		rows.getChildAt(0).findViewById(R.id.calllog_item_relative).performClick();
		Intent opened = awaitStarted(1000);
		assertEquals(SearchInfoActivity.class.getName(), opened.getComponent().getClassName());
		ActivityController<SearchInfoActivity> screen = Robolectric.buildActivity(
				SearchInfoActivity.class, opened).setup();
		Activity info = screen.get();
		pump(300);
		final ListView list = (ListView) info.findViewById(R.id.value);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("新资费上线", title(list.getAdapter(), 0));
		assertEquals("停机维护通知", title(list.getAdapter(), 1));
		list.getAdapter().getView(1, null, list).findViewById(R.id.name).performClick();
		Intent read = awaitStarted(1000);
		assertEquals(SearchInfoReadActivity.class.getName(), read.getComponent().getClassName());
		Activity page = follow(read);
		assertTrue(texts(page).contains("停机维护通知"));
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadData().data.endsWith("<p>周六凌晨维护</p>"));

		// a third one and a push (JPush's custom message): the open news screen shows it first
		news("话费返还活动", "<p>充一百返二十</p>");
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_TITLE, "话费返还活动");
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "充一百返二十");
		context().sendBroadcast(push);
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		}, 5000));
		assertEquals("话费返还活动", title(list.getAdapter(), 0));

		// the news screen is left: the messages list's news row shows no unread count
		screen.pause().stop().destroy();
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildAt(0).findViewById(R.id.count).getVisibility() != View.VISIBLE;
			}
		}, 5000));
	}
}
