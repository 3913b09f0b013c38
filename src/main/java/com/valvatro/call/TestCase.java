/*
 * Android test case base holding one shared, mutable static string-to-string map.
 */
package com.valvatro.call;

import android.test.AndroidTestCase;

import java.util.HashMap;
import java.util.Map;

public class TestCase extends AndroidTestCase {

	public static Map<String,String> mapCharNum = new HashMap<String,String>();
}
