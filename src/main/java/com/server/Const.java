/*
 * Integer codes 400 and 520, for connection errors and timeouts.
 */
package com.server;

public final class Const {
	
	public static final class HTTP_CODE {
		public static final int HTTP_CONN_ERROR = 400;

		public static final int HTTP_TIME_OUT = 520;
	}

}
