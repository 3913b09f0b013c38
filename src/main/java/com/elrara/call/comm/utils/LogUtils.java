package com.elrara.call.comm.utils;

import android.util.Log;

import com.valvatro.call.BuildConfig;

/**
 * Log output of the whole app; silent unless BuildConfig.DEBUG is set.
 */
public class LogUtils {

	public static void debug(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, "" + msg);
		}
	}

	public static void error(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, "" + msg);
		}
	}

	public static void error(String tag, String msg, Throwable tr) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, "" + msg, tr);
		}
	}

	/**
	 * printStack also prints the stack trace to standard error.
	 */
	public static void error(String tag, String msg, Throwable tr, boolean printStack) {
		error(tag, msg, tr);
		if (BuildConfig.DEBUG && printStack && tr != null) {
			tr.printStackTrace();
		}
	}

	public static void print(String msg) {
		if (BuildConfig.DEBUG) {
			System.out.println(msg);
		}
	}

	public static void print(String tag, String msg) {
		print(tag + " " + msg);
	}

	/**
	 * isFile: a line also worth keeping in the written log; it goes to the same output here.
	 */
	public static void debug(String tag, String msg, boolean isFile) {
		debug(tag, msg);
	}

	public static void debug(String tag, String msg, Throwable tr, boolean isFile) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, "" + msg, tr);
		}
	}

	public static void error(String tag, String msg, boolean isFile) {
		error(tag, msg);
	}
}
