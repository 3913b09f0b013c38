package com.normetix.api;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SIP contact strings: "Name" <sip:user@host> or sip:user@host.
 */
public class SipUri {

	private static final Pattern CONTACT = Pattern
			.compile("^\\s*(?:\"?([^\"<]*?)\"?\\s*(?=<))?<?(?:sips?:)?([^@<>;:]*)(?:@[^<>]*)?>?.*$");

	/**
	 * What a call screen shows for a contact: its display name, else its user part (the number).
	 * For example "<sip:13800000000@127.0.0.1>" gives "13800000000" and "\"Li\" <sip:1001@h>"
	 * gives "Li". Null gives "".
	 */
	public static String getDisplayedSimpleContact(String contact) {
		if (TextUtils.isEmpty(contact)) {
			return "";
		}
		Matcher m = CONTACT.matcher(contact);
		if (m.matches()) {
			if (!TextUtils.isEmpty(m.group(1))) {
				return m.group(1).trim();
			}
			return m.group(2);
		}
		return contact;
	}
}
