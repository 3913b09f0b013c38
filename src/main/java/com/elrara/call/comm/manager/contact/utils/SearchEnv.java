/*
 * Holds the Utils instance shared by static helpers and builds pinyin spellings of Chinese text
 * with it.
 */
package com.elrara.call.comm.manager.contact.utils;

public class SearchEnv {

	public static Utils tools = new Utils();

	/**
	 * Lists each character's readings joined by commas, with groups separated by spaces, e.g.
	 * "zhang,chang san".
	 */
	public static String getFullSpell(String chineseString) {
		String s = null;
		if (chineseString != null) {
			String[][] pinyin = tools.getPinyin(chineseString);
			if (pinyin != null && pinyin[0] != null) {
				String temp = tools.arrayToString(pinyin);
				if (temp != null) {
					s = temp.trim().toLowerCase();
				}
			}
		}
		return s;
	}

	/**
	 * Keeps the first character plus each comma, space or character right after one, so "zhang
	 * san" gives "z s".
	 */
	public static String getFirstSpell(String quanpin) {
		if (quanpin != null) {
			char chars[] = quanpin.toCharArray();
			StringBuffer retuBuf = new StringBuffer();
			retuBuf.append(chars[0]);

			for (int i = 1; i < chars.length; i++) {

				if (chars[i] == ',' || chars[i - 1] == ',' || chars[i] == ' '
						|| chars[i - 1] == ' ') {

					retuBuf.append(chars[i]);

				}
			}
			return retuBuf.toString();
		} else
			return null;
	}

	public static void main(String[] args) {
		String test = "   ";

		char[] chars = test.toCharArray();

	}
}
