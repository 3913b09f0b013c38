// Stand-in for the pjsip engine's pjsua binding: the status constant the call screens compare with.
package org.pjsip.pjsua;

public class pjsua {

	public static final int PJ_SUCCESS = 0;
}
