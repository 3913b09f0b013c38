package com.normetix.service.util;

import android.content.Context;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.server.task.Constants;

/**
 * The SIP account of the logged-in user, as the SIP engine registers it: the account number and
 * password of the login on the sipip server.
 */
public class ConstantUtil {

	/** The engine's id of the one account it keeps. */
	public static final long ACCOUNT_ID = 1;

	public static class SipAccount {
		public long id;
		public String username;
		public String password;
		public String domain;
	}

	/**
	 * Built from the stored login; the username is "" while nobody is logged in.
	 */
	public static SipAccount buildAccount(Context mContext) {
		SipAccount account = new SipAccount();
		account.id = ACCOUNT_ID;
		account.username = DomicallPreference.getNum(mContext);
		account.password = DomicallPreference.getPasswd(mContext);
		account.domain = Constants.getBaseSipUrl(mContext);
		return account;
	}
}
