/*
 * Drives the app's UDP notice path end to end under Robolectric. A logged-in MainActivity, or the
 * Service_Udp it started once it closes, subscribes to CallServer's UDP side. FRIEND's actions are
 * made as HTTP /im calls to CallServer, so the notices they cause travel back to ME over UDP. Each
 * test starts from freshApp with accounts ME and FRIEND, and tearDown clears the static isLogin
 * flag and closes whichever screen or service is still held. Checks poll with pumpUntil on shared
 * state: CallServer's per-client record (heartbeats, unacked, addr), the app's databases, sent
 * broadcasts and posted notifications.
 */
package com.valvatro.call.notice;

import static com.valvatro.call.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.db.MsgDBImpl;
import com.elrara.call.db.SearchFriendDBImpl;
import com.elrara.call.dial.ui.CallActivity;
import com.elrara.call.dial.ui.CallActivity_NetWork;
import com.elrara.call.login.ui.LoginActivity;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.patch.contact.ui.ChatActivity;
import com.elrara.call.patch.dial.ui.MsgRecordActivity;
import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.ui.NotifyReceiver;
import com.elrara.call.ui.R;
import com.elrara.call.ui.Service_Udp;
import com.valvatro.callserver.CallServer;
import com.valvatro.callserver.ServerState;
import com.valvatro.callserver.UdpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The UDP notices, from the running app (the main screen keeps the link; Service_Udp after it)
 * against the stand-in; what another account does comes over HTTP as from its own phone.
 */
@RunWith(RobolectricTestRunner.class)
public class UdpNoticeTest {

	/**
	 * Both accounts are created in setUp with the same password PW, which im() also sends for
	 * FRIEND.
	 */
	static final String ME = "13800000011", FRIEND = "13800000012", PW = "secret";

	/**
	 * Held so tearDown can close them; code that closes one itself sets the field to null so
	 * tearDown does not close it a second time.
	 */
	private ActivityController<MainActivity> main;
	private ServiceController<Service_Udp> service;

	@Before
	public void setUp() throws Exception {
		freshApp();
		account(ME, PW);
		// FRIEND gets a nickname so the notice and call tests can check that the app names the
		// sender by it.
		account(FRIEND, PW).nick = "阿明";
		closeLeftUdpLink();
	}

	@After
	public void tearDown() {
		// isLogin is static, so without this reset it would carry over into the next test in the
		// same runtime.
		MainActivity.isLogin = false;
		if (main != null) {
			// Runs the full close sequence so the screen's own teardown code runs, not just a
			// dropped reference.
			main.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
	}

	/** The stand-in's UDP side, as running. */
	static UdpServer udp() throws Exception {
		// Looked up on every call, so each poll reads the server's current client records.
		return CallServer.start().udp();
	}

	/** The main screen logged in as ME, once the stand-in answered its subscribe and heartbeat. */
	MainActivity online() throws Exception {
		// Credentials are saved before setup so MainActivity finds them and logs in on its own.
		storeLogin(ME, PW);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		awaitOnline();
		return main.get();
	}

	static void awaitOnline() throws Exception {
		// Polls up to 20000 ms until the server holds a client record for ME with at least one
		// heartbeat, meaning the subscribe was answered and the app moved on to heartbeats.
		assertTrue("subscribed, with a heartbeat", pumpUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				UdpServer.Client c = udp().client(ME);
				return c != null && c.heartbeats > 0;
			}
		}, 20000));
		// the pull that follows the subscribe is answered
		pump(500);
	}

	static void await(String what, Callable<Boolean> condition) throws Exception {
		// A 10000 ms limit, shorter than awaitOnline's; the what text names the condition in a
		// failure.
		assertTrue(what, pumpUntil(condition, 10000));
	}

	static void friends(String a, String b) throws Exception {
		// Writes a relation with status 1 from a to b straight into server state, with no request
		// round; tests that send messages or invites call this before online().
		ServerState.Relation rel = new ServerState.Relation();
		rel.id = state().id();
		rel.from = a;
		rel.to = b;
		rel.status = 1;
		state().relations.add(rel);
	}

	/** What another account does on its own phone: an /im action at the stand-in. */
	static JSONObject im(String account, String action, String params) throws Exception {
		// A plain HTTP GET to the server's /im endpoint, so the action arrives as if from another
		// client, not through the app under test. params must already be URL-encoded, which is why
		// message texts go through enc.
		InputStream in = new URL("http://127.0.0.1:" + CallServer.HTTP_PORT + "/im/" + action
				+ ".action?agent=call&account=" + account + "&password=" + PW + "&" + params).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads to end of stream before decoding, so multi-byte UTF-8 characters in the reply are
		// never split.
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		in.close();
		JSONObject reply = new JSONObject(out.toString("UTF-8"));
		// Fails with the whole reply when success is false, so callers can read module fields
		// without checking.
		assertTrue(reply.toString(), reply.getBoolean("success"));
		return reply;
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	static Notification notice(int id) {
		NotificationManager nm = (NotificationManager) context().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// The shadowed NotificationManager returns null when nothing was posted under this id,
		// which the await conditions use as a not-yet check.
		return shadowOf(nm).getNotification(id);
	}

	@Test
	public void subscribesAfterLoginAndItsHeartbeatKeepsItOnline() throws Exception {
		online();
		UdpServer.Client c = udp().client(ME);
		// the app keeps the session of the subscribe reply and sends it with each heartbeat
		assertEquals(c.sessionId, SettingPreference.getSessionId(context()));
		assertTrue(state().account(ME).online > 0);
	}

	@Test
	public void friendRequestFromAnotherAccountArrivesAsANoticeOfTheFriendSearch() throws Exception {
		online();
		// addFriend needs no existing relation. The wait covers storage, acknowledgement (unacked
		// empty) and the NOTIFY_ACTION_ADDFRIEND broadcast together, since each can finish at a
		// different moment.
		im(FRIEND, "addFriend", "friend=" + ME + "&msg=" + enc("我是阿明"));
		await("request stored, acknowledged and told", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return SearchFriendDBImpl.getInstance(context()).getSearchFriendInfoByAccount(FRIEND) != null
						&& udp().client(ME).unacked.isEmpty() && broadcast(NotifyReceiver.NOTIFY_ACTION_ADDFRIEND) != null;
			}
		});
		// Exactly one unread request: the notice was stored once.
		assertEquals(1, SearchFriendDBImpl.getInstance(context()).getUnCount());
		Intent shown = broadcast(NotifyReceiver.NOTIFY_ACTION_ADDFRIEND);
		// The broadcast carries the request as a serialized AddFriendInfoModel holding the message
		// text and FRIEND's nickname.
		AddFriendInfoModel request = (AddFriendInfoModel) shown.getSerializableExtra(NotifyReceiver.EXTERA_DATA);
		assertEquals("我是阿明", request.getMsg());
		assertEquals("阿明", request.getName());
	}

	@Test
	public void messageFromAFriendIsStoredAndShownAsANoticeThatOpensTheMessages() throws Exception {
		friends(FRIEND, ME);
		online();
		im(FRIEND, "sendMsg", "friend=" + ME + "&type=1&content=" + enc("晚上一起吃饭"));
		await("message stored and acknowledged", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Checks that the count is exactly 1, not just at least 1, and that the
				// notification is posted.
				return MsgDBImpl.getInstance(context()).getUnreadCount(FRIEND) == 1
						&& udp().client(ME).unacked.isEmpty() && notice(NotifyReceiver.MSG_RECEIVER_NOTIFY) != null;
			}
		});
		Notification n = notice(NotifyReceiver.MSG_RECEIVER_NOTIFY);
		assertEquals("阿明发来一条消息", n.tickerText.toString());
		// The notification's PendingIntent is unwrapped through its shadow to read the Intent it
		// would start.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra(NotifyReceiver.EXTERA_FROM_MSG, false));

		// the main screen (single task) gets it and shows the records slot's messages
		main.newIntent(open);
		// The current tab is an ActivityGroup whose own current activity is the message records
		// screen; reaching it needs the real ActivityGroup code to run.
		final Activity msgs = ((ActivityGroup) main.get().getCurrentActivity()).getCurrentActivity();
		assertTrue(msgs instanceof MsgRecordActivity);
		await("the conversation listed", new Callable<Boolean>() {
			public Boolean call() {
				// Read again on each poll, since the list may fill after newIntent returns.
				return texts(msgs).contains("阿明") && texts(msgs).contains("晚上一起吃饭");
			}
		});
	}

	@Test
	public void afterTheNetworkDropsAndReturnsTheMainScreenSubscribesAgainAndNoticesCome() throws Exception {
		friends(FRIEND, ME);
		online();
		ConnectivityManager cm = context().getSystemService(ConnectivityManager.class);
		// The NetworkInfo is kept so the same object can be restored. Each change is followed by
		// CONNECTIVITY_ACTION so the app's receiver sees it.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// the network goes away (the screen drops its link) and comes back
		shadowOf(cm).setActiveNetworkInfo(null);
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		pump(500);
		// Captured after the drop, so a later count above it proves a fresh subscribe and
		// heartbeat on a reopened link.
		final int heartbeats = udp().client(ME).heartbeats;
		shadowOf(cm).setActiveNetworkInfo(network);
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// the link is opened again and subscribes (a pending retry may put it 30 s out)
		assertTrue("subscribed again, with a heartbeat", pumpUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return udp().client(ME).heartbeats > heartbeats;
			}
		}, 20000));
		pump(500);
		// Sent only once the new link is up, so its notice has to come over the reopened link.
		im(FRIEND, "sendMsg", "friend=" + ME + "&type=1&content=" + enc("网络回来了"));
		await("message stored, acknowledged and shown", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return MsgDBImpl.getInstance(context()).getUnreadCount(FRIEND) == 1
						&& udp().client(ME).unacked.isEmpty() && notice(NotifyReceiver.MSG_RECEIVER_NOTIFY) != null;
			}
		});
	}

	@Test
	public void aSecondLoginOfTheSameAccountElsewhereLogsThisOneOut() throws Exception {
		final MainActivity screen = online();
		// Port 0 lets the system choose a free local port; a raw JSON subscribe with ME's
		// credentials is then sent to UdpServer.UDP_PORT, as a second phone would send it.
		DatagramSocket elsewhere = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		try {
			byte[] subscribe = new JSONObject().put("packettype", 2).put("account", ME)
					.put("password", PW).toString().getBytes("UTF-8");
			elsewhere.send(new DatagramPacket(subscribe, subscribe.length,
					new InetSocketAddress("127.0.0.1", UdpServer.UDP_PORT)));
			await("logged out", new Callable<Boolean>() {
				public Boolean call() {
					return screen.isFinishing();
				}
			});
			// The server now records ME at this socket's address, so the second login replaced the
			// first.
			assertEquals(elsewhere.getLocalSocketAddress(), udp().client(ME).addr);
		} finally {
			// Closed in finally so a failed wait does not leave the port bound for later tests.
			elsewhere.close();
		}
		assertEquals(LoginActivity.class.getName(), awaitStarted(1000).getComponent().getClassName());
		assertFalse(MainActivity.isLogin);
		// After logout the stored password is empty, but the account number is kept.
		assertEquals("", DomicallPreference.getPasswd(context()));
		assertEquals(ME, DomicallPreference.getNum(context()));
	}

	/** The main screen closes still logged in: the Service_Udp it starts keeps the link. */
	void serviceOnly() throws Exception {
		// Read before the screen closes, so the service's own subscribe shows as a higher count.
		final int heartbeats = udp().client(ME).heartbeats;
		main.pause().stop().destroy();
		main = null;
		Intent started;
		// Precondition: the closed screen started Service_Udp. Services started before it are
		// skipped in the order they were started.
		do { // the contacts service it bound comes first
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!Service_Udp.class.getName().equals(started.getComponent().getClassName()));
		// Built from that very intent, so the service gets the extras the screen put in it, such
		// as the icon checked in the notice test. startCommand is called with flags 0 and startId
		// 1.
		service = Robolectric.buildService(Service_Udp.class, started).create().startCommand(0, 1);
		await("the service subscribed", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return udp().client(ME).heartbeats > heartbeats;
			}
		});
		// the pull that follows its subscribe is answered (the service drops what it brings), so
		// it takes no message that the test sends after
		pump(500);
	}

	@Test
	public void afterTheMainScreenClosesService_UdpKeepsTheNoticesComing() throws Exception {
		online();
		serviceOnly();
		// The wait covers storage, acknowledgement and the broadcast together.
		im(FRIEND, "addFriend", "friend=" + ME + "&msg=hi");
		await("request stored, acknowledged and shown", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return SearchFriendDBImpl.getInstance(context()).getSearchFriendInfoByAccount(FRIEND) != null
						&& udp().client(ME).unacked.isEmpty()
						&& broadcast(NotifyReceiver.NOTIFY_ACTION_ADDFRIEND) != null;
			}
		});
		// the notice carries the app's icon that the main screen handed the service
		assertEquals(R.drawable.login_logo_new1, broadcast(NotifyReceiver.NOTIFY_ACTION_ADDFRIEND)
				.getIntExtra(NotifyReceiver.EXTERA_RES_ID, -1));
	}

	@Test
	public void aFriendsInviteToAFreeCallOpensTheIncomingCallScreen() throws Exception {
		friends(FRIEND, ME);
		CallActivity.isCall = false; // no call going on (an earlier test's call screen may be left)
		online();
		// Clears recorded starts, so awaitStarted returns the call screen and not an activity
		// started while going online.
		clearStarted();
		// The reply's module holds the callId the server assigned; the incoming-call intent must
		// carry the same id.
		int callId = im(FRIEND, "inviteCall", "friend=" + ME).getJSONObject("module").getInt("callId");
		Intent call = awaitStarted(10000);
		assertEquals(CallActivity_NetWork.class.getName(), call.getComponent().getClassName());
		assertTrue(call.getBooleanExtra("isincomingcall", false));
		assertEquals(FRIEND, call.getStringExtra("phoneNum"));
		assertEquals("阿明", call.getStringExtra("nickName"));
		assertEquals(callId, call.getIntExtra("callId", -1));
	}

	static String longText() {
		StringBuilder text = new StringBuilder();
		// Appends a 12-character sentence until the length reaches 500, which takes 42 rounds: 504
		// characters, 1512 bytes in UTF-8. Each call builds the same text, so the chat test can
		// compare against a fresh call.
		while (text.length() < 500) {
			text.append("今天的会议改到下午三点。");
		}
		return text.toString();
	}

	@Test
	public void aMessageTooLongForOneDatagramIsPulled() throws Exception {
		friends(FRIEND, ME);
		online();
		im(FRIEND, "sendMsg", "friend=" + ME + "&type=1&content=" + enc(longText()));
		// Unlike the short-message tests, this wait leaves out unacked; what counts is that the
		// whole message is stored exactly once and shown.
		await("pulled, stored and shown", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return MsgDBImpl.getInstance(context()).getUnreadCount(FRIEND) == 1
						&& notice(NotifyReceiver.MSG_RECEIVER_NOTIFY) != null;
			}
		});
	}

	@Test
	public void aLongMessageWhileOnlyTheServiceRunsShowsWholeAndOnceInTheChatWhenTheAppOpens() throws Exception {
		friends(FRIEND, ME);
		online();
		serviceOnly();
		im(FRIEND, "sendMsg", "friend=" + ME + "&type=1&content=" + enc(longText()));
		await("the pull notice acknowledged and shown", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// While only the service runs, the wait covers just acknowledgement and the
				// notification; nothing is stored.
				return udp().client(ME).unacked.isEmpty() && notice(NotifyReceiver.MSG_RECEIVER_NOTIFY) != null;
			}
		});
		// it names the sender
		assertEquals("阿明发来一条消息", notice(NotifyReceiver.MSG_RECEIVER_NOTIFY).tickerText.toString());
		// the pull notice is no message: nothing is stored for it
		assertEquals(0, MsgDBImpl.getInstance(context()).getUnreadCount(FRIEND));

		// the app is opened: its main screen stops the service and pulls
		service.destroy();
		// Cleared so tearDown does not destroy the service again. online() then logs in afresh,
		// and its pull stores the message.
		service = null;
		online();
		await("pulled and stored", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return MsgDBImpl.getInstance(context()).getUnreadCount(FRIEND) == 1;
			}
		});
		// The chat is opened for FRIEND with an empty image extra.
		ChatActivity chat = launch(ChatActivity.class, new Intent(context(), ChatActivity.class)
				.putExtra("account", FRIEND).putExtra("nickname", "阿明").putExtra("image", ""));
		final ListView log = (ListView) chat.findViewById(com.elrara.call.patch.R.id.chat_log);
		await("the chat shows it", new Callable<Boolean>() {
			public Boolean call() {
				return log.getChildCount() > 0;
			}
		});
		// One row only: the message appears once, even though the service saw its notice and the
		// screen pulled it.
		assertEquals(1, log.getAdapter().getCount());
		// The row's text equals the whole longText, so nothing was cut.
		assertEquals(longText(), ((TextView) log.getChildAt(0).findViewById(
				com.elrara.call.patch.R.id.from_msg)).getText().toString());
	}

	@Test
	public void aMessageSentWhileTheAppSubscribesIsStoredOnce() throws Exception {
		friends(FRIEND, ME);
		// a slow network: the app's requests wait, so the pull that follows its subscribe comes late
		final List<Runnable> held = new ArrayList<Runnable>();
		// Each AsyncTask request the app submits is only queued in held and does not run until the
		// test runs it below; the list is locked while it is filled and read.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable request) {
				synchronized (held) {
					held.add(request);
				}
			}
		});
		online();
		im(FRIEND, "sendMsg", "friend=" + ME + "&type=1&content=" + enc("我到楼下了"));
		// The notice has gone out and is not yet acknowledged, while the held pull has not run.
		assertFalse("its notice is out", udp().client(ME).unacked.isEmpty());
		// the pull reaches the stand-in before the app stored and acknowledged the notice
		synchronized (held) {
			// Runs the held requests on the test thread, so the pull reaches the server before the
			// notice is stored.
			for (Runnable request : held) {
				request.run();
			}
		}
		// Undoes the override, so later app requests run as usual.
		ShadowPausedAsyncTask.overrideExecutor(null);
		await("stored and acknowledged", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return MsgDBImpl.getInstance(context()).getUnreadCount(FRIEND) > 0
						&& udp().client(ME).unacked.isEmpty();
			}
		});
		// A further 500 ms gives a late duplicate time to arrive; the count must still be exactly
		// 1.
		pump(500);
		assertEquals(1, MsgDBImpl.getInstance(context()).getUnreadCount(FRIEND));
	}
}
