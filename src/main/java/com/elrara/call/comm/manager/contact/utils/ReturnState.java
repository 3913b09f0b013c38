/*
 * Holds a match result: whether it matched, plus one flag per position, where 1 marks a matched
 * position.
 */
package com.elrara.call.comm.manager.contact.utils;

import java.util.Arrays;

public class ReturnState {
	public boolean isMatch = false;
	public int len = 0;
	public int[] matchPosition = new int[0];
	/**
	 * Counts of zero or less leave every field unchanged.
	 */
	public void init(int num) {
		if (num > 0) {
			isMatch = false;
			len = num;
			matchPosition = new int[num];
			Arrays.fill(matchPosition, 0);
		}
	}
	public String toString() {
		String ret = "len:" + len + " Matcher: " + isMatch + "\nPositon: ";
		for(Integer ii:matchPosition) {
			ret = ret + ii + " ";
		}
		return ret;
	}
}
