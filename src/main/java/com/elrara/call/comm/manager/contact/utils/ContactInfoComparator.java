/*
 * Orders contacts by their bc.name strings character by character. At the first position where the
 * characters differ, it compares the matching space-separated syllables of bc.quanPin instead of
 * the raw characters. When every shared position agrees, the shorter name sorts first.
 */
package com.elrara.call.comm.manager.contact.utils;

import com.elrara.call.comm.manager.contact.ContactInfo;

import java.util.Comparator;

public class ContactInfoComparator implements Comparator<ContactInfo> {

	@Override
	public int compare(ContactInfo info1, ContactInfo info2) {
		int lenCi0 = info1.bc.name.length();
		int lenCi1 = info2.bc.name.length();
		int index = Math.min(lenCi0, lenCi1);
		int ret = 0;
		for (int i = 0; i < index; i++) {
			int codePoint1 = info1.bc.name.charAt(i);
			int codePoint2 = info2.bc.name.charAt(i);
			if (Character.isSupplementaryCodePoint(codePoint1) || Character.isSupplementaryCodePoint(codePoint2)) {
				i++;
			}
			if (codePoint1 != codePoint2) {
				if (Character.isSupplementaryCodePoint(codePoint1) || Character.isSupplementaryCodePoint(codePoint2)) {
					ret = codePoint1 - codePoint2;
					return ret;
				}
				// Syllable i is read for character i, using the first reading before a comma. So
				// quanPin needs one syllable per name character, and equal syllables for different
				// characters let the loop carry on.
				String pinyin1 = getPinyin(info1.bc.quanPin, i);
				String pinyin2 = getPinyin(info2.bc.quanPin, i);
				if (null == pinyin1 || null == pinyin2) {
					ret = codePoint1 - codePoint2;
					return ret;
				} else {
					if (!pinyin1.equals(pinyin2)) {
						ret = pinyin1.compareTo(pinyin2);
						return ret;
					}
				}
			}
		}
		return lenCi0 - lenCi1;
	}

	private String getPinyin(String pinyin, int i) {
		String[] ret = pinyin.split(" ");
		String returnString = null;
		if (ret[i].contains(",")) {
			int index = ret[i].indexOf(",");
			returnString = ret[i].substring(0, index);
		} else {
			returnString = ret[i];
		}
		return returnString;
	}
}
