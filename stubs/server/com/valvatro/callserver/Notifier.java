/*
 * Stand-in for the app's servers (test code, see README "Server stand-in"): the seam where a
 * change that concerns another user is pushed to that user. The HTTP side calls it; the UDP side
 * of the stand-in implements it.
 */
package com.valvatro.callserver;

import org.json.JSONObject;

public interface Notifier {

	/**
	 * packettype is one of the UDP notify ids of Constants_Udp (3 friend request, 4 request
	 * accepted, 7 message, 8 call invite, 10 call answered, 11 call cancelled); module is the
	 * payload, in the form the pull reply uses for the same thing.
	 */
	void notify(String account, int packettype, JSONObject module);
}
