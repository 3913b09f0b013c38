/*
 * Holds permission name strings as constants, grouped in a nested permission class so code can
 * refer to them by field.
 */
package com.valvatro.call;

public final class Manifest { 
	public static final class permission { 
		public static final String CONFIGURE_SIP="android.permission.com.valvatro.call.CONFIGURE_SIP";
		public static final String JPUSH_MESSAGE="com.valvatro.call.permission.JPUSH_MESSAGE";
		public static final String USE_SIP="android.permission.com.valvatro.call.USE_SIP";
	} 
}
