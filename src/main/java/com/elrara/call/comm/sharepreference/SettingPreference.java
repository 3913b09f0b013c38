/*
 * Holds every value in the one preference file named by SETTING, and each setter commits
 * synchronously. Getters fall back to fixed defaults when a key is unset: true for the two
 * first-run flags, false for auto dial, "" for text, 0 for the int switches, "0" for the pay
 * channels and -1 for the session id. The timestamp methods keep nothing here and hand off to the
 * SettingDBImpl instance, so they depend on the logged-in account's setting database. setSettings
 * writes all thirteen reply values through one editor and a single commit, so they are stored
 * together.
 */
package com.elrara.call.comm.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrara.call.db.SettingDBImpl;

/**
 * App settings: what the settings reply of the server switches on (links, pay channels, invite
 * and service numbers...), the user's own choices (area code, auto dial, nick name, sign) and
 * first-run flags, all in one preference file. The IM sync timestamps live in the setting
 * database (SettingDBImpl).
 */
public class SettingPreference {

	/**
	 * The name is public, so any code that opens the preference file by this name shares these
	 * keys.
	 */
	public static final String SETTING = "setting_info";

	private static SharedPreferences get(Context mContext) {
		return mContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
	}

	private static void putString(Context mContext, String key, String value) {
		get(mContext).edit().putString(key, value).commit();
	}

	private static void putBoolean(Context mContext, String key, boolean value) {
		get(mContext).edit().putBoolean(key, value).commit();
	}

	// 首次启动显示引导页
	public static boolean isFirst(Context mContext) {
		// Defaults to true, so a fresh install with nothing stored counts as a first start until
		// setFirst(false) is called.
		return get(mContext).getBoolean("first", true);
	}

	public static void setFirst(Context mContext, boolean first) {
		putBoolean(mContext, "first", first);
	}

	// 首次使用时创建快捷方式
	public static boolean IsFirstUse(Context mContext) {
		// This flag uses its own "firstUse" key, so it changes independently of "first".
		return get(mContext).getBoolean("firstUse", true);
	}

	public static void setIsFirstUse(Context mContext, boolean firstUse) {
		putBoolean(mContext, "firstUse", firstUse);
	}

	// 自动拨号
	public static boolean isAuto(Context mContext) {
		// Auto dial stays off until setAuto stores true.
		return get(mContext).getBoolean("auto", false);
	}

	public static void setAuto(Context mContext, boolean auto) {
		putBoolean(mContext, "auto", auto);
	}

	// 区号
	public static String getQuhao(Context mContext) {
		// An empty string means no area code has been set.
		return get(mContext).getString("quhao", "");
	}

	public static void setQuhao(Context mContext, String quhao) {
		putString(mContext, "quhao", quhao);
	}

	public static String getNickName(Context mContext) {
		return get(mContext).getString("nickName", "");
	}

	public static void setNickName(Context mContext, String nickName) {
		putString(mContext, "nickName", nickName);
	}

	public static String getSign(Context mContext) {
		return get(mContext).getString("sign", "");
	}

	public static void setSign(Context mContext, String sign) {
		putString(mContext, "sign", sign);
	}

	/**
	 * Only a setter exists for "downloadMusic" in this class.
	 */
	public static void setIsDownloadMusic(Context mContext, boolean isDownload) {
		putBoolean(mContext, "downloadMusic", isDownload);
	}

	// UDP 订阅返回的会话id
	public static long getSessionId(Context mContext) {
		// -1 means no session id has been stored.
		return get(mContext).getLong("sessionId", -1);
	}

	public static void setSessionId(Context mContext, long sessionId) {
		get(mContext).edit().putLong("sessionId", sessionId).commit();
	}

	// 好友列表同步时间
	public static void setTimeStamp(Context mContext, long timestamp) {
		// The same Context goes both to getInstance and to the setter.
		SettingDBImpl.getInstance(mContext).setTimeStamp_getfriend(mContext, timestamp);
	}

	// 拉取好友请求的时间
	public static long getTimeStamp_addfriend(Context mContext) {
		// For the add-friend time, this class has only a getter.
		return SettingDBImpl.getInstance(mContext).getTimeStamp_addfriend(mContext);
	}

	// 拉取消息的时间
	public static long getTimeStamp_msg(Context mContext) {
		return SettingDBImpl.getInstance(mContext).getTimeStamp_msg(mContext);
	}

	public static void setTimeStamp_msg(Context mContext, long timestamp) {
		SettingDBImpl.getInstance(mContext).setTimeStamp_msg(mContext, timestamp);
	}

	/**
	 * Stores the switches and links of a settings reply (ResultParse).
	 */
	public static void setSettings(Context mContext, String companyUrl, String shangcheng,
			String youxi, int needCard, String kefu, String kefuName, String invite,
			int dialSetting, int zhajinhua, String alipay, String alipaySdk, String yeepay,
			String yinlian) {
		get(mContext).edit().putString("companyUrl", companyUrl).putString("shangcheng", shangcheng)
				.putString("youxi", youxi).putInt("needCard", needCard).putString("kefu", kefu)
				.putString("kefuName", kefuName).putString("invite", invite)
				.putInt("dialSetting", dialSetting).putInt("zhajinhua", zhajinhua)
				.putString("alipay", alipay).putString("alipaySdk", alipaySdk)
				.putString("yeepay", yeepay).putString("yinlian", yinlian).commit();
	}

	public static String getCompanyUrl(Context mContext) {
		return get(mContext).getString("companyUrl", "");
	}

	public static String getShangcheng(Context mContext) {
		return get(mContext).getString("shangcheng", "");
	}

	public static String getYouxi(Context mContext) {
		return get(mContext).getString("youxi", "");
	}

	// 注册时是否需要充值卡: 1 需要
	public static int getNeedCard(Context mContext) {
		// With the 0 default, no card is required until a settings reply stores 1.
		return get(mContext).getInt("needCard", 0);
	}

	// 客服号码
	public static String getKefu(Context mContext) {
		return get(mContext).getString("kefu", "");
	}

	public static String getKefuName(Context mContext) {
		return get(mContext).getString("kefuName", "");
	}

	// 免费呼转的接入号
	public static String getInvite(Context mContext) {
		return get(mContext).getString("invite", "");
	}

	// 0: 不拦截系统拨号
	public static int getDialSetting(Context mContext) {
		// A 0 default keeps system dialing uncaught until a settings reply stores another value.
		return get(mContext).getInt("dialSetting", 0);
	}

	public static int getZhajinhua(Context mContext) {
		return get(mContext).getInt("zhajinhua", 0);
	}

	// 支付渠道开关, "0" 关闭
	public static String getAlipay(Context mContext) {
		// With the "0" default, each pay channel reads as off until a settings reply has stored
		// its switch.
		return get(mContext).getString("alipay", "0");
	}

	public static String getAlipaySdk(Context mContext) {
		return get(mContext).getString("alipaySdk", "0");
	}

	public static String getYeepay(Context mContext) {
		return get(mContext).getString("yeepay", "0");
	}

	public static String getYinlian(Context mContext) {
		return get(mContext).getString("yinlian", "0");
	}
}
