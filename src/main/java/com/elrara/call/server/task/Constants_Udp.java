/*
 * Supplies the UDP server host and port from string resources, the raw agent value, and the
 * message-type IDs 1 through 13 used on the UDP channel.
 */
package com.elrara.call.server.task;

import android.content.Context;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.sdk.R;

public final class Constants_Udp {


	public static String getAgent(Context mContext) {
		// Unlike the HTTP helpers, this returns the stored agent without the ?agent= prefix.
		return DomicallPreference.getAgent(mContext);
	}
	// 服务器地址
	public static String getUdpUrl(Context mContext) {
		return mContext.getResources().getString(R.string.udpip);
	}


	// 服务器地址端口
	public static int getPort(Context mContext) {
		// The port is kept as text in resources; Integer.parseInt throws NumberFormatException if
		// it is not a plain decimal integer, and nothing here catches it.
		int port = Integer.parseInt(mContext.getResources().getString(
				R.string.udpport));
		return port;
	}

	public static final int HEART_BEAT_UDP_ID = 1;
	public static final int SUBSCRIBE_UDP_ID = 2;
	public static final int NOTIFY_ADD_FRIEND_UDP_ID = 3;
	public static final int NOTIFY_ADD_FRIEND_SUCCESS_UDP_ID = 4;
	public static final int NOTIFY_FREIEND_ONLINE_UDP_ID = 5;
	public static final int NOTIFY_FREIEND_OFFLINE_UDP_ID = 6;
	public static final int NOTIFY_RECEIVE_MSG_UDP_ID = 7;
	public static final int NOTIFY_INVITE_CALL_ID = 8;
	public static final int NOTIFY_CLIENT_LOGOUT = 9;
	public static final int NOTIFY_INVITE_CALLSTATUS_ID = 10;
	public static final int NOTIFY_CANCEL_ID = 11;
	public static final int LOGOUT = 12;
	public static final int NOTIFY_MSG_PULL = 13;
}
