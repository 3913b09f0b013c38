/*
 * Reports which optional screens and receivers are packaged in the build by probing for their
 * classes by name at runtime. Each has check returns false only when Class.forName throws
 * ClassNotFoundException, while getUploadInfo returns the class itself and lets that exception
 * reach the caller.
 */
package com.elrara.call.login.logic;

public class PatchConst {

	public static boolean hasUploadInfo() {
		boolean has = true;
		try {
			Class.forName("com.elrara.call.patch.login.ui.UploadUserInfoActivity");
		} catch (ClassNotFoundException e) {
			has = false;
		}
		return has;
	}

	public static boolean hasPush() {
		boolean has = true;
		try {
			Class.forName("com.elrara.call.push.PushReceiver_");
		} catch (ClassNotFoundException e) {
			has = false;
		}
		return has;
	}

	/**
	 * Callers can guard this with hasUploadInfo, which probes the same class name.
	 */
	public static Class<?> getUploadInfo() throws ClassNotFoundException {
		Class<?> clas = Class.forName("com.elrara.call.patch.login.ui.UploadUserInfoActivity");
		return clas;
	}

	public static boolean hasFriendList() {
		boolean has = true;
		try {
			Class.forName("com.elrara.call.patch.contact.ui.FriendListActivity");
		} catch (ClassNotFoundException e) {
			has = false;
		}
		return has;
	}

	public static boolean hasMsgLogs() {
		boolean has = true;
		try {
			Class.forName("com.elrara.call.patch.dial.ui.MsgRecordActivity");
		} catch (ClassNotFoundException e) {
			has = false;
		}
		return has;
	}

}
