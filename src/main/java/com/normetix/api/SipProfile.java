package com.normetix.api;

/**
 * A SIP account as the SIP service takes it: its id there, the user, the password and the
 * registrar.
 */
public class SipProfile {

	public long id;
	public String username;
	public String data;
	public String reg_uri;
}
