/*
 * Keeps account and app settings in Android SharedPreferences, split across two files. The fixed
 * login_info file holds the number, password, balances, avatar and square limit; every other value
 * goes to a per-account file named by ConstPreference.getProfileName. That name comes from the
 * stored number, so setNum must run first, otherwise profile values are read from and written to
 * the shared "profile_" file. Every setter opens an editor and calls commit, which writes
 * synchronously, so the value is on disk before the setter returns.
 */
package com.elrara.call.comm.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrara.call.sdk.R;

public class DomicallPreference {

	/**
	 * Name of the account-independent file; values here survive switching to another number.
	 */
	public static final String LOGIN = "login_info";

	/**
	 * The flag lives in the per-account file, so a number that has not been seen before reads as
	 * not initialised.
	 */
	public static void init(Context mContext, boolean isInit) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(ConstPreference.getProfileName(mContext),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putBoolean("init", isInit);
		mEditor.commit();
	}

	/**
	 * Returns false when the key is absent, which includes every account before init has been
	 * called for it.
	 */
	public static boolean isInit(Context mContext) {
		return mContext.getSharedPreferences(
				ConstPreference.getProfileName(mContext), Context.MODE_PRIVATE)
				.getBoolean("init", false);
	}

	/**
	 * The cache in ConstPreference is updated before the write, so later profile lookups in this
	 * process use the new number's file straight away.
	 */
	public static void setNum(Context mContext, String num) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				LOGIN, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		ConstPreference.setLoginNum(num);
		mEditor.putString("num", num);
		mEditor.commit();
	}

	/**
	 * Returns "" when nothing is stored; ConstPreference treats "" as not loaded and asks again on
	 * its next call.
	 */
	public static String getNum(Context mContext) {
		return mContext.getSharedPreferences(LOGIN, Context.MODE_PRIVATE)
				.getString("num", "");
	}

	/**
	 * Passing null to putString removes the key, after which getShare falls back to "".
	 */
	public static void setShare(Context mContext, String share) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(ConstPreference.getProfileName(mContext),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("share", share);
		mEditor.commit();
	}

	/**
	 * The default "" is also what an explicitly stored empty string returns, so the two cases
	 * cannot be told apart here.
	 */
	public static String getShare(Context mContext) {
		return mContext.getSharedPreferences(
				ConstPreference.getProfileName(mContext), Context.MODE_PRIVATE)
				.getString("share", "");
	}

	public static void setShareUrl(Context mContext, String shareurl) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(ConstPreference.getProfileName(mContext),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("shareurl", shareurl);
		mEditor.commit();
	}

	public static String getShareUrl(Context mContext) {
		return mContext.getSharedPreferences(
				ConstPreference.getProfileName(mContext), Context.MODE_PRIVATE)
				.getString("shareurl", "");
	}

	/**
	 * Stored and returned unchanged as a plain string in the per-account file.
	 */
	public static void setXinwen(Context mContext, String xinwen) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(ConstPreference.getProfileName(mContext),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("xinwen", xinwen);
		mEditor.commit();
	}

	public static String getXinwen(Context mContext) {
		return mContext.getSharedPreferences(
				ConstPreference.getProfileName(mContext), Context.MODE_PRIVATE)
				.getString("xinwen", "");
	}

	public static void setAbout(Context mContext, String about) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(ConstPreference.getProfileName(mContext),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("about", about);
		mEditor.commit();
	}

	public static String getAbout(Context mContext) {
		return mContext.getSharedPreferences(
				ConstPreference.getProfileName(mContext), Context.MODE_PRIVATE)
				.getString("about", "");
	}

	/**
	 * The key is "helpercenter", which matches getHelperCenter even though the method names
	 * differ.
	 */
	public static void setHelpCenter(Context mContext, String helpercenter) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(ConstPreference.getProfileName(mContext),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("helpercenter", helpercenter);
		mEditor.commit();
	}

	public static String getHelperCenter(Context mContext) {
		return mContext.getSharedPreferences(
				ConstPreference.getProfileName(mContext), Context.MODE_PRIVATE)
				.getString("helpercenter", "");
	}

	/**
	 * The key keeps the camel-case spelling "suiteName"; renaming it would orphan values already
	 * saved.
	 */
	public static void setsuiteName(Context mContext, String suiteName) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(ConstPreference.getProfileName(mContext),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("suiteName", suiteName);
		mEditor.commit();
	}

	public static String getSuiteName(Context mContext) {
		return mContext.getSharedPreferences(
				ConstPreference.getProfileName(mContext), Context.MODE_PRIVATE)
				.getString("suiteName", "");
	}

	/**
	 * The value is stored as text and never parsed here, so callers own its format.
	 */
	public static void setValidTime(Context mContext, String validtime) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(ConstPreference.getProfileName(mContext),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("validtime", validtime);
		mEditor.commit();
	}

	public static String getValidTime(Context mContext) {
		return mContext.getSharedPreferences(
				ConstPreference.getProfileName(mContext), Context.MODE_PRIVATE)
				.getString("validtime", "");
	}

	/**
	 * Stored in login_info, not the per-account file, so one value is shared by every number used
	 * on the device.
	 */
	public static void setPasswd(Context mContext, String passwd) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				LOGIN, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("passwd", passwd);
		mEditor.commit();
	}

	public static String getPasswd(Context mContext) {
		return mContext.getSharedPreferences(LOGIN, Context.MODE_PRIVATE)
				.getString("passwd", "");
	}

	/**
	 * Per-account string; reads return "" until it is set.
	 */
	public static void setE164(Context mContext, String e164) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(ConstPreference.getProfileName(mContext),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("e164", e164);
		mEditor.commit();
	}

	public static String getE164(Context mContext) {
		return mContext.getSharedPreferences(
				ConstPreference.getProfileName(mContext), Context.MODE_PRIVATE)
				.getString("e164", "");
	}

	/**
	 * Per-account string; reads return "" until it is set.
	 */
	public static void setFeeRateGroup(Context mContext, String feeRateGroup) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(ConstPreference.getProfileName(mContext),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("feeRateGroup", feeRateGroup);
		mEditor.commit();
	}

	public static String getFeeRateGroup(Context mContext) {
		return mContext.getSharedPreferences(
				ConstPreference.getProfileName(mContext), Context.MODE_PRIVATE)
				.getString("feeRateGroup", "");
	}

	/**
	 * Saved under the key "mode" in the current account's file.
	 */
	public static void setDialMode(Context mContext, int mode) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(ConstPreference.getProfileName(mContext),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt("mode", mode);
		mEditor.commit();
	}

	/**
	 * Returns 2 when nothing is stored, so a stored 2 looks the same as no choice; isSetDialMode
	 * tells the two apart.
	 */
	public static int getDialMode(Context mContext) {
		return mContext.getSharedPreferences(
				ConstPreference.getProfileName(mContext), Context.MODE_PRIVATE)
				.getInt("mode", 2);
	}

	/**
	 * contains only checks that the key exists, so an explicitly stored 2 still counts as set.
	 */
	public static boolean isSetDialMode(Context mContext) {
		return mContext.getSharedPreferences(
				ConstPreference.getProfileName(mContext), Context.MODE_PRIVATE)
				.contains("mode");
	}

	/**
	 * Kept under its own key "mode_", so writing it leaves the value returned by getDialMode
	 * unchanged; it has the same default of 2.
	 */
	public static void setDialMode_server(Context mContext, int mode) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(ConstPreference.getProfileName(mContext),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt("mode_", mode);
		mEditor.commit();
	}

	public static int getDialMode_server(Context mContext) {
		return mContext.getSharedPreferences(
				ConstPreference.getProfileName(mContext), Context.MODE_PRIVATE)
				.getInt("mode_", 2);
	}

	/**
	 * Per-account int under the key "show".
	 */
	public static void setShowNum(Context mContext, int type) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(ConstPreference.getProfileName(mContext),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt("show", type);
		mEditor.commit();
	}

	/**
	 * Returns 1 when the key is absent.
	 */
	public static int getShowNum(Context mContext) {
		return mContext.getSharedPreferences(
				ConstPreference.getProfileName(mContext), Context.MODE_PRIVATE)
				.getInt("show", 1);
	}

	/**
	 * Reads the same "voice" key as getOpenVoice_, but with a default of 0; the two differ only
	 * while nothing is stored.
	 */
	public static int getOpenVoice(Context mContext) {
		return mContext.getSharedPreferences(
				ConstPreference.getProfileName(mContext), Context.MODE_PRIVATE)
				.getInt("voice", 0);
	}

	/**
	 * Writes the same key as setOpenVoice_, so a value saved through either setter is what both
	 * getters return.
	 */
	public static void setOpenVoice(Context mContext, int voice) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(ConstPreference.getProfileName(mContext),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt("voice", voice);
		mEditor.commit();
	}

	/**
	 * Returns 1 when "voice" is absent; once any value is stored, this and getOpenVoice agree.
	 */
	public static int getOpenVoice_(Context mContext) {
		return mContext.getSharedPreferences(
				ConstPreference.getProfileName(mContext), Context.MODE_PRIVATE)
				.getInt("voice", 1);
	}

	/**
	 * Same effect as setOpenVoice; both put the value under "voice".
	 */
	public static void setOpenVoice_(Context mContext, int voice) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(ConstPreference.getProfileName(mContext),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt("voice", voice);
		mEditor.commit();
	}

	/**
	 * Amounts are kept as strings in login_info and shared across accounts; nothing here parses or
	 * validates them.
	 */
	public static void setOtherMoney(Context mContext, String othermoney) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("othermoney", othermoney);
		mEditor.commit();
	}

	/**
	 * Returns "0.0" when unset, so callers that parse this as a number get zero instead of an
	 * empty string.
	 */
	public static String getOtherMoney(Context mContext) {
		return mContext.getSharedPreferences(LOGIN, Context.MODE_PRIVATE)
				.getString("othermoney", "0.0");
	}

	public static void setPromotMoney(Context mContext, String promotMoney) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("promotMoney", promotMoney);
		mEditor.commit();
	}

	/**
	 * Returns "0.0" when unset, the same fallback as getOtherMoney.
	 */
	public static String getPromotMoney(Context mContext) {
		return mContext.getSharedPreferences(LOGIN, Context.MODE_PRIVATE)
				.getString("promotMoney", "0.0");
	}

	/**
	 * 用户头像
	 */
	public static void setImage(Context mContext, String image) {
		// Stored in login_info, so the avatar value is not scoped to the logged-in number.
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				LOGIN, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("image", image);
		mEditor.commit();
	}

	// 获取广场数量
	public static int getSqureLimit(Context mContext) {
		// Returns 1 when no limit has been stored.
		return mContext.getSharedPreferences(LOGIN, Context.MODE_PRIVATE)
				.getInt("squareLimit", 1);
	}

	// 存储广场数量
	public static void setSqureLimit(Context mContext, int squareLimit) {
		// Written as an int; reading the same key with getString would throw ClassCastException.
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt("squareLimit", squareLimit);
		mEditor.commit();
	}

	/**
	 * 获取头像
	 */
	public static String getImage(Context mContext) {
		return mContext.getSharedPreferences(LOGIN, Context.MODE_PRIVATE)
				.getString("image", "");
	}

	/**
	 * Writes "agent" into login_info.
	 */
	public static void setAgent(Context mContext, String agent) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				LOGIN, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("agent", agent);
		mEditor.commit();
	}

	public static String getAgent(Context mContext) {
		// Returns the agent string resource bundled with the app, not the login_info value that
		// setAgent writes.
		return mContext.getResources().getString(R.string.agent);
	}

	/**
	 * Per-account string under the key "gundong".
	 */
	public static void setGundong(Context mContext, String gundong) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(ConstPreference.getProfileName(mContext),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("gundong", gundong);
		mEditor.commit();
	}

	/**
	 * Returns "" until setGundong has stored a value for the current account.
	 */
	public static String getGundong(Context mContext) {
		return mContext.getSharedPreferences(
				ConstPreference.getProfileName(mContext), Context.MODE_PRIVATE)
				.getString("gundong", "");
	}
}
