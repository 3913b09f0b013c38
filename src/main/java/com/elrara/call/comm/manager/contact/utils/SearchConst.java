/*
 * Shared constants for contact search: result and status codes, search type identifiers, a list of
 * phone-number prefixes and the HTML tags used for highlighting.
 */
package com.elrara.call.comm.manager.contact.utils;

public class SearchConst {
	/**
	 * Utils.removePhoneHeader splits this on single spaces and strips only the first prefix, in
	 * this order, that the trimmed number starts with.
	 */
	static public final String PHONE_HEADER = "+86 12593 17951 17911 12520";
	
	static public final int RET_SEARCH_RESULT_FAIL = -1;
	static public final int RET_SEARCH_RESULT_REACH_END_OK = 0;
	static public final int RET_SEARCH_RESULT_NOT_REACH_END_OK = 1;
	static public final int RET_SEARCH_RESULT_OK = 2;
	static public final int RET_SEARCH_REACH_END_NOT_OK = 3;
	
	static public final int SEARCH_FROM_FREQU_LIST = 0;
	static public final int SEARCH_FROM_SPELL_LIST = 1;
	
	static public final int MANAGER_INIT_ID = 1;
	
	static public final int CREATE_RESULT_LIST_FAIL = -2;
	//end of the list
	static public final int RESULT_LIST_TAIL = -3;
	
	static public final int ID_CONTACT_LIST = -1;
	
	
	static public final int RESULT_FAILURE = -1;
	static public final int RESULT_SUCCESS = 0;
	static public final int RESULT_NUMBER_NOT_EXIST = -10;
	static public final int ILLEGAL_PHONE_NUMBER = -11;
	
	static public final int SEARCH_TYPE_UNKNOWN = 15;
	static public final int SEARCH_TYPE_NAME = 11;
	static public final int SEARCH_TYPE_PINYIN = 12;
	static public final int SEARCH_TYPE_NUMBER = 13;
	static public final int SEARCH_TYPE_KEYBOARD = 14;
	
	/**
	 * Utils.highlightHandler wraps each matched character, and Utils.highlightNumber each run of
	 * matched digits, between this head and HIGH_LIGHT_TAIL.
	 */
	static public final String HIGH_LIGHT_HEAD = "<font color=\"#FF7F0D\">";
	static public final String HIGH_LIGHT_TAIL = "</font>";
	
	static public final int MIN_INDEX_NUMBER = 0;
	static public final int MIN_RAWID_NUMBER = 0;
}
