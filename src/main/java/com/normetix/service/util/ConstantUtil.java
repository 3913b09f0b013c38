package com.normetix.service.util;

import android.content.Context;

import com.elrara.call.server.task.Constants;
import com.elrara.sip.Account;
import com.normetix.api.SipProfile;

/**
 * The SIP account of the logged-in user, as the SIP engine registers it: the number and password
 * that the login keeps for SIP (Account) on the sipip server.
 */
public class ConstantUtil {

	/** The engine keeps one account, under this id. */
	public static final long ACCOUNT_ID = 1;

	/**
	 * The username is "" while nobody is logged in.
	 */
	public static SipProfile buildAccount(Context mContext) {
		SipProfile mSipProfile = new SipProfile();
		mSipProfile.id = ACCOUNT_ID;
		mSipProfile.username = Account.getInstance().getNum(mContext);
		mSipProfile.data = Account.getInstance().getPaswd(mContext);
		mSipProfile.reg_uri = "sip:" + Constants.getBaseSipUrl(mContext);
		return mSipProfile;
	}
}
