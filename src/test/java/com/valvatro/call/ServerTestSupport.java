package com.valvatro.call;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.parse.ResultHandler;
import com.elrara.call.server.parse.ResultHandlerInter;
import com.valvatro.callserver.CallServer;
import com.valvatro.callserver.ServerState;

import java.lang.ref.WeakReference;

import org.robolectric.RuntimeEnvironment;

/**
 * For tests that talk to the server stand-in (stubs/server): start it (once per JVM) with a
 * fresh state, make accounts, stand in for the payment side (cards, paid orders: test-only), and
 * wait for a reply as the app receives it (ResultHandler, ResultParse).
 */
public class ServerTestSupport {

	/** The running stand-in, reset to an empty state. Call it first in each test. */
	public static CallServer server() throws Exception {
		CallServer server = CallServer.start();
		server.reset();
		return server;
	}

	public static ServerState state() throws Exception {
		return CallServer.start().state();
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** An account the stand-in knows, as if registered. */
	public static ServerState.Account account(String number, String password) throws Exception {
		ServerState.Account a = new ServerState.Account();
		a.account = number;
		a.password = password;
		a.nick = "nick" + number.substring(number.length() - 4);
		state().accounts.put(number, a);
		return a;
	}

	/** A prepaid card of money that the stand-in will accept once (the default refuses all). */
	public static void addCard(String pin, String password, double money) throws Exception {
		ServerState.Card card = new ServerState.Card();
		card.pin = pin;
		card.password = password;
		card.money = money;
		state().cards.put(pin, card);
	}

	/** The payment of an order was made (the payment side's notice). */
	public static void setPaid(String outid) throws Exception {
		state().orders.get(outid).paid = true;
	}

	/** Collects the model the app's ResultHandler hands on. */
	public static class Reply implements ResultHandlerInter {
		public BaseInfoModel model;

		public void handleMessageInter(BaseInfoModel model) {
			this.model = model;
		}

		/** A handler as the app's requests take it; the reply is parsed into model. */
		public ResultHandler handler() {
			model = null;
			return new ResultHandler(new WeakReference<Context>(context()), this);
		}

		/** Runs the main looper until the reply came (at most 15 s), and returns it. */
		@SuppressWarnings("unchecked")
		public <T extends BaseInfoModel> T await() throws InterruptedException {
			long end = System.currentTimeMillis() + 15000;
			while (model == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (model == null) {
					Thread.sleep(5);
				}
			}
			assertNotNull("no reply from the server stand-in", model);
			return (T) model;
		}
	}
}
