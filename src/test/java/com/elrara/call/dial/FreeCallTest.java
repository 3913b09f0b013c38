/*
 * Drives free calls between two accounts, A and B, from start to finish. Each test creates both
 * accounts and switches the stored login between them to act as either phone. Requests go to the
 * server through RequestImpl_IM or the im helper, and the call screen is opened through
 * DialLogic.dial_free. Waits are Callable conditions polled by await, which read either the first
 * call in the server state or the screen's views. serverCall reads only index 0, so each test
 * relies on holding a single call there.
 */
package com.elrara.call.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;

import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.dial.ui.CallActivity_NetWork;
import com.elrara.call.dial.ui.DialActivity;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.server.model.InviteCallInfoModel;
import com.elrara.call.server.request.RequestImpl_IM;
import com.elrara.call.ui.R;
import com.valvatro.call.ServerTestSupport.Reply;
import com.valvatro.callserver.ServerState;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A free call between friends: the caller invites over the IM server; the friend answers there
 * and calls the caller back over SIP; the caller's screen takes that call; either side ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeCallTest extends DialTestSupport {

	/**
	 * A is the caller in most tests and B the friend. Both accounts are created in each test, with
	 * the passwords "pa" and "pb".
	 */
	private static final String A = "13800000030", B = "13800000031";

	/**
	 * Returns null instead of throwing when no call is recorded yet, so a condition polled before
	 * the invite arrives reads false.
	 */
	private static ServerState.Call serverCall() throws Exception {
		return state().calls.isEmpty() ? null : state().calls.get(0);
	}

	/**
	 * True when the first server call has the given status. The tests expect 0 after an invite, 1
	 * after an answer, 2 after a cancel, 3 after a hang-up and -1 after a refusal.
	 */
	private static Callable<Boolean> status(final int status) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return serverCall() != null && serverCall().status == status;
			}
		};
	}

	/**
	 * True once the call screen shows its time view, which the tests take to mean the call is
	 * connected.
	 */
	private static Callable<Boolean> talking(final ActivityController<CallActivity_NetWork> call) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return shown(call.get(), R.id.time);
			}
		};
	}

	private static Callable<Boolean> finishing(final ActivityController<CallActivity_NetWork> call) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return call.get().isFinishing();
			}
		};
	}

	/**
	 * Opens a DialActivity, has DialLogic dial a free call and opens the call screen from the
	 * intent that gets started. In these tests, callId -1 with incoming false is the caller's
	 * side, and the invite then appears on the server. A real call id with incoming true is the
	 * invited friend's side.
	 */
	private static ActivityController<CallActivity_NetWork> freeCall(String nick, String number,
			int callId, boolean incoming) throws Exception {
		DialLogic.getInstance().dial_free(launch(DialActivity.class), nick, number, "", callId,
				incoming);
		Intent intent = awaitStarted(3000);
		// The started intent must carry dial_type 1, or the test fails before any screen opens.
		assertEquals(1, intent.getIntExtra("dial_type", 0));
		return openCall(intent);
	}

	@Test
	public void callerInvitesTheFriendTakesItsCallBackAndEndsIt() throws Exception {
		freshCalls();
		account(A, "pa");
		account(B, "pb");
		storeLogin(A, "pa");
		ActivityController<CallActivity_NetWork> call = freeCall("nickB", B, -1, false);
		assertTrue(texts(call.get()).contains("nickB"));
		assertTrue(await(status(0))); // invited
		assertEquals(A, serverCall().from);
		assertEquals(B, serverCall().to);

		// Switching the stored login sends the next request as B. A's login is restored before the
		// callback, so the screen goes on acting for the caller.
		storeLogin(B, "pb"); // the friend's app answers
		Reply reply = new Reply();
		// The 1 after the call id is the answer value; the refusal test sends answer=-1 instead.
		RequestImpl_IM.answerCall(context(), reply.handler(), serverCall().id, 1, 0);
		assertTrue(reply.await().isSuccess());
		storeLogin(A, "pa");

		// The engine rings A with a call from B, and deliverCall hands it to the open call screen.
		engine().incomingCall(B); // and its phone calls back
		deliverCall(call);
		assertTrue(await(talking(call)));
		// Mute is checked through the platform AudioManager, so the button must reach the system
		// microphone.
		click(call.get(), R.id.call_outgoing_mute);
		assertTrue(context().getSystemService(AudioManager.class).isMicrophoneMute());

		click(call.get(), R.id.call_outgoing_hangup);
		assertTrue(await(status(3))); // ended, with its length
		assertTrue(await(finishing(call)));
	}

	@Test
	public void invitedFriendAnswersCallsBackAndHangsUp() throws Exception {
		freshCalls();
		account(A, "pa");
		account(B, "pb");
		storeLogin(A, "pa");
		Reply reply = new Reply();
		// B is invited straight through the request API, and the call id from the reply is the one
		// B's screen opens with.
		RequestImpl_IM.inviteCall(context(), reply.handler(), B);
		int callId = ((InviteCallInfoModel) reply.await()).getCallId();

		storeLogin(B, "pb"); // the invite notice opens B's call screen
		final ActivityController<CallActivity_NetWork> call = freeCall("nickA", A, callId, true);
		assertTrue(shown(call.get(), R.id.free_incall));
		assertTrue(texts(call.get()).contains("邀请您和他语音通话..."));
		pump(300); // registered

		// Answering sets the server status to 1 and switches B's screen to its outgoing layout,
		// because B then places the call.
		click(call.get(), R.id.call_free_answer);
		assertTrue(await(status(1)));
		assertTrue(shown(call.get(), R.id.free_outgoing));
		deliverCall(call); // B's call to A goes out; A's phone answers
		assertTrue(await(talking(call)));

		click(call.get(), R.id.call_outgoing_hangup);
		assertTrue(await(status(3)));
	}

	@Test
	public void theFriendsRefusalReachesTheCallerOverUdp() throws Exception {
		freshCalls();
		account(A, "pa");
		account(B, "pb");
		// MainActivity is brought online as A, and the refusal must reach A through it; it is torn
		// down at the end of the test.
		ActivityController<MainActivity> main = online(A, "pa");
		ActivityController<CallActivity_NetWork> call = freeCall("nickB", B, -1, false);
		assertTrue(await(status(0)));
		// B sends the raw request with answer=-1. A's screen must show the refusal toast within 10
		// seconds and then close.
		im(B, "pb", "answerCall.action?callId=" + serverCall().id + "&answer=-1&code=0");
		assertEquals("该用户拒绝本次邀请!", awaitToast(10000));
		assertTrue(await(finishing(call)));
		main.pause().stop().destroy();
	}

	@Test
	public void theCallersCancelClosesTheFriendsScreenOverUdp() throws Exception {
		freshCalls();
		account(A, "pa");
		account(B, "pb");
		ActivityController<MainActivity> main = online(B, "pb");
		// No DialLogic call is made on B's side here: A's invite alone must open B's call screen.
		im(A, "pa", "inviteCall.action?friend=" + B); // the invite notice opens the call screen
		ActivityController<CallActivity_NetWork> call = openCall(awaitStarted(10000));
		assertTrue(shown(call.get(), R.id.free_incall));
		// A cancels the call, which closes B's screen and leaves the server call at status 2.
		im(A, "pa", "cancelCall.action?callId=" + serverCall().id);
		assertTrue(await(finishing(call)));
		assertEquals(2, serverCall().status);
		main.pause().stop().destroy();
	}

	@Test
	public void refusedInviteIsRefusedOnTheServer() throws Exception {
		freshCalls();
		account(A, "pa");
		account(B, "pb");
		storeLogin(A, "pa");
		Reply reply = new Reply();
		RequestImpl_IM.inviteCall(context(), reply.handler(), B);
		int callId = ((InviteCallInfoModel) reply.await()).getCallId();
		storeLogin(B, "pb");
		ActivityController<CallActivity_NetWork> call = freeCall("nickA", A, callId, true);
		// Pressing hang-up on the incoming layout refuses the call, sets status -1 and closes the
		// screen.
		click(call.get(), R.id.call_free_hangup);
		assertTrue(await(status(-1)));
		assertTrue(await(finishing(call)));
	}
}
