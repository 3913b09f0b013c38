package com.elrara.call;

import android.content.Context;

import com.elrara.call.comm.sharepreference.DomicallPreference;

import java.io.File;

/**
 * Where the IM data of the logged-in account lives: its databases (one set per account number)
 * and the folders of chat pictures, their thumbnails, voice notes and head pictures.
 */
public class IMConst {

	private static String getDir(Context mContext, String name) {
		File dir = new File(mContext.getFilesDir(), "im" + File.separator + name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	// 聊天数据库(消息,通话,好友)
	public static String getDBName(Context mContext) {
		return "contact_im_" + DomicallPreference.getNum(mContext) + ".db";
	}

	// 设置数据库(同步时间)
	public static String getDBName_Setting(Context mContext) {
		return "settings_" + DomicallPreference.getNum(mContext) + ".db";
	}

	// 消息备份数据库
	public static String getDBName_MsgBackUp(Context mContext) {
		return "msg_backup_" + DomicallPreference.getNum(mContext) + ".db";
	}

	// 聊天图片
	public static String getPicFile(Context mContext, String name) {
		return getDir(mContext, "Cache") + File.separator + name;
	}

	public static String getPicPath_thumb(Context mContext) {
		return getDir(mContext, "Thumb");
	}

	// 缩略图, 与原图同名加前缀 Thumb_
	public static String getPicFile_thumb(Context mContext, String name) {
		return getPicPath_thumb(mContext) + File.separator + "Thumb_" + name;
	}

	public static String getVoicePath(Context mContext) {
		return getDir(mContext, "Voice");
	}

	public static String getVoiceFile(Context mContext, String name) {
		return getVoicePath(mContext) + File.separator + name;
	}

	// 头像
	public static String getHeadFile(Context mContext, String name) {
		return getDir(mContext, "Head") + File.separator + name;
	}
}
