/*
 * Tests calls through the SIP engine that engine() returns. One test dials out with dial mode 4;
 * in the other, an incoming call opens the call screen while the main screen is online. Each test
 * follows the session by its call id through engine().getCallInfo, and follows the screen through
 * its time view. The one call_call button answers a ringing call and hangs up a live one.
 */
package com.elrara.call.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.dial.ui.CallActivity;
import com.elrara.call.dial.ui.CallActivity_NetWork;
import com.elrara.call.dial.ui.DialActivity;
import com.elrara.call.ui.R;
import com.normetix.api.SipCallSession;
import com.valvatro.call.PhoneProviders;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Calls over the SIP engine (its stand-in): dial mode 4 places the call from the call screen;
 * an incoming call while the main screen shows opens the screen to answer it.
 */
@RunWith(RobolectricTestRunner.class)
public class SipCallTest extends DialTestSupport {

	/**
	 * True once the engine knows the call id and reports the given invite state; missing info
	 * reads as false while the call is still being set up.
	 */
	private static Callable<Boolean> state(final int callId, final int state) {
		return new Callable<Boolean>() {
			public Boolean call() {
				SipCallSession s = engine().getCallInfo(callId);
				return s != null && s.getCallState() == state;
			}
		};
	}

	@Test
	public void outgoingCallRegistersRingsIsAnsweredAndHungUp() throws Exception {
		freshCalls();
		storeLogin("13800000020", "pw");
		// With dial mode 4, the dial button starts the network call screen with type 4, which the
		// next assert checks.
		DomicallPreference.setDialMode(context(), 4);
		DialActivity dial = launch(DialActivity.class);
		// The number is set directly on the activity instead of being typed on the digit keys.
		dial.setValue("13900000001");
		click(dial, R.id.dial);
		Intent intent = awaitStarted(3000);
		assertEquals(4, intent.getIntExtra("type", -1));
		final ActivityController<CallActivity_NetWork> call = openCall(intent);
		assertTrue(texts(call.get()).contains("13900000001"));

		Intent incall = deliverCall(call); // registered, then the call went out
		SipCallSession session = incall.getParcelableExtra("call_info");
		// The remote contact holds the dialled number unchanged, at host 127.0.0.1.
		assertEquals("<sip:13900000001@127.0.0.1>", session.getRemoteContact());
		assertTrue(await(state(session.getCallId(), SipCallSession.InvState.CONFIRMED)));
		// Once the call is live, the time view shows and the tips view is hidden.
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return shown(call.get(), R.id.time) && !shown(call.get(), R.id.tips);
			}
		}));

		// Clicks the mute and speaker rows together; both must take effect in the platform
		// AudioManager.
		click(call.get(), R.id.call_mues_linear, R.id.call_voice_linear);
		AudioManager audio = context().getSystemService(AudioManager.class);
		assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn());

		// Hang-up acts at once, so the engine state and isFinishing are checked without waiting.
		click(call.get(), R.id.call_call);
		assertEquals(SipCallSession.InvState.DISCONNECTED, engine().getCallInfo(session.getCallId())
				.getCallState());
		assertTrue(call.get().isFinishing());
		// Destroying the screen must unregister the engine and clear the static
		// CallActivity.isCall flag.
		call.destroy();
		assertFalse(engine().isRegistered());
		assertFalse(CallActivity.isCall);
	}

	@Test
	public void incomingCallOnTheMainScreenOpensTheCallScreenAndIsAnswered() throws Exception {
		freshCalls();
		account("13800000021", "pw");
		// The caller is stored as a phone contact, so the screen shows that contact's name instead
		// of the number.
		PhoneProviders.addContact("王五", "13700000005");
		online("13800000021", "pw"); // its screens start the engine (stopOrstartSip)
		// Registration happens in the background, so the test waits for it before ringing.
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return engine().isRegistered();
			}
		}));

		SipCallSession ringing = engine().incomingCall("13700000005");
		Intent intent = awaitStarted(3000);
		// Only an intent flagged isincomingcall opens the screen in answering mode.
		assertTrue(intent.getBooleanExtra("isincomingcall", false));
		final ActivityController<CallActivity_NetWork> call = openCall(intent);
		assertTrue(texts(call.get()).toString(), texts(call.get()).contains("王五"));

		click(call.get(), R.id.call_call); // answers
		// Answering moves the ringing session to CONFIRMED, and the time view then appears.
		assertTrue(await(state(ringing.getCallId(), SipCallSession.InvState.CONFIRMED)));
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return shown(call.get(), R.id.time);
			}
		}));
		click(call.get(), R.id.call_call); // hangs up
		assertEquals(SipCallSession.InvState.DISCONNECTED, engine().getCallInfo(ringing.getCallId())
				.getCallState());
		assertTrue(call.get().isFinishing());
	}
}
