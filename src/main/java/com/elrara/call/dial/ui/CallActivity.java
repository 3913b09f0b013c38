package com.elrara.call.dial.ui;

/**
 * The call screen under its public name: DialLogic opens it for a callback call and gives it to
 * the SIP engine as the screen of its calls. The manifest makes this name an alias of
 * CallActivity_NetWork (single top), which holds the call (CallActivity_custom or
 * CallActivity_Free), so the engine's calls reach the open call screen as a new intent.
 */
public class CallActivity {

	/** True while a call screen is open (CallActivity_NetWork sets it). */
	public static boolean isCall = false;
}
