/*
 * Callbacks a connection task uses to report timeouts, connection errors and parse errors.
 */
package com.server.http;

public interface IStatusListener {

	public void onTimeOut(int responseCode, String exception);

	public void onConnError(int responseCode, String exception);

	public void onDataParseError(int responseCode, String exception);
	
}
