/*
 * Dials from the pad with money on the account and checks the callback end to end: the intent
 * type, the record on the server, the proximity lock on the call screen, closing when the network
 * drops, closing after a wait, and a refusal for no balance.
 */
package com.elrara.call.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.elrara.call.dial.ui.CallActivity;
import com.elrara.call.dial.ui.CallActivity_NetWork;
import com.elrara.call.dial.ui.DialActivity;
import com.elrara.call.ui.R;
import com.valvatro.callserver.ServerState;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * A number dialled on the dial pad with a mobile network goes out as a callback call (type 0):
 * the server calls both ends and keeps the call record.
 */
@RunWith(RobolectricTestRunner.class)
public class CallbackCallTest extends DialTestSupport {

	/**
	 * Shared by the first test and proximity(); it is set before the call screen is built.
	 */
	private static Sensor sensor;

	/**
	 * Sets the number, presses dial, and expects the started intent to name CallActivity with type
	 * 0 within 3 s, then builds the call screen from that same intent.
	 */
	private ActivityController<CallActivity_NetWork> dialFromPad(String number) throws Exception {
		final DialActivity dial = launch(DialActivity.class);
		dial.setValue(number);
		click(dial, R.id.dial);
		Intent intent = awaitStarted(3000);
		assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("type", -1));
		return openCall(intent);
	}

	private static SensorEvent proximity(float cm) {
		// One value, the distance in cm; with the maximum range set to 5, 0 reads as near and 5 as
		// far.
		return SensorEventBuilder.newBuilder(sensor, new float[] { cm }).build();
	}

	private static Callable<Boolean> recorded(final String account) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// True once the server holds any call record for the caller's account.
				return state().callRecords(account).size() > 0;
			}
		};
	}

	@Test
	public void callbackIsRecordedByTheServerAndTheCallListedWhenTheScreenEnds() throws Exception {
		freshCalls();
		sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// Added to the sensor manager with a 5 cm range before dialling, so it exists when the
		// call screen starts.
		shadowOf(sensor).setMaximumRange(5f);
		shadowOf(context().getSystemService(SensorManager.class)).addSensor(sensor);
		account("13800000010", "pw").money = 10;
		storeLogin("13800000010", "pw");
		ActivityController<CallActivity_NetWork> call = dialFromPad("13900000099");
		assertTrue(await(recorded("13800000010")));
		ServerState.CallRecord record = state().callRecords("13800000010").get(0);
		assertEquals("13900000099", record.callee);
		assertTrue(texts(call.get()).contains("13900000099"));
		assertTrue(texts(call.get()).contains("正在呼叫…"));
		assertTrue(CallActivity.isCall);

		// held to the ear, the screen locks; taken away, it shows again
		SensorManager sensors = context().getSystemService(SensorManager.class);
		assertTrue(shown(call.get(), R.id.num) && !shown(call.get(), R.id.lockscreen));
		shadowOf(sensors).sendSensorEventToListeners(proximity(0f));
		// pump lets the main looper handle the sensor event before the lock view is checked.
		pump(50);
		assertTrue(shown(call.get(), R.id.lockscreen));
		shadowOf(sensors).sendSensorEventToListeners(proximity(5f));
		pump(50);
		assertFalse(shown(call.get(), R.id.lockscreen));

		// the network goes away: the call is written to the call log and the screen closes
		shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		pump(200);
		assertTrue(call.get().isFinishing());
		// isCall is expected to be cleared by destroying the screen.
		call.destroy();
		assertFalse(CallActivity.isCall);

		DialActivity dial = launch(DialActivity.class);
		ListView records = (ListView) dial.findViewById(R.id.dial_record_list);
		// One row, the outgoing call, now shows on the dial pad.
		assertEquals(1, rows(records));
		List<String> texts = texts(dial);
		assertTrue(texts.toString(), texts.contains("13900000099") && texts.contains("已拨电话"));
	}

	@Test
	public void callbackScreenClosesItselfOrOnARefusal() throws Exception {
		freshCalls();
		account("13800000011", "pw").money = 10;
		account("13800000012", "pw");
		storeLogin("13800000011", "pw");
		ActivityController<CallActivity_NetWork> call = dialFromPad("13900000098");
		assertTrue(await(recorded("13800000011")));
		// 46 seconds of looper time pass with no answer, and the screen is expected to have closed
		// itself.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
		assertTrue(call.get().isFinishing());
		call.destroy();

		// The second account never got money, so the server refuses: a balance toast shows and no
		// record is kept.
		storeLogin("13800000012", "pw"); // no money: refused
		call = dialFromPad("13900000097");
		assertEquals("余额不足,", awaitToast(8000));
		assertTrue(call.get().isFinishing());
		assertEquals(0, state().callRecords("13800000012").size());
	}
}
