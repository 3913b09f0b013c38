package com.normetix.api;

import android.text.TextUtils;

/**
 * SIP address helpers for the call screens.
 */
public class SipUri {

	/**
	 * The user part of a contact: "\"Name\" <sip:138@host>" and "sip:138@host" both give "138".
	 * Text that is no SIP address comes back as it is.
	 */
	public static String getDisplayedSimpleContact(CharSequence contact) {
		if (TextUtils.isEmpty(contact)) {
			return "";
		}
		String s = contact.toString().trim();
		int lt = s.indexOf('<');
		int gt = s.lastIndexOf('>');
		if (lt >= 0 && gt > lt) {
			s = s.substring(lt + 1, gt);
		}
		if (s.startsWith("sip:") || s.startsWith("sips:")) {
			s = s.substring(s.indexOf(':') + 1);
		}
		int at = s.indexOf('@');
		return at > 0 ? s.substring(0, at) : s;
	}
}
