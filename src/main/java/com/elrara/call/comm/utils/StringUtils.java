/*
 * Returns the trimmed string, or an empty string when given null.
 */
package com.elrara.call.comm.utils;

public final class StringUtils {
	
	public static String toString(String source){
		return source==null?"":source.trim();
		
	}

}
