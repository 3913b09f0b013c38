package com.valvatro.call.friends;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.contact.logic.MessageLogic;
import com.elrara.call.db.FriendDBImpl;
import com.elrara.call.db.MsgDBImpl;
import com.elrara.call.db.SearchFriendDBImpl;
import com.elrara.call.db.SettingDBImpl;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.PullDataInfoModel;
import com.elrara.call.server.parse.ResultHandlerInter;
import com.elrara.call.server.request.RequestImpl_IM;
import com.valvatro.call.AppTestSupport;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * For the friends and chat tests: two accounts on the stand-in, the app logged in as one of them
 * (its IM databases are per account, as MainActivity's close on logout leaves them), and the
 * pull of messages and friend requests that the UDP service does after subscribing.
 */
public class FriendsTestSupport extends AppTestSupport {
	public static final String A = "13900000001";
	public static final String B = "13900000002";
	public static final String PW = "secret";

	/** The stand-in, empty, with accounts A and B; the app logged in as A. */
	public static void twoAccounts() throws Exception {
		freshApp();
		account(A, PW).nick = "Alice";
		account(B, PW).nick = "Bob";
		loginAs(A);
	}

	/** The app as the given account: its stored login and its own IM databases. */
	public static void loginAs(String number) {
		MsgDBImpl.getInstance(context()).closeDB();
		FriendDBImpl.getInstance(context()).closeDB();
		SearchFriendDBImpl.getInstance(context()).closeDB();
		SettingDBImpl.getInstance(context()).closeDB();
		storeLogin(number, PW);
	}

	/** Pulls what came for the logged-in account since the last pull, through MessageLogic. */
	public static void pull() throws Exception {
		final boolean[] done = new boolean[1];
		ResultHandlerInter listener = new ResultHandlerInter() {
			public void handleMessageInter(BaseInfoModel model) {
				done[0] |= model instanceof PullDataInfoModel;
			}
		};
		MessageLogic.getInstance().addResultHandlerInter(listener);
		try {
			RequestImpl_IM.getPullData(context(), MessageLogic.getInstance().getHandler(context()),
					DomicallPreference.getNum(context()), PW,
					SettingPreference.getTimeStamp_addfriend(context()),
					SettingPreference.getTimeStamp_msg(context()));
			assertTrue("no pull reply", pumpUntil(new Callable<Boolean>() {
				public Boolean call() {
					return done[0];
				}
			}, 10000));
		} finally {
			MessageLogic.getInstance().removeResultHandlerInter(listener);
		}
	}

	public static void until(String what, Callable<Boolean> condition) throws Exception {
		assertTrue(what, pumpUntil(condition, 10000));
	}
}
