package com.normetix.service.util;

import android.content.Context;

import com.elrara.call.server.task.Constants;
import com.elrara.sip.Account;
import com.normetix.api.SipProfile;

/**
 * Builds the SIP account of the logged-in user for the SIP service.
 */
public class ConstantUtil {

	/** The app registers one SIP account, under this id. */
	public static final long ACCOUNT_ID = 1;

	public static SipProfile buildAccount(Context mContext) {
		SipProfile mSipProfile = new SipProfile();
		mSipProfile.id = ACCOUNT_ID;
		mSipProfile.username = Account.getInstance().getNum(mContext);
		mSipProfile.data = Account.getInstance().getPaswd(mContext);
		mSipProfile.reg_uri = "sip:" + Constants.getBaseSipUrl(mContext) + ":"
				+ Account.getInstance().getPort();
		return mSipProfile;
	}
}
