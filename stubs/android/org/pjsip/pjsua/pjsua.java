// Stand-in for the pjsua binding of the pjsip engine (org.pjsip.pjsua): only its status code of
// success, which the SIP engine stand-in (com.normetix.service.SipService) returns as well.
package org.pjsip.pjsua;

public class pjsua {

	public static final int PJ_SUCCESS = 0;
}
