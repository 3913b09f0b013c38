/*
 * Keeps a session id in memory and, on every set, also hands it to SettingPreference.setSessionId
 * with the given Context, so callers must supply a usable Context.
 */
package com.elrara.call.server.model;

import android.content.Context;

import com.elrara.call.comm.sharepreference.SettingPreference;

public class SubScriInfoModel extends BaseInfoModel {
	/**
	 * Reads -1 until setSessionId is called.
	 */
	private long sessionId = -1;

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(Context mContext, long sessionId) {
		this.sessionId = sessionId;
		SettingPreference.setSessionId(mContext, sessionId);
	}

}
