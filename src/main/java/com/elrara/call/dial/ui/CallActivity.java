package com.elrara.call.dial.ui;

/**
 * The call screen DialLogic opens for a callback call (extra type 0) and names to the SIP service
 * as its outgoing screen; it runs the call as CallActivity_NetWork does. isCall is true while
 * any call screen is up.
 */
public class CallActivity extends CallActivity_NetWork {

	public static boolean isCall = false;
}
